package jp.elbeza.cap.internal.network;

/**
 * How a request to the Cap server is processed.
 */
public class CapRequestOption {
    public enum PROCESS_MODE {
        /** sent once; a failure goes to the listener */
        runOnceImmediately,
        /** kept and sent again by CapRequestScheduledExecutor.checkAndRun until the server answers or it expires */
        retryUntilDoneAndUsingQueue
    }

    public static final long AUTOGENERATE_REQUESTID = -1L;
    public static final long UNUSING_WEBRPC_REQUESTID = -1L;

    private static final int DEFAULT_TIMEOUT_MSEC = 15000;

    private final long mRequestId;
    private final PROCESS_MODE mProcessMode;
    private final long mExpireTimeMSec;
    private int mConnectTimeoutMSec = DEFAULT_TIMEOUT_MSEC;
    private int mReadTimeoutMSec = DEFAULT_TIMEOUT_MSEC;

    private CapRequestOption(long requestId, PROCESS_MODE processMode, long expireTimeMSec) {
        mRequestId = requestId;
        mProcessMode = processMode;
        mExpireTimeMSec = expireTimeMSec;
    }

    /**
     * @param requestId       the request's id, or AUTOGENERATE_REQUESTID for a new one
     * @param webRpcRequestId the id the web page gave its RPC (its caller answers the page with it), or
     *                        UNUSING_WEBRPC_REQUESTID
     * @param expireTimeMSec  server time after which a queued request is dropped; 0 or less: never
     */
    public static CapRequestOption build(long requestId, long webRpcRequestId, PROCESS_MODE processMode,
                                         long expireTimeMSec) {
        if (requestId == AUTOGENERATE_REQUESTID) {
            requestId = CapHttpUtil.getInstance().generateRequestId();
        }
        return new CapRequestOption(requestId, processMode, expireTimeMSec);
    }

    public void setConnectTimeoutMSec(int connectTimeoutMSec) {
        mConnectTimeoutMSec = connectTimeoutMSec;
    }

    public void setReadTimeoutMSec(int readTimeoutMSec) {
        mReadTimeoutMSec = readTimeoutMSec;
    }

    long getRequestId() {
        return mRequestId;
    }

    PROCESS_MODE getProcessMode() {
        return mProcessMode;
    }

    int getConnectTimeoutMSec() {
        return mConnectTimeoutMSec;
    }

    int getReadTimeoutMSec() {
        return mReadTimeoutMSec;
    }

    boolean isExpired(long serverTimeMSec) {
        return mExpireTimeMSec > 0 && serverTimeMSec > mExpireTimeMSec;
    }
}
