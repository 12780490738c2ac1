/*
 * Narrows observer updates to one activity class. The runtime class name of content[0] must equal
 * the stored name exactly, so a subclass of that activity does not match. Destroy and
 * activity-result messages go to overridable hooks, and the other MSG_ codes reach no hook here.
 */
package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.base.observer.BaseObserver;

/**
 * Gets the lifecycle reports (LilithSDK.report*, MSG_*) of the activity whose class name it was
 * made with; reports of other activities are ignored. The content of each message starts with
 * the activity.
 */
public abstract class ActivityLifeCycleObserver extends BaseObserver {
    /**
     * These message ids are shared with the senders of the reports, so their values must stay as
     * they are.
     */
    public static final int MSG_CREATE = 100;
    public static final int MSG_START = 101;
    public static final int MSG_RESUME = 102;
    public static final int MSG_PAUSE = 103;
    public static final int MSG_STOP = 104;
    public static final int MSG_DESTROY = 105;
    public static final int MSG_NEW_INTENT = 106;
    public static final int MSG_ACTIVITY_RESULT = 107;
    public static final int MSG_KEY_UP = 108;

    private final String mActivityName;

    public ActivityLifeCycleObserver(String activityName) {
        mActivityName = activityName;
    }

    @Override
    public void onUpdate(int msgId, Object[] content) {
        // Messages that are empty, have no activity first, or come from another activity end here
        // with no hook called.
        if (content == null || content.length == 0 || !(content[0] instanceof Activity)
                || !content[0].getClass().getName().equals(mActivityName)) {
            return;
        }
        if (msgId == MSG_DESTROY) {
            onDestroy();
        } else if (msgId == MSG_ACTIVITY_RESULT) {
            // An activity-result message must carry the request code, result code and Intent at
            // content[1] to content[3]. The Integer casts unbox, so both codes must be present.
            onActivityResult((Integer) content[1], (Integer) content[2], (Intent) content[3]);
        }
    }

    /**
     * Empty by default, so subclasses override only the hooks they need.
     */
    protected void onDestroy() {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
