/*
 * Looks up the running processes through ActivityManager and returns true for the first one whose
 * process name equals the given package and whose importance is foreground. Otherwise, or when
 * there is no context or no process list, it returns false.
 */
package com.ralrerex.digiduka.model.object_class;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Tells whether the named app's process is in the foreground, so a result can be shown on screen.
 */
public class AppRunningClass {

    public static boolean isAppRunning(Context context, String packageName) {
        // A null context answers false before the system service lookup could fail.
        if (context == null) {
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // A null process list is treated like an empty one, so the answer is false.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Both tests must pass for the same entry: a process with the matching name that
                // is only visible or in the background does not count.
                if (process.processName.equals(packageName)
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
