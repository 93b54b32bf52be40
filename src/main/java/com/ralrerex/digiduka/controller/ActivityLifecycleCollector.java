/*
 * Keeps static records of the app's live activities, filled by the lifecycle callbacks this class
 * builds. Created activities go to the head of a list and leave it when destroyed, and that list
 * serves both lookup of the newest activity and finishing them all. A separate start/stop counter
 * answers whether the app is in the background. Nothing is recorded until the callbacks are
 * registered with the Application.
 */
package com.ralrerex.digiduka.controller;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.LinkedList;

public class ActivityLifecycleCollector {

    /**
     * Newest first: index 0 is the most recently created activity not yet destroyed, which need
     * not be the one on screen.
     */
    private static LinkedList<Activity> activityLinkedList = new LinkedList<>();
    /**
     * Example: A starts (1), B starts (2), A stops (1). The app counts as in the foreground until
     * the count is back at 0.
     */
    private static int activityCounter;

    public static Activity getCurrentActivity() {
        if (activityLinkedList == null || activityLinkedList.size() == 0) return null;
        return activityLinkedList.get(0);
    }

    /**
     * finish only requests teardown. Entries are removed later in onActivityDestroyed, so the list
     * is not changed while this loop walks it.
     */
    public static void finishAllActivities() {
        if (activityLinkedList != null) {
            Log.i("activity size: ", "" + activityLinkedList.size());
            for (Activity activity : activityLinkedList) {
                if (activity != null && !activity.isFinishing()) {
                    Log.i("activity size: ", "" + activityLinkedList.size());
                    activity.finish();
                }
            }
        }
    }

    public static boolean isAppRunningBackground() {
        return activityCounter == 0;
    }

    /**
     * Create a callback to be added for ApplicationController
     *
     * @return Activity lifecycle callback
     */
    public static Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        // Until these callbacks are registered, the list stays empty and getCurrentActivity
        // returns null.
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                if (activityLinkedList != null && activity != null) activityLinkedList.addFirst(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activityLinkedList != null && activity != null) {
                    if (activityLinkedList.contains(activity)) {
                        activityLinkedList.remove(activity);
                    }
                }
            }


            @Override
            public void onActivityPaused(Activity activity) {

            }


            @Override
            public void onActivityResumed(Activity activity) {

            }


            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityCounter++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCounter--;
            }
        };
    }
}
