/*
 * Persists the SDK's per-install state in one private SharedPreferences file: uuid, fingerprint
 * id, reset interval, user, install time and quest actions. Every load and store resolves the
 * preferences through getPreferences. That method uses the application context kept by
 * checkFirstStartupAndCleanCaches, or else looks up CapClient's current activity again on each
 * call. Quest actions are stored together as a single JSON object keyed by action name, with short
 * field keys. Values written before the first-start clean would be wiped by it, which is why
 * storeUser runs the clean first.
 */
package jp.elbeza.cap.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.elbeza.cap.internal.misc.CapJsonUtil;
import jp.elbeza.cap.internal.quest.CapQuestAction;

/**
 * Values of the SDK kept in the app's preferences. Without a context (before the SDK has an
 * activity) loads give the defaults and stores are dropped.
 */
public class CapSharedDataStore {
    private static final String PREFERENCES_NAME = "jp.elbeza.cap.CapSharedDataStore";
    private static final String KEY_FIRST_STARTUP_DONE = "first_startup_done";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_FINGERPRINT_ID = "fingerprint_id";
    private static final String KEY_RESET_INTERVAL_MSEC = "reset_interval_msec";
    private static final String KEY_USER = "user";
    private static final String KEY_QUEST_ACTION_DATA = "quest_action_data";
    private static final String KEY_INSTALLED_TIME = "installed_time";

    private static final String QUEST_TYPE = "type";
    private static final String QUEST_COMPLETE_COUNT = "complete";
    private static final String QUEST_COUNT = "count";
    private static final String QUEST_ACTION_TIME = "atime";
    private static final String QUEST_UPDATE_TIME = "utime";
    private static final String QUEST_KEY = "key";

    /**
     * Application context, not an activity, so holding it past an activity's life does not keep
     * that activity alive.
     */
    private static Context sContext = null;

    /**
     * Keeps the context and, on the first start, clears whatever the preferences hold (e.g. values
     * restored from a backup of another install).
     */
    public static synchronized void checkFirstStartupAndCleanCaches(Context context) {
        // A null context keeps the one already held, so storeUser's call with null only reruns the
        // first-start check.
        if (context != null) {
            sContext = context.getApplicationContext();
        }
        SharedPreferences preferences = getPreferences();
        if (preferences != null && !preferences.getBoolean(KEY_FIRST_STARTUP_DONE, false)) {
            // Editor.clear() is applied before the puts of the same edit whatever the call order,
            // so the flag survives the clear; later calls then find it set and skip the clear.
            preferences.edit().clear().putBoolean(KEY_FIRST_STARTUP_DONE, true).apply();
        }
    }

    /**
     * The activity fallback is not cached into sContext, so it is looked up again on every call. A
     * failure in that lookup is printed and treated as having no context.
     */
    private static synchronized SharedPreferences getPreferences() {
        Context context = sContext;
        if (context == null) {
            try {
                Activity activity = CapClient.getInstance().getActivity();
                if (activity != null) {
                    context = activity.getApplicationContext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (context == null) ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static String loadString(String key) {
        SharedPreferences preferences = getPreferences();
        // A missing key and a missing context both give "", so a caller cannot tell them apart.
        return (preferences == null) ? "" : preferences.getString(key, "");
    }

    private static void storeString(String key, String value) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    private static long loadLong(String key) {
        SharedPreferences preferences = getPreferences();
        // Gives 0 when the value was never stored or there is no context; a caller wanting another
        // default must check for 0.
        return (preferences == null) ? 0L : preferences.getLong(key, 0L);
    }

    private static void storeLong(String key, long value) {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            preferences.edit().putLong(key, value).apply();
        }
    }

    public static String loadUUID() {
        return loadString(KEY_UUID);
    }

    public static void storeUUID(String uuid) {
        storeString(KEY_UUID, uuid);
    }

    public static String loadFingerprintId() {
        return loadString(KEY_FINGERPRINT_ID);
    }

    public static void storeFingerprintId(String fingerprintId) {
        storeString(KEY_FINGERPRINT_ID, fingerprintId);
    }

    public static long loadResetIntervalMSecs() {
        return loadLong(KEY_RESET_INTERVAL_MSEC);
    }

    public static void storeResetIntervalMSecs(long resetIntervalMSec) {
        storeLong(KEY_RESET_INTERVAL_MSEC, resetIntervalMSec);
    }

    public static String loadUser() {
        return loadString(KEY_USER);
    }

    public static void storeUser(String user) {
        // a user set before the first initialize belongs to this install: the first-start clean runs first
        checkFirstStartupAndCleanCaches(null);
        storeString(KEY_USER, user);
    }

    /**
     * @return the time (server time, msec) the install event was accepted, 0 if not yet
     */
    public static long loadInstalled() {
        return loadLong(KEY_INSTALLED_TIME);
    }

    public static void storeInstalled(long installedTimeMSec) {
        storeLong(KEY_INSTALLED_TIME, installedTimeMSec);
    }

    /**
     * @return the quest actions by action name; empty if none is stored or the stored data is unreadable
     */
    public static Map<String, CapQuestAction> loadQuestActionData() {
        // The map is rebuilt on each call, so changes to it are not persisted until
        // storeQuestActionData is called.
        Map<String, CapQuestAction> questActionData = new HashMap<>();
        String json = loadString(KEY_QUEST_ACTION_DATA);
        if (TextUtils.isEmpty(json)) {
            return questActionData;
        }
        try {
            // Each value must be an object holding all six fields. A missing number throws
            // NullPointerException on intValue, and a wrong type throws ClassCastException; both
            // are caught below.
            for (Map.Entry<String, Object> entry : CapJsonUtil.parse(json).entrySet()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> value = (Map<String, Object>) entry.getValue();
                CapQuestAction questAction = CapQuestAction.build(entry.getKey(),
                        (String) value.get(QUEST_TYPE),
                        ((Number) value.get(QUEST_COMPLETE_COUNT)).intValue(),
                        ((Number) value.get(QUEST_ACTION_TIME)).longValue(),
                        (String) value.get(QUEST_KEY));
                // Count and update time are set after build because build takes only the type,
                // complete count, action time and key.
                questAction.setActionCount(((Number) value.get(QUEST_COUNT)).intValue());
                questAction.setUpdateTime(((Number) value.get(QUEST_UPDATE_TIME)).longValue());
                questActionData.put(entry.getKey(), questAction);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing makes the load all or nothing: one unreadable entry discards the ones
            // already read.
            questActionData.clear();
        }
        return questActionData;
    }

    /**
     * Writes the same field names loadQuestActionData reads and replaces the whole stored set. If
     * stringify fails, the previously stored data stays as it was.
     */
    public static void storeQuestActionData(Map<String, CapQuestAction> questActionData) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, CapQuestAction> entry : questActionData.entrySet()) {
            CapQuestAction questAction = entry.getValue();
            Map<String, Object> value = new LinkedHashMap<>();
            value.put(QUEST_TYPE, questAction.getActionType());
            value.put(QUEST_COMPLETE_COUNT, questAction.getActionCompleteCount());
            value.put(QUEST_COUNT, questAction.getActionCount());
            value.put(QUEST_ACTION_TIME, questAction.getActionTime());
            value.put(QUEST_UPDATE_TIME, questAction.getUpdateTime());
            value.put(QUEST_KEY, questAction.getKey());
            map.put(entry.getKey(), value);
        }
        try {
            storeString(KEY_QUEST_ACTION_DATA, CapJsonUtil.stringify(map));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
