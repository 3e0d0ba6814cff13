/*
 * Sends every request by building a CapRequestContext, marking it in flight and, for the queued
 * mode, registering it with CapRequestScheduledExecutor. It then encodes the body on the caller's
 * thread and hands the HTTP exchange to a single daemon thread. When the exchange ends, complete
 * clears the in-flight flag and decides whether the request is done; only then is the request
 * dropped from the scheduler and its original listener told. The overload taking an existing
 * context re-sends a kept request, and the in-flight flag stops two sends of one context from
 * overlapping.
 */
package jp.elbeza.cap.internal.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

import jp.elbeza.cap.internal.CapServerTime;
import jp.elbeza.cap.internal.misc.CapLogUtil;

/**
 * POSTs to the Cap server (application/x-www-form-urlencoded). Requests are sent one after another
 * on the SDK's network thread, which also calls the listeners.
 */
public class CapHttpUtil {
    private static final String CHARSET = "UTF-8";
    private static final int RESPONSE_CODE_UNREACHABLE = -1;

    private static CapHttpUtil sInstance = null;

    /**
     * getAndIncrement returns the old value, so the first id is 0, then 1, 2 and so on.
     */
    private final AtomicLong mRequestIdSeed = new AtomicLong(0);
    /**
     * One thread means requests go out in submission order and listeners run one at a time; as a
     * daemon it does not keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "CapHttpUtil");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static synchronized CapHttpUtil getInstance() {
        if (sInstance == null) {
            sInstance = new CapHttpUtil();
        }
        return sInstance;
    }

    /**
     * @return a new request id, never negative
     */
    public long generateRequestId() {
        return mRequestIdSeed.getAndIncrement();
    }

    /**
     * Sends once, with the default timeouts.
     */
    public void requestPost(String url, Map<String, Object> parameters, CapHttpResponseListener listener)
            throws Exception {
        CapRequestOption option = CapRequestOption.build(CapRequestOption.AUTOGENERATE_REQUESTID,
                CapRequestOption.UNUSING_WEBRPC_REQUESTID, CapRequestOption.PROCESS_MODE.runOnceImmediately, 0L);
        requestPost(option, url, parameters, new ArrayList<String>(), listener);
    }

    /**
     * Sends the parameters, the keys of parameterOrder first and in that order, then the others.
     * With retryUntilDoneAndUsingQueue the request is also kept by CapRequestScheduledExecutor, and
     * the listener hears of it only once the server answered it or it expired.
     */
    public void requestPost(CapRequestOption option, String url, Map<String, Object> parameters,
                            List<String> parameterOrder, CapHttpResponseListener listener) throws Exception {
        CapRequestContext context = new CapRequestContext(option, url, parameters, parameterOrder, listener);
        // Marking the fresh context in flight before it is queued makes a resend through the
        // context overload return without sending while this first attempt is pending.
        context.startSending();
        if (option.getProcessMode() == CapRequestOption.PROCESS_MODE.retryUntilDoneAndUsingQueue) {
            // The first send passes no attempt listener, so for a queued request the original
            // listener hears nothing until the request is done.
            CapRequestScheduledExecutor.getInstance().add(context);
        }
        send(context, null);
    }

    /**
     * Sends a kept request again (nothing if it is still being sent); listener hears of this attempt.
     */
    public void requestPost(CapRequestContext context, CapHttpResponseListener listener) throws Exception {
        // A refused resend calls neither listener.
        if (!context.startSending()) {
            CapLogUtil.debugLog("CapHttpUtil request " + context.getOption().getRequestId() + " is still in flight.");
            return;
        }
        send(context, listener);
    }

