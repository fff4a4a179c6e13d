/*
 * Keeps one app viewer ID per process: a singleton reads and writes it in the app's package-named
 * SharedPreferences and holds a static in-memory copy. The preference key depends on whether the
 * app is debuggable, so debug and release builds keep separate IDs. getAppViewerId fills the cache
 * lazily from storage, setAppViewerId stores and then caches, and deleteAppViewrId clears both.
 */
package jp.zenvanex.omotenashi.id;

import android.content.Context;
import android.content.SharedPreferences;

import jp.zenvanex.omotenashi.conf.ConfigManager;
import jp.zenvanex.omotenashi.util.OmoteLog;

public class AppViewerIdManager {

	private static AppViewerIdManager _singleton = null;
	/**
	 * An empty string means not loaded; getAppViewerId keeps retrying the preference read while it
	 * stays empty.
	 */
	private static String _cachedId = "";

	private Context _context;

	private AppViewerIdManager(Context context){
		_context = context;
	}

	/**
	 * appViewerId 格納先のキーを取得します。<br>
	 * ProductionとDevelopmentのプリファレンスキーは分離されています。<br>
	 * @return String OMOTENASHI_APP_VIEWER_ID_DEV or OMOTENASHI_APP_VIEWER_ID
	 */
	private String _getKey(){
		return (ConfigManager.getDefaultConfig(_context).isDebugMode()) ? "OMOTENASHI_APP_VIEWER_ID_DEV" : "OMOTENASHI_APP_VIEWER_ID";
	}

	/**
	 * プリファレンスから AppViewerId を読み出します。
	 * @return Stringのid 読み出したもの
	 */
	private String _readPreference(){
		SharedPreferences sp = _context.getSharedPreferences(_context.getPackageName(), Context.MODE_PRIVATE);
		return sp.getString(_getKey(), "");
	}

	/**
	 * プリファレンスに AppViewerId を書き込みます。<br>
	 * @param appViewerId 新規に書き込む id
	 */
	private void _writePreference(String appViewerId){
		// Null or empty IDs are refused, so storage never holds a blank value under the key.
		if ((appViewerId == null) || (appViewerId.equals(""))){
			OmoteLog.e("omote_sdk", "AppViewerId が null または 空 なのでpreferenceに書き込みません！");
			return;
		}
		OmoteLog.v("omote_sdk", "Preference に appViewerId : " + appViewerId + " を書き込む。");
		SharedPreferences.Editor ed = _context.getSharedPreferences(_context.getPackageName(), Context.MODE_PRIVATE).edit();
		ed.putString(_getKey(), appViewerId);
		ed.commit();
	}

	////////////////////////////////////////////////////////////////////////////////////////
	// public
	////////////////////////////////////////////////////////////////////////////////////////

	public synchronized static AppViewerIdManager getInstance(Context context){
		// The first caller's Context is kept for the life of the process; contexts passed later
		// are ignored.
		if (_singleton == null){
			_singleton = new AppViewerIdManager(context);
		}
		return _singleton;
	}

	/**
	 * アプリのストレージ上に保存されたAppViewerIdを抹消します。<br>
	 */
	public void deleteAppViewrId(){
		OmoteLog.w("omote_sdk", "AppViewerId をおもてなし内の Preferences から削除します。");
		_cachedId = "";
		SharedPreferences.Editor ed = _context.getSharedPreferences(_context.getPackageName(), Context.MODE_PRIVATE).edit();
		ed.remove(_getKey());
		ed.commit();
	}


	/**
	 * キャッシュもしくはプリファレンスからAppViewerIdを取得します。<br>
	 * #setAppViewerId(String)でセットされたIDが返されます。<br>
	 */
	public String getAppViewerId(){
		// Only a null or empty cache triggers a read, so while no ID is stored, every call reads
		// preferences again.
		if ((_cachedId == null) || (_cachedId.equals(""))){
			_cachedId = _readPreference();
		}
		return _cachedId;
	}

	public synchronized void setAppViewerId(String appViewerId){
		_writePreference(appViewerId);
		// The cache takes the argument even when _writePreference skipped storing it; a null or
		// empty value then makes the next getAppViewerId reload from preferences.
		_cachedId = appViewerId;
	}

}
