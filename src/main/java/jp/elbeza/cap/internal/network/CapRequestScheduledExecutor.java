/*
 * Keeps one process-wide queue of request contexts and sweeps it on each checkAndRun. Entries
 * whose option has expired at the current server time leave the queue and their listeners fail;
 * the others that are not in flight go back to CapClientConnector to be sent again. Other classes
 * of this package put entries in and take them out with add and remove, which run under the
 * instance's monitor.
 */
package jp.elbeza.cap.internal.network;

import java.util.ArrayList;
import java.util.List;

import jp.elbeza.cap.internal.CapClientConnector;
import jp.elbeza.cap.internal.CapServerTime;
import jp.elbeza.cap.internal.misc.CapLogUtil;

/**
 * Keeps the requests sent with retryUntilDoneAndUsingQueue until the server answers them or they
 * expire.
 */
public class CapRequestScheduledExecutor {
    private static CapRequestScheduledExecutor sInstance = null;

    private final List<CapRequestContext> mQueue = new ArrayList<>();

    public static synchronized CapRequestScheduledExecutor getInstance() {
        if (sInstance == null) {
            sInstance = new CapRequestScheduledExecutor();
        }
        return sInstance;
    }

    synchronized void add(CapRequestContext context) {
        mQueue.add(context);
    }

    synchronized void remove(CapRequestContext context) {
        mQueue.remove(context);
    }

    /**
     * Drops the expired requests (their listeners fail) and sends the others again with a fresh
     * TXTIME and OTP, except those still in flight.
     */
    public void checkAndRun() {
        List<CapRequestContext> expired = new ArrayList<>();
        synchronized (this) {
            long now = CapServerTime.getInstance().getServerTimeMsec();
            // A copy is iterated so that expired entries can be removed from mQueue inside the
            // loop without a ConcurrentModificationException.
            for (CapRequestContext context : new ArrayList<>(mQueue)) {
                if (context.getOption().isExpired(now)) {
                    mQueue.remove(context);
                    expired.add(context);
                } else if (!context.isInFlight()) {
                    // A failing send is only printed, so one bad entry does not stop the sweep of
                    // the remaining entries.
                    try {
                        CapClientConnector.getInstance().sendSecureRequestUsingHttpContext(context, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Listeners run after the synchronized block, without the monitor held, and onFail always
        // receives 0 here.
        for (CapRequestContext context : expired) {
            CapLogUtil.debugLog("CapRequestScheduledExecutor expired request " + context.getOption().getRequestId());
            if (context.getListener() != null) {
                context.getListener().onFail(0);
            }
        }
    }
}
