package jp.elbeza.cap.internal.network;

import java.util.List;
import java.util.Map;

/**
 * A request to the Cap server as it is kept between sends: its option, URL, parameters (which a
 * resend may refresh) and key order, and the listener of its final result.
 */
public class CapRequestContext {
    private final CapRequestOption mOption;
    private final String mUrl;
    private final Map<String, Object> mRequestRawParameter;
    private final List<String> mParameterOrder;
    private final CapHttpResponseListener mListener;
    private boolean mIsInFlight = false;

    CapRequestContext(CapRequestOption option, String url, Map<String, Object> requestRawParameter,
                      List<String> parameterOrder, CapHttpResponseListener listener) {
        mOption = option;
        mUrl = url;
        mRequestRawParameter = requestRawParameter;
        mParameterOrder = parameterOrder;
        mListener = listener;
    }

    public Map<String, Object> getRequestRawParameter() {
        return mRequestRawParameter;
    }

    CapRequestOption getOption() {
        return mOption;
    }

    String getUrl() {
        return mUrl;
    }

    List<String> getParameterOrder() {
        return mParameterOrder;
    }

    CapHttpResponseListener getListener() {
        return mListener;
    }

    /**
     * @return false if the request is already being sent
     */
    synchronized boolean startSending() {
        if (mIsInFlight) {
            return false;
        }
        mIsInFlight = true;
        return true;
    }

    synchronized void finishSending() {
        mIsInFlight = false;
    }

    synchronized boolean isInFlight() {
        return mIsInFlight;
    }
}
