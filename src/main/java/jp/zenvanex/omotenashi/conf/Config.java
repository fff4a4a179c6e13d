package jp.zenvanex.omotenashi.conf;

/**
 * The SDK's settings.
 */
public interface Config {

	/** The value, or null when unset. */
	String get(String key);

	boolean isDebugMode();

	/**
	 * CommonQueryStringBuilder reads OMOTENASHI_SDK_VERSION and OMOTENASHI_SDK_EDITION through get
	 * for every URL.
	 */
	void set(String key, String value);
}
