package com.galnotra.sdk.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

/**
 * Activity helpers.
 */
public final class ActivityUtil {
    private ActivityUtil() {
    }

    /**
     * The number of activities in the activity's task (0 when the task is not known).
     */
    public static int getActivityNumber(Activity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (info.taskId == activity.getTaskId()) {
                return info.numActivities;
            }
        }
        return 0;
    }

    /**
     * Starts the app's launcher activity.
     */
    public static void launchMainActivity(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
