/*
 * Limits the install-ID manager to this app's own preferences: read and delete go straight to
 * readLocal and deleteLocal, skipping the search of other packages signed with the same key.
 */
package jp.zenvanex.omotenashi.id;

import android.content.Context;

/**
 * SharedPreferencesInstallIdManagerのConcrete。<br>
 * まったく同じ処理で、ローカルのSharedPreferencesを読むのみ。
 */
public class LocalPreferencesInstallIdManager extends SharedPreferencesInstallIdManager {

	public LocalPreferencesInstallIdManager(Context context) {
		super(context);
	}

	@Override
	public void delete(){
		deleteLocal();
	}

	@Override
	public String read() {
		return readLocal();
	}

}
