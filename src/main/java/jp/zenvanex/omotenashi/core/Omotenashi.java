/*
 * Static public entry point of the SDK. setUp must run first; most other calls throw
 * IllegalStateException until Component is initialized. Settings calls read or write the shared
 * preference held by Component. Send calls forward to PushNotificationApi or SessionApiRequest.
 * sendConversion stores the attribution token as the AppViewerId that waiting API tasks poll for.
 */
package jp.zenvanex.omotenashi.core;

import android.content.Context;
import android.text.TextUtils;

import json.JsonObject;

public final class Omotenashi {
	private Omotenashi() {
		// no-op
	}

	/**
	 * Synchronized with tearDown so that an initialization check and the change it guards cannot
	 * interleave.
	 */
	public static synchronized void setUp(Context context) {
		OmoteLog.i("Omotenashi SDK version: %s", BuildConfig.VERSION_NAME);

		// A repeated setUp is ignored after logging, so the first Context passed in stays in use.
		if (Component.isInitialized()) {
			OmoteLog.e("Omotenashi SDK は既に初期化済みです。");
			return;
		}
		Component.setUp(context);
	}

	public static synchronized void tearDown() {
		if (!Component.isInitialized()) {
			throw new IllegalStateException("setUp が呼ばれていません。");
		}
		Component.tearDown();
	}

	/**
	 * Unlike most setters here, this silently does nothing before setUp instead of throwing.
	 */
	public static void setCallbackBlock(CallbackBlock callbackBlock) {
		if (Component.isInitialized()) {
			Component.getInstance().setCallbackBlock(callbackBlock);
		}
	}

	public static void setRequestEnabled(boolean enabled) {
		if (!Component.isInitialized()) {
			throw new IllegalStateException("setUp が呼ばれていません。");
		}
		Component.getInstance().getPreference().setRequestEnabled(enabled);
	}

	public static boolean isRequestEnabled() {
		if (!Component.isInitialized()) {
			throw new IllegalStateException("setUp が呼ばれていません。");
		}
		return Component.getInstance().getPreference().isRequestEnabled();
	}

	public static void setDebugLogEnabled(boolean enabled) {
		OmoteLog.setDebugLogEnabled(enabled);
	}

	public static void deleteDeviceId() {
		// Clears the stored device id by setting it to null.
		Component.getInstance().getPreference().setDeviceId(null);
	}

	public static void deleteUserId() {
		Component.getInstance().getPreference().setUserId(null);
	}

	public static void setSandbox(boolean isSandbox) {
		Component.getInstance().getPreference().setSandbox(isSandbox);
	}

	public static boolean isSandbox() {
		return Component.getInstance().getPreference().isSandbox();
	}

	public static void deleteAppViewerId() {
		if (!Component.isInitialized()) {
			throw new IllegalStateException("setUp が呼ばれていません。");
		}
		Component.getInstance().getPreference().deleteAppViewerId();
	}

	public static String getAppViewerId() {
		if (!Component.isInitialized()) {
			throw new IllegalStateException("setUp が呼ばれていません。");
		}
		return Component.getInstance().getPreference().getAppViewerId();
	}

	public static String getSdkVersion() {
		return BuildConfig.VERSION_NAME;
	}

	public static String getServerUrl() {
		if (!Component.isInitialized()) {
			throw new IllegalStateException("setUp が呼ばれていません。");
		}
		return Component.getInstance().getConfig().getServerUrlString();
	}

	public static void sendLaunchFromNotification(String notificationId, String messageText,
			boolean isSandbox, JsonObject omotenashiPayload) {
		if (!Component.isInitialized()) {
			throw new IllegalStateException("setUp が呼ばれていません。");
		}
		PushNotificationApi.sendLaunchFromNotification(notificationId, messageText,
				isSandbox, omotenashiPayload);
	}

	public static void sendSession(String omoteToken, String panelId) {
		if (!Component.isInitialized()) {
			throw new IllegalStateException("setUp が呼ばれていません。");
		}
		SessionApiRequest.sendSession(omoteToken, panelId);
	}

	/**
	 * Records the install attribution token; it does not itself send a request.
	 */
	public static void sendConversion(String attributionToken) {
		if (!Component.isInitialized()) {
			throw new IllegalStateException("setUp が呼ばれていません。");
		}

		if (!Component.getInstance().getPreference().isRequestEnabled()) {
			// リクエスト停止時はAPI通信を行わない
			OmoteLog.i("API 通信モードが停止されているため、インストール計測を行いません。");
			return;
		}

		// Once this AppViewerId is non-empty, OmotenashiApiWaitTask instances blocked in
		// waitForIds can proceed.
		Component.getInstance().getPreference().setAppViewerId(attributionToken);
	}

	/**
	 * Reports problems through the log instead of throwing, unlike the other send methods.
	 */
	public static void sendUidAndToken(String uid, String token, boolean isSandbox,
			EventApiListener listener) {
		String errorMessage;
		if (!Component.isInitialized()) {
			errorMessage = "setUp が呼ばれていません。sendUidAndToken 呼び出しを中止しました。";
		} else if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
			errorMessage = "国もしくはトークンが空です。キャンセルしました。";
		} else {
			PushNotificationApi.sendUidAndToken(uid, token, isSandbox, listener);
			return;
		}
		OmoteLog.e(errorMessage);
	}

	public static void sendIsEnablePush(boolean enablePush, boolean isSandbox,
			EventApiListener listener) {
		if (!Component.isInitialized()) {
			throw new IllegalStateException("setUp が呼ばれていません。");
		}
		PushNotificationApi.sendIsEnablePush(enablePush, isSandbox, listener);
	}

}
