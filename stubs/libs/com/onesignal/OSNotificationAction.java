// Stand-in for OneSignal 3.x's OSNotificationAction: how a push was opened.
package com.onesignal;

public class OSNotificationAction {

    public enum ActionType { Opened, ActionTaken }

    public ActionType type = ActionType.Opened;
}
