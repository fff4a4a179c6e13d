package jp.zenvanex.omotenashi.core;

/**
 * Gets the request, response and outcome of each API call; set through setCallbackBlock.
 */
public interface CallbackBlock {
	void onRequestResult(RequestResponse response);
}
