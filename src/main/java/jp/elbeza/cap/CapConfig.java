package jp.elbeza.cap;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.elbeza.cap.internal.misc.CapJsonUtil;

/**
 * Settings of the Cap SDK given to CapClient.initialize.
 */
public class CapConfig {
    /**
     * Cap server hosts ("host[:port]") and the sandbox app-wall URL; the host program sets them.
     */
    public static String sCapServerSandboxHost = "";
    public static String sCapServerProductionHost = "";
    public static String sCapContentSandboxUrl = "";

    // Set by CapSDK.setActivity; the C++ module is loaded once per process, so it is kept for every config.
    static boolean sIsCppModule = false;

    private int mAppid = 0;
    private String mSecureKey = "";
    private String mLang = "";
    private boolean mIsSandbox = true;
    private boolean mIsDebug = false;
    private String mContentViewUrl = "";

    public int getAppid() {
        return mAppid;
    }

    public CapConfig setAppid(int appid) {
        mAppid = appid;
        return this;
    }

    public String getSecureKey() {
        return mSecureKey;
    }

    public CapConfig setSecureKey(String secureKey) {
        mSecureKey = (secureKey == null) ? "" : secureKey;
        return this;
    }

    public String getLang() {
        return mLang;
    }

    public CapConfig setLang(String lang) {
        mLang = (lang == null) ? "" : lang;
        return this;
    }

    public boolean isSandbox() {
        return mIsSandbox;
    }

    public CapConfig setSandbox(boolean isSandbox) {
        mIsSandbox = isSandbox;
        return this;
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    public CapConfig setDebug(boolean isDebug) {
        mIsDebug = isDebug;
        return this;
    }

    public boolean isCppModule() {
        return sIsCppModule;
    }

    /**
     * An empty URL leaves the choice to the server's answer (CapClient.getCapContentViewUrl).
     */
    public String getContentViewUrl() {
        return mContentViewUrl;
    }

    public CapConfig setContentViewUrl(String contentViewUrl) {
        mContentViewUrl = (contentViewUrl == null) ? "" : contentViewUrl;
        return this;
    }

    /**
     * The OTP secret of one request: the secure key bound to the request's txid and txtime, which
     * travel with it, so the server can derive the same secret.
     */
    public String getOTPSecret(String txid, long txtime) {
        return mSecureKey + txid + txtime;
    }

    /**
     * The settings as JSON, for the debug log; the secure key is left out.
     */
    public String toJson() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("appid", mAppid);
        map.put("lang", mLang);
        map.put("sandbox", mIsSandbox);
        map.put("debug", mIsDebug);
        map.put("cppModule", isCppModule());
        map.put("contentViewUrl", mContentViewUrl);
        try {
            return CapJsonUtil.stringify(map);
        } catch (Exception e) {
            return "{}";
        }
    }
}
