/*
 * Builds, signs and sends requests to the CAP server through CapHttpUtil, then turns each reply
 * into a CapServerResponse or CapServerTimeResponse for a caller-supplied listener. Each send path
 * gathers a TXTIME from CapServerTime and a TXID, APPID and OTP secret from CapClient's config,
 * and adds device and user identifiers. It puts them in a map together with the caller's
 * parameters and computes a separate key order with generateParameterOrder before posting. The
 * server host is sandbox or production according to the config. Exceptions are caught inside each
 * public method and are either printed or reported to the listener as an error-typed response.
 */
package jp.elbeza.cap.internal;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.elbeza.cap.CapConfig;
import jp.elbeza.cap.internal.CapDefineKeys.HttpProtocolScheme;
import jp.elbeza.cap.internal.CapDefineKeys.ProtocolKey;
import jp.elbeza.cap.internal.misc.CapJsonUtil;
import jp.elbeza.cap.internal.misc.CapLogUtil;
import jp.elbeza.cap.internal.misc.CapTimeUtil;
import jp.elbeza.cap.internal.network.CapHttpResponseListener;
import jp.elbeza.cap.internal.network.CapHttpUtil;
import jp.elbeza.cap.internal.network.CapRequestContext;
import jp.elbeza.cap.internal.network.CapRequestOption;
import jp.elbeza.cap.internal.network.CapServerResponse;
import jp.elbeza.cap.internal.network.CapServerTimeResponse;
import jp.elbeza.cap.internal.security.CapAes128CryptUtil;
import jp.elbeza.cap.internal.security.CapOTPUtil;

/**
 * Singleton with no per-instance fields, so all calls share only the static instance and the
 * CapClient/CapDevice/CapServerTime singletons it reads.
 */
public class CapClientConnector {
  /**
   * Created lazily on the first getInstance call and kept for the life of the class.
   */
  private static CapClientConnector sInstance = null;
  /**
   * Callback for requestServerTime, handed either the parsed server-time reply or a response built
   * from an ERROR_TYPE.
   */
  public interface ServerTimeResponseListener{
    void onComplete(CapServerTimeResponse response);
  }
  public interface ServerResponseListener{
    void onComplete(CapServerResponse response);
  }
  /**
   * webRequestId echoes the capRequestId given to sendSecureRequestAsWebRpc, and jsonString is
   * either the raw response body or the JSON of an error response.
   */
  public interface WebRpcResponseListener{
    void onComplete(long webRequestId, String jsonString);
  }
  /**
   * The synchronized check-then-create makes concurrent first callers share one instance.
   */
  public static synchronized CapClientConnector getInstance() throws Exception{
    if(sInstance == null) sInstance = new CapClientConnector();
    return sInstance;
  }

  /**
   * Starts from the sandbox host and switches to production only when the config can be read and
   * reports non-sandbox, so a failing CapClient.getInstance or getConfig falls back to sandbox.
   */
  public String getCapServerHost(){
    String capServerHost = CapConfig.sCapServerSandboxHost;
    try {
      final CapClient client = CapClient.getInstance();
      final CapConfig config = client.getConfig();
      if(!config.isSandbox()){
        capServerHost = CapConfig.sCapServerProductionHost;
      }
    }catch (Exception ex){
      ex.printStackTrace();
    }
    return capServerHost;
  }

  public String getCapServerHttpRpcHost(){
    // Same host as getCapServerHttpsRpcHost but with the HTTP scheme constant; both append "/cap"
    // after the host.
    return HttpProtocolScheme.HTTP + getCapServerHost() + "/cap";
  }

  public String getCapServerHttpsRpcHost(){
    return HttpProtocolScheme.HTTPS + getCapServerHost() + "/cap";
  }

  /**
   * Relative paths are appended to the HTTPS RPC host, so "/rpc/client/install" becomes HTTPS +
   * host + "/cap/rpc/client/install"; a path already starting with either scheme constant is used
   * unchanged.
   */
  private String getCapRequestUrl(final String path){
    final String url;
    if(!path.startsWith(HttpProtocolScheme.HTTP) && !path.startsWith(HttpProtocolScheme.HTTPS)){
      url = getCapServerHttpsRpcHost()+ path;
    }else{
      url = path;
    }

    return url;
  }

