// Stand-in for the OneSignal 3.x push SDK (com.onesignal.OneSignal), which no reachable registry
// serves. It keeps the handlers given at init and hands them notifications that a test delivers
// through deliver(...) / open(...); tags sent are kept in a map.
package com.onesignal;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    /** Tags sent with sendTag, by key. */
    public static final Map<String, String> tags = new HashMap<>();

    static Builder builder;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
        Log.d("OneSignal", "sendTag " + key + "=" + value);
    }

    /** Simulates a push arriving while the app runs: the received handler gets it. */
    public static OSNotification deliver(JSONObject additionalData, String title, String body) {
        OSNotification notification = new OSNotification(additionalData, title, body);
        if (builder != null && builder.receivedHandler != null)
            builder.receivedHandler.notificationReceived(notification);
        return notification;
    }

    /** Simulates a tap on a push: the opened handler gets it with an Opened action. */
    public static void open(JSONObject additionalData, String title, String body) {
        if (builder != null && builder.openedHandler != null)
            builder.openedHandler.notificationOpened(new OSNotificationOpenResult(
                    new OSNotification(additionalData, title, body), new OSNotificationAction()));
    }

    public static class Builder {
        final Context context;
        OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        boolean unsubscribeWhenDisabled;
        NotificationOpenedHandler openedHandler;
        NotificationReceivedHandler receivedHandler;

        Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            displayOption = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenDisabled = set;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public void init() {
            builder = this;
        }
    }
}
