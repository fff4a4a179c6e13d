/*
 * Chooses which Config implementation callers receive: a process-wide static flag, false by
 * default, makes getDefaultConfig build a DebugConfig instead of a DefaultConfig. Each call
 * constructs a new instance, so changing the flag affects every later call.
 */
package jp.zenvanex.omotenashi.conf;

import android.content.Context;

public class ConfigManager {
	
	/** ConfigManagerの対象がDebugConfigであればtrueとなる。 */
	private static boolean isModeDebug = false;
	
	/**
	 * 開発者はgetDefaultConfigのみを用いて処理を実行してください。<br>
	 * 
	 * プロダクションリリース時に、DebugConfigとならないように、デフォルトのEnvをProductionにします。
	 * @param context
	 * @return Config デフォルトのConfig DebugConfigもしくはDefaultConfigが返されます。
	 */
	public static Config getDefaultConfig(final Context context){
		return !ConfigManager.isModeDebug ? new DefaultConfig(context) : new DebugConfig(context);
	}

	/**
	 * デバッグフラグを設定します。（デフォルトはfalse）<br>
	 * getDefaultConfigを通じて取得されるConfigオブジェクトがDebugConfigインスタンスとなります。<br>
	 * 
	 * @param isModeDebug
	 */
	public static void setModeDebug(boolean isModeDebug) {
		ConfigManager.isModeDebug = isModeDebug;
	}

}
