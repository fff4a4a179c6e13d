/*
 * Resolves configuration strings for the SDK: get looks in the app manifest's meta-data and,
 * failing that, in a static table of built-in defaults such as HTTP timeouts and the SDK version.
 * The ApplicationInfo and every meta-data value found are cached in static fields, so all
 * instances share them and the package manager is queried once per process. isDebugMode reports
 * whether the app package is built debuggable, which other classes use to pick separate preference
 * keys.
 */
package jp.zenvanex.omotenashi.conf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.zenvanex.omotenashi.util.OmoteLog;

public class DefaultConfig implements Config{
	
	/** Manifestから取得された値を格納するmemcache */
	private static Map<String, String> cachedPair = new ConcurrentHashMap<String, String>();
	
	/**
	 * Loaded lazily on the first getFromManifest call and then reused by every instance.
	 */
	private static ApplicationInfo cachedInfo = null;
	
	private Context context;
	
	/** Manifestに値が無い場合に使われるデフォルト値 */
	public static final Map<String, String> defaultValues = new ConcurrentHashMap<String, String>() {
		private static final long serialVersionUID = 6137533681099709619L;

		{
			put("HTTP_CONNECTION_TIMEOUT", "5000");
			put("HTTP_SO_TIMEOUT", "1000");
			put("OMOTENASHI_SDK_VERSION", SdkVersion.GetSdkVersion());
			put("OMOTENASHI_SDK_EDITION", SdkVersion.GetSdkEdition());
		}
	};
	
	public DefaultConfig(Context context){
		this.context = context;
	}

	/**
	 * Manifestから各種変数を取り出します。<br>
	 * @param key
	 * @return
	 */
	private String getFromManifest(String key){
		try {
			if (DefaultConfig.cachedInfo == null){
				DefaultConfig.cachedInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			}
		} catch (PackageManager.NameNotFoundException e) {
			OmoteLog.e("omote_sdk", e.getMessage());
		}
		String value = null;
		// A cached hit returns before metaData is read; only non-null values are cached, so a key
		// absent from the manifest is looked up in metaData again on every call.
		if (DefaultConfig.cachedPair != null){
			value = DefaultConfig.cachedPair.get(key);
			if (value != null){
				return value;
			}	
		}
		value = DefaultConfig.cachedInfo.metaData == null ? null : DefaultConfig.cachedInfo.metaData.getString(key);
		if (value != null){
			OmoteLog.d("omote_sdk", "getFromManifest(" + key + ") -> " + value );
			DefaultConfig.cachedPair.put(key, value);
		}
		return value;
	}

	/**
	 * Manifestから各種変数を取り出します。Defaultではメモリにキャッシュされる前提です。
	 */
	@Override
	public String get(String key) {
		String value = getFromManifest(key);
		if (value == null){
			// Example: with no HTTP_SO_TIMEOUT meta-data entry, get("HTTP_SO_TIMEOUT") returns
			// "1000" from defaultValues; a meta-data entry with that key would win instead.
			value = DefaultConfig.defaultValues.get(key);
		}
		return value;
	}

	@Override
	public boolean isDebugMode() {
		final PackageManager pm = context.getPackageManager();
		ApplicationInfo ai = null;
		try {
			ai = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("omote_sdk", "sDebugFlg can’t get application infomation");
		}
		// Masks FLAG_DEBUGGABLE out of the flags, so this is true only for a debuggable build.
		return (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
	}
	
	@Override
	public void set(String key, String value){
		// Writes into the static defaults table, so the value is seen by every Config, and a
		// manifest meta-data entry with the same key still takes precedence.
		DefaultConfig.defaultValues.put(key, value);
	}

}
