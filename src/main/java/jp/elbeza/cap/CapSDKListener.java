package jp.elbeza.cap;

public interface CapSDKListener {
    /**
     * Called after each server time request of the initialization, with CapClient.isInitialized().
     */
    void onInitialized(boolean isInitialized);

    /**
     * Called with each debug or info log line of the SDK.
     */
    void onLogged(String message);
}