  /**
   * 強制的に生成される共通パラメーターを作成する
   * @param sver
   * @param txid
   * @param txtime
   * @param appid
   * @return
   */
  private Map<String,Object> getCommonParameter(final int sver,final String txid,
                                                               final long txtime, final int appid){
    // A HashMap has no order, so the send order is built separately by generateParameterOrder;
    // these values stay boxed Integer/Long, unlike caller parameters, which are stringified later.
    final Map<String,Object> parameterMap = new HashMap<>();
    try {
      parameterMap.put(ProtocolKey.SVER,sver);
      parameterMap.put(ProtocolKey.TXID,txid);
      parameterMap.put(ProtocolKey.APPID,appid);
      parameterMap.put(ProtocolKey.TXTIME,txtime);
    }catch (Exception ex){
      ex.printStackTrace();
    }
    return parameterMap;
  }

  /**
   * 送信パラメータのキー送信順序を生成する
   * @param inputParameterKeySets
   * @param requiredParameterKeys
   * @return
   */
  private List<String> generateParameterOrder(final Collection<String> inputParameterKeySets,
                                                         final Collection<String> requiredParameterKeys){
    // These four keys always open the order list, whether or not the input map contains them.
    final List<String> commonParameters = Arrays.asList(
            ProtocolKey.SVER,
            ProtocolKey.TXID,
            ProtocolKey.TXTIME,
            ProtocolKey.APPID);

    // Appended in this order, USER then OTP then UUID, but only when the request map actually
    // contains the key.
    final List<String> lastParameters = Arrays.asList(
            ProtocolKey.USER,
            ProtocolKey.OTP,
            ProtocolKey.UUID);

    // Copied because callers pass fixed-size Arrays.asList lists, whose remove would throw once it
    // found a matching element.
    final List<String> requiredParameters = new ArrayList<>();
    requiredParameters.addAll(requiredParameterKeys);

    final List<String> outputParameterKeys = new ArrayList<>();
    try {
      outputParameterKeys.addAll(commonParameters);

      // Example: input keys {sver, txid, txtime, appid, otp, uuid, fprint} with required [uuid]
      // yields sver, txid, txtime, appid, otp, uuid; fprint is sent but left out of the order
      // because it is neither a last key nor required.
      for (String variableParameter: lastParameters) {
        if(inputParameterKeySets.contains(variableParameter)){
          if(!outputParameterKeys.contains(variableParameter)) {
            outputParameterKeys.add(variableParameter);
          }

          // Removing the key here stops it from being appended a second time by the addAll of the
          // remaining required keys below.
          requiredParameters.remove(variableParameter);
        }
      }

      // Required keys not handled above follow in the caller's order, and they are added even when
      // the request map lacks them.
      outputParameterKeys.addAll(requiredParameters);
    }catch (Exception ex){
      ex.printStackTrace();
    }
    return outputParameterKeys;
  }

  /**
   * Unlike the secure senders, this request carries no OTP and no user; device identifiers travel
   * only inside the encrypted OPT value.
   */
  public void requestServerTime(final ServerTimeResponseListener listener){
    final long txtime;
    String txid;
    int appid;
    String lang;
    String option = "";
    Map<String, Object> requestParameter;
    try{
      // txtime comes from the locally tracked server time, not from the device clock directly.
      txtime = CapServerTime.getInstance().getServerTimeMsec();
      txid = CapClient.getInstance().generateTxid();
      appid = CapClient.getInstance().getConfig().getAppid();
      lang = CapClient.getInstance().getConfig().getLang();

      // optionの作成
      try {
        // The UUID and fingerprint are packed into JSON and AES-encrypted with the config's secure
        // key; any failure here leaves option as "" and the request still goes out.
        final String uuid = CapDevice.getInstance().getDeviceUniqueId();
        final String fprint = CapDevice.getInstance().getFingerprintId();
        final Map<String, Object> optionMap = new HashMap<>();
        optionMap.put(ProtocolKey.UUID, uuid);
        optionMap.put(ProtocolKey.FPRINT, fprint);

        final String optionString = CapJsonUtil.stringify(optionMap);
        final String secureKey = CapClient.getInstance().getConfig().getSecureKey();

        option = CapAes128CryptUtil.encryptAes(secureKey, optionString);
      }catch (Exception ex){
        // optionの暗号化に失敗した場合は、そのまま続行する
      }

      // Uses the same 1005 SVER value that every request built in this class uses.
      requestParameter = getCommonParameter(1005, txid, txtime, appid);
      requestParameter.put(ProtocolKey.LANG, lang);

      // OPT is left out entirely when encryption failed or returned an empty string.
      if(!TextUtils.isEmpty(option)) {
        requestParameter.put(ProtocolKey.OPT, option);
      }

      // Fixed HTTPS URL posted through the overload that takes no CapRequestOption and no key
      // order.
      String requestUrl = getCapServerHttpsRpcHost()+"/rpc/client/servertime";

      CapHttpUtil.getInstance().requestPost(
              requestUrl,
              requestParameter,
              new CapHttpResponseListener() {
                @Override
                public void onSuccess(int responseCode, String responseBody) {
                  // The finally block calls the listener even when parsing throws, and in that
                  // case it passes a SuccessButExceptionFail result instead.
                  CapServerTimeResponse result = null;
                  try {
                    final Map<String, Object> map = CapJsonUtil.parse(responseBody);
                    result = CapServerTimeResponse.build(map);
                  }catch (Exception ex){
                    result = CapServerTimeResponse.build(CapServerResponse.ERROR_TYPE.SuccessButExceptionFail);
                  }finally {
                    if(listener != null){
                      listener.onComplete(result);
                    }
                  }
                }

                @Override
                public void onFail(int responseCode) {
                  if(listener != null){
                    listener.onComplete(CapServerTimeResponse.build(CapServerResponse.ERROR_TYPE.UnknownFail));
                  }
                }
              });
    }catch (Exception ex){
      // Reached when anything before or during the post throws, for example when CapClient or
      // CapServerTime cannot be obtained; it is reported as ServerFail.
      if(listener != null){
        listener.onComplete(CapServerTimeResponse.build(CapServerResponse.ERROR_TYPE.ServerFail));
      }
    }
  }

