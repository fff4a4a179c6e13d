/*
 * Holds the SDK version and edition as constants; DefaultConfig copies them into its defaults
 * under OMOTENASHI_SDK_VERSION and OMOTENASHI_SDK_EDITION.
 */
package jp.zenvanex.omotenashi.conf;

public class SdkVersion {
	
	/** SDKエディション （通常は空文字自動設定） */
	private final static  String OMO_SDK_EDITION = "";
	
	/** SDKのバージョン */
	private final static  String OMO_SDK_VER = "2.4.2";
	
	public static String GetSdkVersion() {
		return OMO_SDK_VER;
	}
	
	public static String GetSdkEdition() {
		return OMO_SDK_EDITION;
	}
}
