/*
 * Persists an on/off switch for the SDK's API communication in the app's private SharedPreferences
 * file named after the package. isEnabled reads it with a default of true, so a fresh install is
 * enabled. setEnabled commits the flag synchronously, then passes the same value to
 * PushSdkAccessor and logs the change.
 */
package jp.zenvanex.omotenashi.id;

import android.content.Context;
import android.content.SharedPreferences;

import jp.zenvanex.omotenashi.common.PushSdkAccessor;
import jp.zenvanex.omotenashi.util.OmoteLog;

public class ApiRequestMode {
	
	private static final String KEY = "OMOTENASHI_API_REQUEST_ENABLED";
	
	private Context mContext;
	
	public ApiRequestMode(Context context) {
		mContext = context;
	}
	
	private SharedPreferences getPreference() {
		 return mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
	}
	
	public boolean isEnabled() {
		return getPreference().getBoolean(KEY, true);
	}
	
	public void setEnabled(boolean enabled) {
		SharedPreferences.Editor editor = getPreference().edit();
		editor.putBoolean(KEY, enabled);
		editor.commit();
		
		// PushSDKの連携を切り替える
		PushSdkAccessor.setPushSdkConnectionEnabled(enabled);
		
		OmoteLog.i("omote_sdk", String.format("Omotenashi 通信の設定を %s に切り替えました。", enabled ? "ON" : "OFF"));
	}
}
