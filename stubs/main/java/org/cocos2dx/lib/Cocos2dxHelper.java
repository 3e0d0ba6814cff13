/*
 * Stand-in for the Cocos2d-x engine's helper: the engine's key-value store (UserDefault), kept in
 * the preferences file the engine uses.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;

public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static Activity sActivity = null;

    static void init(Activity activity) {
        sActivity = activity;
    }

    public static String getStringForKey(String key, String defaultValue) {
        return sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
