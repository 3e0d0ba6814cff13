/*
 * Stand-in for the Braze SDK's activity lifecycle listener (com.braze), not the real library:
 * opens a session when an activity starts and closes it when it stops (logged, tag "Braze").
 */
package com.braze;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class BrazeActivityLifecycleCallbackListener implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityStarted(Activity activity) {
        Braze.send("open_session " + activity.getClass().getSimpleName()
                + " user=" + Braze.getInstance(activity).getCurrentUser().userId);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Braze.send("close_session " + activity.getClass().getSimpleName()
                + " user=" + Braze.getInstance(activity).getCurrentUser().userId);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
