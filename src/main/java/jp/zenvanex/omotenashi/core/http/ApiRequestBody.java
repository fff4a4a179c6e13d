package jp.zenvanex.omotenashi.core.http;

import json.JsonObject;

/**
 * The body of one request. getBytes() is what gets sent, and getJSONObject() is used only for
 * logging and the debug callback.
 */
public interface ApiRequestBody {

	/**
	 * エンコードされた文字列を返す
	 * @return エンコードされた文字列
	 */
	String getEncodedString();

	/**
	 * Bodyのバイト列を返す
	 * @return Bodyのバイト列
	 */
	byte[] getBytes();

	/**
	 * RequestBodyの情報をJSONObjectに変換して返す
	 * @return RequestBodyの情報を含んだJSONObject
	 */
	JsonObject getJSONObject();

}
