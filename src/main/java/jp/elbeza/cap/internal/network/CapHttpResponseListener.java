package jp.elbeza.cap.internal.network;

/**
 * Result of a POST to the Cap server, called on the SDK's network thread.
 */
public interface CapHttpResponseListener {
    /**
     * The server answered with a 2xx code and this body.
     */
    void onSuccess(int responseCode, String responseBody);

    /**
     * The server answered with another code, or -1 when it could not be reached.
     */
    void onFail(int responseCode);
}
