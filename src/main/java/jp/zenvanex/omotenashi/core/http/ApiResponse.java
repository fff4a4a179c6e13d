/*
 * Immutable outcome of one HTTP request, built only through three factories, each of which fills
 * exactly one of body, error body or exception. getStatus derives the state from which field is
 * set, and ApiExecutor dispatches on that state.
 */
package jp.zenvanex.omotenashi.core.http;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

	public enum Status {
		SUCCESS,
		ERROR,
		FATAL
	}

	private static final int HTTP_STATUS_CODE_CONNECTION_ERROR = -1; // 接続エラー（FATAL） のときのあくまでOmoteSDKによるレスポンスコード

	private final int mResponseCode;
	private final String mBody;
	private final Exception mException;
    private final String mError;

	private ApiResponse(int code, String resultBody, String error, Exception e) {
        mResponseCode = code;
		mBody = resultBody;
        mError = error;
		mException = e;
	}

	public static ApiResponse createOnSuccess(int code, String resultBody) {
        return new ApiResponse(code, resultBody, null, null);
	}

    public static ApiResponse createOnStatusError(int code, String resultBody) {
        return new ApiResponse(code, null, resultBody, null);
    }

	public static ApiResponse createOnException(Exception e) {
        return new ApiResponse(HTTP_STATUS_CODE_CONNECTION_ERROR, null, null, e);
    }

	public String getBody() {
		return mBody;
	}

    public String getErrorBody() {
        return mError;
    }

	public Exception getException() {
		return mException;
	}

    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * The exception is checked first, then the error body. A response with neither counts as
     * SUCCESS even when its body is null, as with createOnSuccess(200, null).
     */
    public ApiResponse.Status getStatus() {
        if (mException != null) {
            return Status.FATAL;
        } else if (mError != null) {
            return Status.ERROR;
        }
        return Status.SUCCESS;
    }

	/**
	 * JSONObject.put removes a key whose value is null, so only the fields that are set appear in
	 * the output; a JSONException yields a placeholder.
	 */
	@Override
	public String toString() {
		try {
			JSONObject json = new JSONObject();
			json.put("Status", getStatus());
			json.put("ResponseCode", mResponseCode);
			json.put("Body", mBody);
			json.put("Error", mError);
			json.put("Exception", mException);

			return json.toString();
		} catch (JSONException e) {
			return "[Invalid Response]";
		}
	}


}