    private void send(final CapRequestContext context, final CapHttpResponseListener attemptListener)
            throws Exception {
        final String body;
        try {
            body = encodeParameters(context.getRequestRawParameter(), context.getParameterOrder());
        } catch (Exception e) {
            // If encoding fails, the flag is cleared and the request is removed from the scheduler
            // (a no-op if it was never added). The exception reaches the caller and no listener is
            // called.
            context.finishSending();
            CapRequestScheduledExecutor.getInstance().remove(context);
            throw e;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 when opening, writing or reading throws, which ends as onFail(-1).
                int responseCode = RESPONSE_CODE_UNREACHABLE;
                String responseBody = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(context.getUrl()).openConnection();
                    try {
                        CapRequestOption option = context.getOption();
                        connection.setRequestMethod("POST");
                        connection.setConnectTimeout(option.getConnectTimeoutMSec());
                        connection.setReadTimeout(option.getReadTimeoutMSec());
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded; charset=" + CHARSET);
                        byte[] bytes = body.getBytes(CHARSET);
                        // Fixed-length streaming with the byte count sends the body without
                        // chunking.
                        connection.setFixedLengthStreamingMode(bytes.length);
                        OutputStream out = connection.getOutputStream();
                        out.write(bytes);
                        out.close();
                        responseCode = connection.getResponseCode();
                        // Only 2xx bodies are read: a 204 gives "" and counts as success. If
                        // reading a 200 body throws, the body stays null and listeners get
                        // onFail(200).
                        if (responseCode / 100 == 2) {
                            responseBody = readAll(connection.getInputStream());
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    CapLogUtil.debugLog("CapHttpUtil request " + context.getOption().getRequestId() + " failed: " + e);
                }
                complete(context, attemptListener, responseCode, responseBody);
            }
        });
    }

    private void complete(CapRequestContext context, CapHttpResponseListener attemptListener,
                          int responseCode, String responseBody) {
        // The flag is cleared before any listener runs, so a listener may resend the same context.
        context.finishSending();
        CapRequestOption option = context.getOption();
        boolean isAnswered = responseBody != null;
        boolean isQueued = option.getProcessMode() == CapRequestOption.PROCESS_MODE.retryUntilDoneAndUsingQueue;
        // A request is done when the server answered, when it is sent only once, or when it is
        // queued and expired. Example: queued with expire time 1000, server time 1500 and
        // unreachable gives done, so the request is removed and its listener gets onFail(-1). With
        // expire time 0 a queued request is never done until it is answered.
        boolean isDone = isAnswered || !isQueued
                || option.isExpired(CapServerTime.getInstance().getServerTimeMsec());
        CapLogUtil.debugLog("CapHttpUtil request " + option.getRequestId() + " to " + context.getUrl() +
                " responseCode: " + responseCode + ", done: " + isDone);

        List<CapHttpResponseListener> listeners = new ArrayList<>();
        if (isDone) {
            CapRequestScheduledExecutor.getInstance().remove(context);
            listeners.add(context.getListener());
        }
        listeners.add(attemptListener);
        for (CapHttpResponseListener listener : listeners) {
            if (listener == null) {
                continue;
            }
            // A throwing listener is caught, so the other listener still runs and the network
            // thread survives.
            try {
                if (isAnswered) {
                    listener.onSuccess(responseCode, responseBody);
                } else {
                    listener.onFail(responseCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static String encodeParameters(Map<String, Object> parameters, List<String> parameterOrder)
            throws Exception {
        // Keys named in parameterOrder but absent from parameters are skipped, and duplicates are
        // kept once. addAll then appends the remaining keys in map order. Example: map keys a, b,
        // c with order [c, x, a] gives c, a, b.
        Set<String> keys = new LinkedHashSet<>();
        for (String key : parameterOrder) {
            if (parameters.containsKey(key)) {
                keys.add(key);
            }
        }
        keys.addAll(parameters.keySet());

        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values go through String.valueOf, so a null value is sent as "null"; URLEncoder
            // encodes a space as '+'.
            sb.append(URLEncoder.encode(key, CHARSET)).append('=')
                    .append(URLEncoder.encode(String.valueOf(parameters.get(key)), CHARSET));
        }
        return sb.toString();
    }

    /**
     * Reads to the end in 4096-byte chunks, decodes the bytes as UTF-8, and closes the stream even
     * when reading fails.
     */
    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toString(CHARSET);
        } finally {
            in.close();
        }
    }
}
