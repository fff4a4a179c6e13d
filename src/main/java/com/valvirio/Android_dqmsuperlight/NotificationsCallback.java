/*
 * Receives push-notification events through the push SDK's callback interface and passes each
 * handled event on, unchanged, to a static method of OmotenashiCocos2dx. The class keeps no state
 * of its own.
 */
package com.valvirio.Android_dqmsuperlight;

import java.util.Date;

import jp.co.zenvanex.sdk.ICyPushNotificationsCallback;
import jp.zenvanex.omotenashi.cocos2dx.OmotenashiCocos2dx;

import org.json.JSONObject;

public class NotificationsCallback implements ICyPushNotificationsCallback {
    
	/**
	 * The combined uid-and-token string is passed through as one value and is not split here.
	 */
	@Override
	public void onSaveAccount(String uidAndToken) {
		OmotenashiCocos2dx.sendUidAndToken(uidAndToken);
	}
    
	@Override
	public void onLaunchFromPushNotification(String validPackage, String message, JSONObject extras) {
		OmotenashiCocos2dx.sendLaunchFromNotification(validPackage, message, extras);
	}

	// As in the Unity plugin, local launches do not go to OmotenashiCocos2dx.
	@Override
	public void onLaunchFromLocalNotification(String action, String notificationParam, Date fireTime, String userPayload) {
	}

	/**
	 * Passes the new enabled state on as a boolean.
	 */
	@Override
	public void onSetNotificationsEnabled(boolean enabled) {
		OmotenashiCocos2dx.sendIsEnablePush(enabled);
	}
}
