package jp.co.zenvanex.sdk;

import java.util.Date;

/**
 * Callbacks for launches from notifications and for account and enablement changes.
 */
public interface ICyPushNotificationsCallback {
    /**
     * fireTime is when the local notification was scheduled to fire.
     */
    void onLaunchFromLocalNotification(String action, String notificationParam, Date fireTime, String userPayload);
	void onLaunchFromPushNotification(String action, String notificationParam, org.json.JSONObject userPayload);
    void onSaveAccount(String playerId);
    void onSetNotificationsEnabled(boolean enabled);
}
