/*
 * Reads a userId string from a fixed, separately named SharedPreferences file used by the push
 * SDK, returning null when the key is absent.
 */
package jp.zenvanex.omotenashi.id;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push SDK内で利用されているuserIdを読み取るクラス<br>
 */
public class OmoteFelloPushUserId {

	private Context _context;
	private final String _prefix = "com_lanvanex_konect_sdk_push";

	public OmoteFelloPushUserId(Context context){
		_context = context;
	}

	public String getUserId(){
		SharedPreferences prefs = _context.getSharedPreferences(_prefix, Context.MODE_PRIVATE);

		if (prefs.contains("userId")){
			return prefs.getString("userId", null);
		}
		return null;
	}

}
