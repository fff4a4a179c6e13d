/*
 * Stores an install ID and a status flag in the app's package-named SharedPreferences, under keys
 * with a _DEV suffix when the app is debuggable. read returns the locally stored ID. If there is
 * none, it searches installed packages signed with the same key, copies the first ID found into
 * local storage and returns it. delete clears the ID and status locally and in those same
 * packages. A static cache shared by all instances and subclasses holds the last ID read, and
 * write discards it so the next read reloads from storage.
 */
package jp.zenvanex.omotenashi.id;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

import jp.zenvanex.omotenashi.conf.ConfigManager;
import jp.zenvanex.omotenashi.util.OmoteLog;

/**
 * InstallIdとステータスをSharedPreferencesに保存・取得します。<br>
 * 自身に無い場合は他アプリのSharedPreferencesからの取得を試みます。<br>
 *
 */
@SuppressLint("WorldWriteableFiles")
public class SharedPreferencesInstallIdManager implements InstallIdManger {

	protected Context context;

	// キャッシュ
	protected static String _cachedId = null;

	public SharedPreferencesInstallIdManager(Context context){
		this.context = context;
	}

	private void deleteInstallId(SharedPreferences.Editor ed){
		// Clears by storing an empty string rather than removing the key, which readLocal and read
		// both treat as no ID; each put is committed at once.
		ed.putString(getInstallIdKey(), "").commit(); // デフォルト値
		ed.putBoolean(getStatusFlagKey(), false).commit(); // ステータスも終了
	}

	protected String getInstallIdKey(){
		return (ConfigManager.getDefaultConfig(context).isDebugMode()) ? "OMOTENASHI_INSTALL_ID_DEV" : "OMOTENASHI_INSTALL_ID";
	}

	/** statuFlagのキーを生成します。<br>
	 *
	 */
	private String getStatusFlagKey(){
		return (ConfigManager.getDefaultConfig(context).isDebugMode()) ? "OMOTENASHI_STATUS_FLG_DEV" : "OMOTENASHI_STATUS_FLG";
	}


	////////////////////////////////////////////////////////////
	// override
	////////////////////////////////////////////////////////////
	
	/**
	 * InstallIdを読み出します。
	 */
	@SuppressLint("WorldReadableFiles")
	protected String readLocal() {
		// A cached value skips storage, so an ID changed by another process is not seen until
		// write or deleteLocal clears the cache.
		if (_cachedId != null){
			return _cachedId;
		}
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String installId = sp.getString(getInstallIdKey(), "");
		// An empty string, both the default and the value deleteInstallId stores, counts as absent
		// and yields null.
		if (!(installId.equals(""))){
			_cachedId = installId;
			return(installId);
		}
		return null;
	}

	@SuppressLint("WorldReadableFiles")
	protected void deleteLocal(){
		SharedPreferences.Editor ed = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		deleteInstallId(ed);
		_cachedId = null;
	}

	@Override
	@SuppressLint("WorldReadableFiles")
	public void write(String installId){
		// Cleared rather than set, so the next readLocal reloads the committed value.
		_cachedId = null; // キャッシュ破棄
		SharedPreferences.Editor ed = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		ed.putString(getInstallIdKey(), installId);
		ed.commit();
	}

	@Override
	@SuppressLint("WorldReadableFiles")
	public void writeStatus(){
		SharedPreferences.Editor ed = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		// The status stays true until deleteInstallId stores false again.
		ed.putBoolean(getStatusFlagKey(), true);
		ed.commit();
	}

	@Override
	@SuppressLint("WorldReadableFiles")
	public boolean getStatus(){
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// Defaults to false when never written.
		return sp.getBoolean(getStatusFlagKey(), false);
	}

	@Override
	@SuppressLint("WorldReadableFiles")
	public String read(){
		String installId = readLocal();

		if ((installId != null) && (!(installId.equals("")))){
			return installId;
		}

		// 自分自身から取得に失敗したら、別アプリからの取得を試みる
		PackageManager pm = context.getPackageManager();
		// Scans every installed package, this one included, whose local ID was already found
		// empty.
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			// only apps signed with this app's key hand over their install id
			if (pm.checkSignatures(context.getPackageName(), packageInfo.packageName) != PackageManager.SIGNATURE_MATCH) {
				continue;
			}
			try {
				// Opens the other package's preferences file, named after that package, and looks
				// up the same debug-dependent key used locally.
				Context targetContext = context.createPackageContext(packageInfo.packageName, Context.CONTEXT_IGNORE_SECURITY);
				SharedPreferences sp = targetContext.getSharedPreferences(packageInfo.packageName, Context.MODE_PRIVATE);
				String installId2 = sp.getString(getInstallIdKey(), "");
				if (!installId2.equals("")){
					// Copies the found ID into this app's preferences and then caches it; write
					// clears the cache, so the assignment must come after it.
					write(installId2); // receive settings.
					_cachedId = installId2;
					// The first matching package in the order getInstalledApplications returns
					// wins.
					return installId2;
				}

			} catch (PackageManager.NameNotFoundException e) {
				// A package that cannot be resolved is logged and skipped, and the loop goes on.
				OmoteLog.e("SharedPref", e.getLocalizedMessage());
			}
		}
		// Null when neither local storage nor any same-signed package holds an ID.
		return null;
	}

	@Override
	@SuppressLint("WorldReadableFiles")
	public void delete() {
		// The local clear runs first and also resets the shared cache, so a later read cannot
		// return the old cached ID.
		deleteLocal();
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			// the same apps as read: those signed with this app's key
			if (pm.checkSignatures(context.getPackageName(), packageInfo.packageName) != PackageManager.SIGNATURE_MATCH) {
				continue;
			}
			try {
				Context targetContext = context.createPackageContext(packageInfo.packageName, Context.CONTEXT_IGNORE_SECURITY);
				SharedPreferences sp = targetContext.getSharedPreferences(packageInfo.packageName, Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = sp.edit();
				// Resets the ID and status in that package's preferences, committing each change.
				deleteInstallId(ed);
			} catch (PackageManager.NameNotFoundException e) {
				OmoteLog.e("SharedPref", e.getLocalizedMessage());
			}
		}
	}
}
