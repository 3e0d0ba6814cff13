package jp.elbeza.cap.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * What the last server time response said about the service.
 */
public class CapServiceStatus {
    private static final long DEFAULT_RESET_INTERVAL_MSEC = 24 * 60 * 60 * 1000L;

    private List<String> mServiceList = new ArrayList<>();
    private boolean mIsMaintenance = false;
    private String mContentViewUrl = "";
    private long mResetIntervalMSec = DEFAULT_RESET_INTERVAL_MSEC;

    /**
     * The service is available once the server has listed the services it offers this app and is
     * not in maintenance.
     */
    public synchronized boolean isAvailableService() {
        return !mServiceList.isEmpty() && !mIsMaintenance;
    }

    public synchronized void setServiceList(List<String> serviceList) {
        mServiceList = (serviceList == null) ? new ArrayList<String>() : new ArrayList<>(serviceList);
    }

    public synchronized void setMainenance(boolean isMaintenance) {
        mIsMaintenance = isMaintenance;
    }

    public synchronized String getContentViewUrl() {
        return mContentViewUrl;
    }

    public synchronized void setContentViewUrl(String contentViewUrl) {
        mContentViewUrl = (contentViewUrl == null) ? "" : contentViewUrl;
    }

    public synchronized long getResetIntervalMSec() {
        return mResetIntervalMSec;
    }

    public synchronized void setResetIntervalMSec(long resetIntervalMSec) {
        mResetIntervalMSec = resetIntervalMSec;
    }
}
