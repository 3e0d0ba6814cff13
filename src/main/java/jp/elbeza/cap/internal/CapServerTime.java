package jp.elbeza.cap.internal;

/**
 * The Cap server's clock: the time of the last server time response, advanced with the local clock
 * since. Before any response it is the local clock.
 */
public class CapServerTime {
    private static CapServerTime sInstance = null;

    private long mServerTimeMSec = 0;
    private long mLocalTimeMSecAtUpdate = 0;
    private boolean mIsUpdated = false;

    public static synchronized CapServerTime getInstance() {
        if (sInstance == null) {
            sInstance = new CapServerTime();
        }
        return sInstance;
    }

    public synchronized void updateServerTime(long serverTimeMSec) {
        mServerTimeMSec = serverTimeMSec;
        mLocalTimeMSecAtUpdate = System.currentTimeMillis();
        mIsUpdated = true;
    }

    public synchronized long getServerTimeMsec() {
        long now = System.currentTimeMillis();
        if (!mIsUpdated) {
            return now;
        }
        return mServerTimeMSec + (now - mLocalTimeMSecAtUpdate);
    }
}