  /**
   * インストールイベントを送信する
   * @param listener
   */
  public long sendInstallEvent(final ServerResponseListener listener) {
    // Stays -1 if setup throws before an id is generated; the caller gets this id to match the
    // later listener callback.
    long requestId = -1L;
    try {
      final Map<String, Object> tempParameterMap = new HashMap<>();
      final String uuid = CapDevice.getInstance().getDeviceUniqueId();
      final String fprint = CapDevice.getInstance().getFingerprintId();

      tempParameterMap.put(ProtocolKey.UUID, uuid);
      tempParameterMap.put(ProtocolKey.FPRINT, fprint);

      // With OTP disabled below, the key order becomes sver, txid, txtime, appid, uuid, and fprint
      // is sent without appearing in the order list.
      final List<String> inputRequiredParameterKeySets = Arrays.asList(
              ProtocolKey.UUID);

      requestId = CapHttpUtil.getInstance().generateRequestId();
      // Expire time 0 and the queued retry mode; canUsingOTP is false, so no OTP key is added to
      // this request.
      sendSecureRequestAsDefault(
              requestId,
              0L,
              CapRequestOption.PROCESS_MODE.retryUntilDoneAndUsingQueue,
              "/rpc/client/install",
              tempParameterMap,
              inputRequiredParameterKeySets,
              false,
              listener);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return requestId;
  }

  /**
   * UDIDとfingerprintIdを送信する
   * @param udid
   * @param fingerPrintId
   */
  public void sendUUID(final String udid, final String fingerPrintId) {
    // Uses the shorter overload, so the request has no expiry, includes an OTP and runs once; the
    // empty listener discards the reply.
    try {
      final Map<String, Object> tempParameterMap = new HashMap<>();

      tempParameterMap.put(ProtocolKey.USER, CapClient.getInstance().getUserId());
      tempParameterMap.put(ProtocolKey.UUID, udid);
      tempParameterMap.put(ProtocolKey.FPRINT, fingerPrintId);

      // Resulting order: sver, txid, txtime, appid, user, otp, uuid; fprint is sent without
      // appearing in the order list.
      final List<String> inputRequiredParameterKeySets = Arrays.asList(
              ProtocolKey.USER,
              ProtocolKey.UUID);

      sendSecureRequestAsDefault(
              CapHttpUtil.getInstance().generateRequestId(),
              CapRequestOption.PROCESS_MODE.runOnceImmediately,
              "/rpc/client/uuid",
              tempParameterMap,
              inputRequiredParameterKeySets,

              new ServerResponseListener() {
                @Override
                public void onComplete(CapServerResponse response) {
                }
              });

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * アクションを送信する
   * @param action
   * @param actionType
   * @param atime
   * @param optionString
   */
  public void sendAction(final String action, final String actionType,
                        final long atime, final String optionString) {
    try {
      final String udid = CapDevice.getInstance().getDeviceUniqueId();
      final String fprint = CapDevice.getInstance().getFingerprintId();

      final Map<String, Object> tempParameterMap = new HashMap<>();
      tempParameterMap.put(ProtocolKey.USER, CapClient.getInstance().getUserId());

      tempParameterMap.put(ProtocolKey.UUID, udid);
      tempParameterMap.put(ProtocolKey.FPRINT, fprint);

      tempParameterMap.put(ProtocolKey.ATIME, atime);
      tempParameterMap.put(ProtocolKey.ACTION, action);

      // OPTION is sent only when non-null; it is never added to the order list.
      if (optionString != null) {
        tempParameterMap.put(ProtocolKey.OPTION, optionString);
      }

      final List<String> inputRequiredParameterKeySets = Arrays.asList(
              ProtocolKey.USER,
              ProtocolKey.UUID,
              ProtocolKey.ACTION);

      // The expiry passed to CapRequestOption bounds how long the queued request stays eligible
      // for retry.
      long expireTimeMSec = 0l;

      // expireTimeの設定
      final long resetIntervalTimeMSec = CapClient.getInstance().getServiceStatus().getResetIntervalMSec();

      // Action type "D" takes its expiry from CapTimeUtil using atime and the service's reset
      // interval; every other type expires seven days after atime.
      if ("D".equals(actionType)) {
        expireTimeMSec = CapTimeUtil.getLastestTimeSecOfJapaneseIntervalTime(atime, resetIntervalTimeMSec);
      } else {
        expireTimeMSec = CapTimeUtil.getTimeMSecAddingDay(atime, 7);
      }

      CapLogUtil.debugLog("CapClientConnector.sendAction with action: " + action + ", expireTime: " +
              expireTimeMSec + ", actionType: " + actionType + ", resetIntervalTimeMSec: " + resetIntervalTimeMSec);

      // Fire-and-forget call with no listener; the order is sver, txid, txtime, appid, user, otp,
      // uuid, action.
      sendSecureRequestAsDefault(
              CapHttpUtil.getInstance().generateRequestId(),
              expireTimeMSec,
              CapRequestOption.PROCESS_MODE.retryUntilDoneAndUsingQueue,
              "/rpc/client/action",
              tempParameterMap,
              inputRequiredParameterKeySets,
              true,
              null);

    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * HttpContext付きの通信を行う
   * @param context
   * @param listener
   */
  public void sendSecureRequestUsingHttpContext(final CapRequestContext context,
                                                final ServerResponseListener listener) {
    try {
      // TXID is reused from the stored context, so the cast throws if the stored value is not a
      // String, and the catch below then reports ServerFail.
      String txid = (String) context.getRequestRawParameter().get(ProtocolKey.TXID);
      final long txtime = CapServerTime.getInstance().getServerTimeMsec();

      final String secret = CapClient.getInstance().getConfig().getOTPSecret(txid, txtime);
      final String otp = CapOTPUtil.generateOTPCode(secret, txtime);
      // OTP and TXTIME are overwritten in the context's own raw map before posting, so the OTP is
      // computed from the current server time while the TXID stays as it was stored.
      context.getRequestRawParameter().put(ProtocolKey.OTP, otp);
      context.getRequestRawParameter().put(ProtocolKey.TXTIME, txtime);

      CapHttpUtil.getInstance().requestPost(context,
              new CapHttpResponseListener() {
                @Override
                public void onSuccess(int responseCode, String responseBody) {
                  CapServerResponse result = null;
                  try {
                    final Map<String, Object> map = CapJsonUtil.parse(responseBody);
                    result = CapServerResponse.build(map);
                  } catch (Exception ex) {
                    ex.printStackTrace();
                    result = CapServerResponse.build(CapServerResponse.ERROR_TYPE.SuccessButExceptionFail);
                  } finally {
                    if (listener != null) {
                      listener.onComplete(result);
                    }
                  }
                }

                @Override
                public void onFail(int responseCode) {
                  if (listener != null) {
                    listener.onComplete(CapServerResponse.build(CapServerResponse.ERROR_TYPE.UnknownFail));
                  }
                }
              });
    } catch (Exception ex) {
      ex.printStackTrace();
      // Reports ServerFail after the stack trace is printed, which matches the other senders'
      // setup-failure path.
      if (listener != null) {
        listener.onComplete(CapServerResponse.build(CapServerResponse.ERROR_TYPE.ServerFail));
      }
    }
  }


  /**
   * 標準の通信手段
   * @param requestId
   * @param requestOptionMode
   * @param rpcUrl
   * @param baseParameters
   * @param functionalParameterKeySets
   * @param listener
   */
  public void sendSecureRequestAsDefault(final long requestId,
                                         final CapRequestOption.PROCESS_MODE requestOptionMode,
                                         final String rpcUrl,
                                         final Map<String, Object> baseParameters,
                                         final Collection<String> functionalParameterKeySets,
                                         final ServerResponseListener listener){
    // Convenience overload that uses no expiry (0) and always sends an OTP.
    sendSecureRequestAsDefault(requestId,
            0L,
            requestOptionMode,
            rpcUrl,
            baseParameters,
            functionalParameterKeySets,
            true,
            listener);

  }
  /**
   * Shared secure path: it builds the common fields, optionally adds the OTP, merges the caller's
   * parameters as strings, orders the keys, wraps everything in a CapRequestOption and posts to
   * the resolved URL.
   */
  public void sendSecureRequestAsDefault(final long requestId,
                                         final long expireTimeMSec,
                                         final CapRequestOption.PROCESS_MODE requestOptionMode,
                                         final String rpcUrl,
                                         final Map<String, Object> baseParameters,
                                         final Collection<String> functionalParameterKeySets,
                                         final boolean canUsingOTP,
                                         final ServerResponseListener listener){
    try {
      final CapClient client = CapClient.getInstance();

      final long txtime = CapServerTime.getInstance().getServerTimeMsec();
      final String txid = client.generateTxid();
      final int appid = client.getConfig().getAppid();

      // The OTP is derived from the same txid and txtime placed in the request, so those three
      // values must come from a single call; it is computed even when canUsingOTP is false.
      final String secret = client.getConfig().getOTPSecret(txid, txtime);
      final String otp = CapOTPUtil.generateOTPCode(secret, txtime);

      final Map<String, Object> requestParameterMap = getCommonParameter(
              1005, txid, txtime, appid);

      if(canUsingOTP) {
        requestParameterMap.put(ProtocolKey.OTP, otp);
      }

      // Every caller value is converted with String.valueOf, so 42L becomes "42" and null becomes
      // "null"; a caller key that equals a common key replaces the common value.
      final Set<String> baseParameterKeySet = baseParameters.keySet();
      for (String baseParameterKey : baseParameterKeySet) {
        Object valueObject = baseParameters.get(baseParameterKey);
        String valueString = String.valueOf(valueObject);
        requestParameterMap.put(baseParameterKey, valueString);
      }

      final Set<String> parameterKeySets = requestParameterMap.keySet();
      // The key set is a live view of requestParameterMap, taken only after all puts so that
      // USER/OTP/UUID presence is detected correctly.
      final List<String> sequentialParameterList = generateParameterOrder(parameterKeySets,
              functionalParameterKeySets);

      // The WebRPC id slot is set to UNUSING_WEBRPC_REQUESTID because this path is not tied to a
      // web request.
      final CapRequestOption option = CapRequestOption.build(
              requestId,
              CapRequestOption.UNUSING_WEBRPC_REQUESTID,
              requestOptionMode,
              expireTimeMSec);

      // rpcUrl may be a relative path or a full URL; see getCapRequestUrl.
      final String capRequestUrl = getCapRequestUrl(rpcUrl);

      // This overload takes the option, the map and the explicit key order, whereas
      // requestServerTime uses the plain URL-and-map form.
      CapHttpUtil.getInstance().requestPost(option,
              capRequestUrl,
              requestParameterMap,
              sequentialParameterList,
              new CapHttpResponseListener() {
                @Override
                public void onSuccess(int responseCode, String responseBody) {
                  CapServerResponse result = null;

                  try {
                    final Map<String,Object> map = CapJsonUtil.parse(responseBody);
                    result = CapServerResponse.build(map);
                  }catch (Exception ex){
                    ex.printStackTrace();
                    result = CapServerResponse.build(CapServerResponse.ERROR_TYPE.SuccessButExceptionFail);
                  }finally {
                    if(listener != null) {
                      listener.onComplete(result);
                    }
                  }
                }

                @Override
                public void onFail(int responseCode) {
                  if(listener != null) {
                    listener.onComplete(CapServerResponse.build(CapServerResponse.ERROR_TYPE.UnknownFail));
                  }
                }
              });
    }catch (Exception ex){
      if(listener != null) {
        listener.onComplete(CapServerResponse.build(CapServerResponse.ERROR_TYPE.ServerFail));
      }
    }
  }

  /**
   * Variant for web callers: USER, OTP, UUID and FPRINT are always added, the reply body is passed
   * on unparsed, and the caller's id is echoed back.
   */
  public void sendSecureRequestAsWebRpc(final long capRequestId,
                                        final String rpcUrl,
                                        final Map<String, Object> baseParameters,
                                        final Collection<String> functionalParameterKeySets,
                                        final Map<String, Object> optionMap,
                                        final WebRpcResponseListener listener){
    try {
      final CapClient client = CapClient.getInstance();

      final long txtime = CapServerTime.getInstance().getServerTimeMsec();
      final String txid = client.generateTxid();
      final int appid = client.getConfig().getAppid();

      final String secret = client.getConfig().getOTPSecret(txid, txtime);
      // The user id is read here and sent unconditionally, unlike sendInstallEvent, which sends no
      // USER.
      final String userId = client.getUserId();

      final String otp = CapOTPUtil.generateOTPCode(secret, txtime);

      final String uuid = CapDevice.getInstance().getDeviceUniqueId();
      final String fingerprintId = CapDevice.getInstance().getFingerprintId();

      final Map<String, Object> requestParameterMap = getCommonParameter(
              1005, txid, txtime, appid);
      requestParameterMap.put(ProtocolKey.USER, userId);
      requestParameterMap.put(ProtocolKey.OTP, otp);
      requestParameterMap.put(ProtocolKey.UUID, uuid);
      requestParameterMap.put(ProtocolKey.FPRINT, fingerprintId);

      final Set<String> baseParameterKeySet = baseParameters.keySet();
      for (String baseParameterKey : baseParameterKeySet) {
        Object valueObject = baseParameters.get(baseParameterKey);
        String valueString = String.valueOf(valueObject);
        requestParameterMap.put(baseParameterKey, valueString);
      }

      final Set<String> parameterKeySets = requestParameterMap.keySet();
      final List<String> sequentialParameterList = generateParameterOrder(parameterKeySets,
              functionalParameterKeySets);

      // UUIDとFPRINTは送信順序リストから除外する
      sequentialParameterList.remove(ProtocolKey.UUID);
      // After both removals the order list ends with user and otp, and then any required keys,
      // while uuid and fprint are still sent in the map.
      sequentialParameterList.remove(ProtocolKey.FPRINT);

      final CapRequestOption option = CapRequestOption.build(
              CapRequestOption.AUTOGENERATE_REQUESTID,
              capRequestId,
              CapRequestOption.PROCESS_MODE.runOnceImmediately,
              0L);

      // Both timeouts are optional; a value that is not an Integer throws a ClassCastException,
      // which the outer catch reports as ServerFail.
      if(optionMap != null) {
        if(optionMap.containsKey(ProtocolKey.CONNECTTIMEOUTMSEC)) {
          option.setConnectTimeoutMSec((Integer) optionMap.get(ProtocolKey.CONNECTTIMEOUTMSEC));
        }
        if(optionMap.containsKey(ProtocolKey.READTIMEOUTMSEC)) {
          option.setReadTimeoutMSec((Integer) optionMap.get(ProtocolKey.READTIMEOUTMSEC));
        }
      }

      final String capRequestUrl = getCapRequestUrl(rpcUrl);

      CapHttpUtil.getInstance().requestPost(option,
              capRequestUrl,
              requestParameterMap,
              sequentialParameterList,
              new CapHttpResponseListener() {
                @Override
                public void onSuccess(int responseCode, String responseBody) {
                  // The raw body is forwarded without JSON parsing, so callers receive the
                  // server's text exactly as returned.
                  if(listener != null) {
                    listener.onComplete(capRequestId, responseBody);
                  }
                }

                @Override
                public void onFail(int responseCode) {
                  if(listener != null) {
                    // On transport failure a JSON error body is synthesized, so the listener's
                    // second argument is JSON on the success and failure paths alike.
                    String responseBody = CapServerResponse.build(CapServerResponse.ERROR_TYPE.UnknownFail).toJsonString() ;
                    listener.onComplete(capRequestId, responseBody);
                  }
                }
              });
    }catch (Exception ex){
      if(listener != null) {
        // Setup failures are also delivered as JSON text carrying the ServerFail error type,
        // together with the caller's id.
        listener.onComplete(capRequestId, CapServerResponse.build(CapServerResponse.ERROR_TYPE.ServerFail).toJsonString());
      }
    }
  }
}
