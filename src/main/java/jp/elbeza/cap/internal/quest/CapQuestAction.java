package jp.elbeza.cap.internal.quest;

/**
 * The progress of one quest action: daily ("D", counted until actionCompleteCount and reset with the
 * service's reset interval) or task ("T", done once).
 */
public class CapQuestAction {
    private final String mActionType;
    private final int mActionCompleteCount;
    private final long mActionTime;
    private final String mKey;
    private int mActionCount = 0;
    private long mUpdateTime;

    private CapQuestAction(String action, String actionType, int actionCompleteCount, long timeMSec, String key) {
        mActionType = actionType;
        mActionCompleteCount = actionCompleteCount;
        mActionTime = timeMSec;
        mUpdateTime = timeMSec;
        mKey = key;
    }

    /**
     * A new action (the name is the caller's key for it) with count 0, first seen at timeMSec (server time), which is also its update time.
     */
    public static CapQuestAction build(String action, String actionType, int actionCompleteCount,
                                       long timeMSec, String key) {
        return new CapQuestAction(action, actionType, actionCompleteCount, timeMSec, key);
    }

    public String getActionType() {
        return mActionType;
    }

    public int getActionCompleteCount() {
        return mActionCompleteCount;
    }

    public String getKey() {
        return mKey;
    }

    public int getActionCount() {
        return mActionCount;
    }

    public void setActionCount(int actionCount) {
        mActionCount = actionCount;
    }

    /**
     * @return the count after the increase
     */
    public int increaseActionCount() {
        return ++mActionCount;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        mUpdateTime = updateTime;
    }

    public long getActionTime() {
        return mActionTime;
    }
}
