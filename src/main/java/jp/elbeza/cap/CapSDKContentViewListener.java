package jp.elbeza.cap;

public interface CapSDKContentViewListener {
    /**
     * Called when the content view (app wall) is closed; dismissMode is the mode the page closed it
     * with, 0 when it was closed by the user (back key).
     */
    void onContentViewDismissed(String contentId, int dismissMode);
}
