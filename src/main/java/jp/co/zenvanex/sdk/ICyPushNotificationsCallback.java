/*
 * Receives launches from local or push notifications with their payload, a saved registration id
 * and changes to whether notifications are enabled.
 */
package jp.co.zenvanex.sdk;

import java.util.Date;

public interface ICyPushNotificationsCallback {
    void onLaunchFromLocalNotification(String id, String label, Date fireTime, String message);
	void onLaunchFromPushNotification(String id, String message, org.json.JSONObject extra);
    void onSaveAccount(String registrationId);
    void onSetNotificationsEnabled(boolean enabled);
}
