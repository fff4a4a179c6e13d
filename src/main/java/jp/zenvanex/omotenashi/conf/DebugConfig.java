/*
 * DefaultConfig variant whose get first looks in a static, thread-safe override map shared by
 * every instance, then falls back to the manifest-and-defaults lookup; tests fill the map with
 * setValue and empty it with resetAllValue.
 */
package jp.zenvanex.omotenashi.conf;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Debug用Config
 *
 *
 */
public class DebugConfig extends DefaultConfig{
	
	/** key: パラメータ名, value: 上書きスべきパラメータの値 */
	private static Map<String, String> debugValue = new ConcurrentHashMap<String, String>();
	
	public DebugConfig(Context context){
		super(context);
	}

	/**
	 * Manifestから各種変数を取り出します。Debug用のConfigのため、Debug用の値が優先して取得されます。<br>
	 * テストのためにセットされたdebugValueが優先的につかわれます。<br>
	 */
	@Override
	public String get(String key) {
		String value = debugValue.get(key);
		// ConcurrentHashMap cannot hold null values, so null here means no override for this key.
		if (value != null){
			return value;
		}
		return  super.get(key);
	}
	
	/** 開発・テスト用に、DebugConfigの設定値をリセットします。 */
	public static void resetAllValue(){
		debugValue.clear();
	}
	
	/** 開発・テスト用に、DebugConfigの設定値を上書きします。 */
	public static void setValue(String key, String value){
		debugValue.put(key, value);
	}

}
