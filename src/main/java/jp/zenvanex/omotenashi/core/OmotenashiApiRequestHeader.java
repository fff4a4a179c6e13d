/*
 * Builds the fixed set of HTTP headers sent with each SDK API request. Values are read once, in
 * the constructor, from Config, the stored preference, Component and ApiUtil. The four
 * constructors differ only in event date, retry count and whether User-id is filled. The map is
 * exposed read-only, and the retry count and event date are read back from it.
 */
package jp.zenvanex.omotenashi.core;

import android.os.Build;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.zenvanex.omotenashi.core.http.ApiRequestHeader;

/**
 * HTTPリクエストに付与すべきヘッダ情報テーブルクラスです。
 */
class OmotenashiApiRequestHeader implements ApiRequestHeader {
	private static final String APP_ID_KEY = "App-id";
	private static final String APP_SALT_KEY = "App-salt";
	private static final String ENVIRONMENT_MODE_KEY = "Environment-mode";
	private static final String INSTALL_ID_KEY = "Install-id";
	private static final String APP_VERSION_KEY = "App-version";
	private static final String EVENT_DATE_KEY = "Event-date";
	private static final String SDK_VERSION_KEY = "Sdk-version";
	private static final String APP_VIEWER_ID_KEY = "App-viewer-id";
	private static final String OS_KEY = "Os";
	private static final String RETRY_COUNT_KEY = "Retry-count";
	private static final String SANDBOX_KEY = "Is-sandbox";
	private static final String FCM_VERSION_KEY = "Fcm-version";
	private static final String OS_VERSION_KEY = "Os-version";
	private static final String APP_UUID = "Unique-id";
	private static final String PERSISTENT_ID = "Persistent-id";
	private static final String DEVICE_ID = "Device-id";
	private static final String USER_ID = "User-id";

	/**
	 * Filled only during construction, so each instance is a snapshot taken when it was created.
	 */
	private final Map<String, String> mHeaders;

	/**
	 * Uses the current time and a retry count of 0.
	 */
	public OmotenashiApiRequestHeader(boolean needsUserId) {
		this(ApiUtil.now(), 0, needsUserId);
	}

	public OmotenashiApiRequestHeader() {
		this(ApiUtil.now(), 0, false);
	}

	/**
	 * @param eventDate イベント計測時刻
	 * @param retryCount リトライカウント
	 */
	public OmotenashiApiRequestHeader(String eventDate, int retryCount) {
		// Unlike the no-argument constructor, this form fills User-id when one is stored.
		this(eventDate, retryCount, true);
	}

	/**
	 * @param eventDate イベント計測時刻
	 * @param retryCount リトライカウント
	 */
	public OmotenashiApiRequestHeader(String eventDate, int retryCount, boolean needsUserId) {
		mHeaders = new HashMap<>();
		setCommonHeaders(eventDate, retryCount, needsUserId);
	}

	/**
	 * HTTPリクエストへ付与すべき共通ヘッダ情報を設定します。
	 */
	private void setCommonHeaders(String eventDate, int retryCount, boolean needsUserId) {
		Config config = Component.getInstance().getConfig();
		String appViewerId = Component.getInstance().getPreference().getAppViewerId();
		// An empty AppViewerId is only logged; the header is still sent with an empty value.
		if (appViewerId.length() == 0) {
			OmoteLog.e("AppViewer ID が空です。インストール計測が行われていない可能性があります。");
		}
		mHeaders.put(APP_ID_KEY, config.getAppId());
		mHeaders.put(APP_SALT_KEY, config.getAppSalt());
		mHeaders.put(ENVIRONMENT_MODE_KEY, config.getAppOption());
		mHeaders.put(INSTALL_ID_KEY, ApiUtil.STABLE_INSTALL_ID);
		mHeaders.put(APP_VERSION_KEY, ApiUtil.getAppVersion());
		mHeaders.put(EVENT_DATE_KEY, eventDate);
		mHeaders.put(SDK_VERSION_KEY, BuildConfig.VERSION_NAME);
		mHeaders.put(APP_VIEWER_ID_KEY, appViewerId);
		mHeaders.put(OS_KEY, "Android");
		mHeaders.put(RETRY_COUNT_KEY, String.valueOf(retryCount));
		mHeaders.put(FCM_VERSION_KEY, "20.2.4");
		mHeaders.put(OS_VERSION_KEY, String.valueOf(Build.VERSION.SDK_INT));
		mHeaders.put(APP_UUID, Component.getInstance().getPreference().getOmotenashiId());
		mHeaders.put(PERSISTENT_ID, Component.getInstance().getPersistentId());
		// Device-id is always present, as "" when no id is stored.
		String deviceId = Component.getInstance().getDeviceId();
		if (!TextUtils.isEmpty(deviceId)) {
			mHeaders.put(DEVICE_ID, deviceId);
		} else {
			mHeaders.put(DEVICE_ID, "");
		}
		String userId = Component.getInstance().getUserId();
		// User-id is always present; it is "" unless needsUserId is true and an id is stored.
		if (needsUserId && !TextUtils.isEmpty(userId)) {
			mHeaders.put(USER_ID, userId);
		} else {
			mHeaders.put(USER_ID, "");
		}
		// Uses the global sandbox preference, not any per-request sandbox flag, and adds the key
		// only when that preference is on.
		if (Omotenashi.isSandbox()) {
			mHeaders.put(SANDBOX_KEY, "1");
		}
	}

	@Override public Map<String, String> getParams() {
		// Callers get a read-only view and cannot change the headers.
		return Collections.unmodifiableMap(mHeaders);
	}

	@Override public int getRetryCount() {
		// The value was stored from an int, so parsing normally succeeds; 0 is the fallback if it
		// fails.
		String val = mHeaders.get(RETRY_COUNT_KEY);
		try {
			return Integer.parseInt(val);
		} catch (NumberFormatException e) {
			OmoteLog.e("Invalid Number: %s", val);
		}
		return 0;
	}

	@Override public String getEventDate() {
		return mHeaders.get(EVENT_DATE_KEY);
	}
}
