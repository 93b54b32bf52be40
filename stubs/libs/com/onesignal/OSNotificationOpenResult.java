// Stand-in for OneSignal 3.x's OSNotificationOpenResult: the opened push and the action taken.
package com.onesignal;

public class OSNotificationOpenResult {

    public final OSNotification notification;
    public final OSNotificationAction action;

    public OSNotificationOpenResult(OSNotification notification, OSNotificationAction action) {
        this.notification = notification;
        this.action = action;
    }
}
