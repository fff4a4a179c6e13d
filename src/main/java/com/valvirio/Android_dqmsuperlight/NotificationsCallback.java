package com.valvirio.Android_dqmsuperlight;

import com.lanvanex.konect.sdk.IKonectNotificationsCallback;

import jp.zenvanex.omotenashi.cocos2dx.OmotenashiCocos2dx;

import org.json.JSONObject;

/**
 * Forwards each SDK notification event unchanged to OmotenashiCocos2dx; this class adds no
 * filtering or handling of its own.
 */
public class NotificationsCallback implements IKonectNotificationsCallback {
    
	@Override
	public void onSaveAccount(String uidAndToken) {
		OmotenashiCocos2dx.sendUidAndToken(uidAndToken);
	}
    
	@Override
	public void onLaunchFromNotification(String validPackage, String message, JSONObject extras) {
		OmotenashiCocos2dx.sendLaunchFromNotification(validPackage, message, extras);
	}
}
