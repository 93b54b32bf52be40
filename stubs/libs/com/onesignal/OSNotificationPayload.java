// Stand-in for OneSignal 3.x's OSNotificationPayload: the title, body and custom data of a push.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public final JSONObject additionalData;
    public final String title;
    public final String body;

    public OSNotificationPayload(JSONObject additionalData, String title, String body) {
        this.additionalData = additionalData;
        this.title = title;
        this.body = body;
    }
}
