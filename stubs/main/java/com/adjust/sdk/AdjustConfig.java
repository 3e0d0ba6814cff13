/*
 * Stand-in for the Adjust SDK's configuration (com.adjust.sdk), not the real library: holds the
 * context, app token and environment for Adjust.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    final Context context;
    final String appToken;
    final String environment;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }
}
