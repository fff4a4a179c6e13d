/*
 * Immutable result of one HTTP exchange, created only through three factories. A success holds the
 * code and body, a status error holds the code and error body, and an exception result holds only
 * the exception. getStatus works out the outcome from which field is set. ApiTask.onPostExecute
 * relies on the matching field being non-null for each status.
 */
package jp.zenvanex.omotenashi.http;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponse {

    @Nullable
    private final Integer mResponseCode;
    @Nullable
    private final String mBody;
    @Nullable
    private final String mError;
    @Nullable
    private final Exception mException;

    private ApiResponse(@Nullable final Integer responseCode, @Nullable final String body,
                        @Nullable final String error, @Nullable final Exception exception) {
        super();
        mResponseCode = responseCode;
        mBody = body;
        mError = error;
        mException = exception;
    }

    public static ApiResponse createOnException(@NonNull final Exception e) {
        return new ApiResponse(null, null, null, e);
    }

    public static ApiResponse createOnStatusError(final int code, @NonNull final String body) {
        // The body goes into the error field and the success body stays null, which makes
        // getStatus report ERROR.
        return new ApiResponse(code, null, body, null);
    }

    public static ApiResponse createOnSuccess(final int code, @NonNull final String body) {
        return new ApiResponse(code, body, null, null);
    }

    @Nullable
    public String getBody() {
        return this.mBody;
    }

    @Nullable
    public String getErrorBody() {
        return this.mError;
    }

    @Nullable
    public Exception getException() {
        return this.mException;
    }

    public Status getStatus() {
        // The exception is checked first, then the error body, and SUCCESS is returned when
        // neither is set. For example, createOnSuccess(200, "") gives SUCCESS.
        // createOnStatusError(404, "") gives ERROR, because an empty error string is still
        // non-null.
        return this.mException != null ? Status.FATAL :
                this.mError != null ? Status.ERROR : Status.SUCCESS;
    }

    @Override
    public String toString() {
        String responseString = "[Invalid Response]";
        try {
            JSONObject json = new JSONObject();
            json.put("Status", this.getStatus());
            json.put("ResponseCode", this.mResponseCode);
            json.put("Body", this.mBody);
            json.put("Error", this.mError);
            json.put("Exception", this.mException);
            responseString = json.toString();
        } catch (JSONException e) {
            // Do nothing.
        }
        return responseString;
    }

    public enum Status {
        SUCCESS,
        ERROR,
        FATAL
    }
}
