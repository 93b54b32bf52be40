// Stand-in for OneSignal 3.x's OSNotification: a delivered push with its payload.
package com.onesignal;

import org.json.JSONObject;

public class OSNotification {

    public final OSNotificationPayload payload;

    public OSNotification(JSONObject additionalData, String title, String body) {
        payload = new OSNotificationPayload(additionalData, title, body);
    }
}
