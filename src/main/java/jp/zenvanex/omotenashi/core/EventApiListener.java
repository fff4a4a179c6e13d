package jp.zenvanex.omotenashi.core;

/**
 * Gets whether an event request succeeded.
 */
public interface EventApiListener {
	void onRequestResult(boolean success);
}
