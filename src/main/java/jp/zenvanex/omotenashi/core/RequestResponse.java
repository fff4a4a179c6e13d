/*
 * Wraps one finished API call: the request header and body, the endpoint, the raw response text
 * and the response code. The constructor classifies the call once. The session endpoint gives
 * SESSION; the event endpoint is split by the EVENT_ID in the body, using PushNotificationApi's
 * IDs; any other endpoint gives UNDEFINED. The call counts as a success when the response JSON has
 * a Status field equal to "SUCCESS".
 */
package jp.zenvanex.omotenashi.core;

import json.JsonException;
import json.JsonObject;

public class RequestResponse {

    private static final String STATUS = "Status";
    private static final String SUCCESS = "SUCCESS";

    private final JsonObject _header;
    private final JsonObject _body;
    private final String _endpoint;
    private final String _response;
    private final int _responseCode;

    private boolean _isSuccess;
    private RequestType _requestType;

    public enum RequestType {
        SESSION,
        LAUNCH_FROM_PUSH,
        DEVICE_TOKEN_RECEIVED,
        IS_ENABLED_PUSH,
        EVENT,
        UNDEFINED
    }
    public RequestResponse(final JsonObject header, final JsonObject body, final String endpoint,
                           final String response, final int responseCode) {
        _header = header;
        _body = body;
        _endpoint = endpoint;
        _response = response;
        _responseCode = responseCode;
        // A JsonException from the EVENT_ID lookup or from the response parse is only logged.
        // _isSuccess then stays false, and if EVENT_ID was missing, _requestType stays null.
        try {
            switch (endpoint) {
                case SessionApiRequest.ENDPOINT:
                    _requestType = RequestType.SESSION;
                    break;
                case EventApiRequest.ENDPOINT:
                    // EVENT_ID is read as a string and parsed to an int before matching. For
                    // example, "10002" becomes DEVICE_TOKEN_RECEIVED, and any unlisted number
                    // becomes a plain EVENT.
                    switch (Integer.parseInt(body.getString("EVENT_ID"))) {
                        case PushNotificationApi.PUSH_NOTIFICATION_EVENT_ID:
                            _requestType = RequestType.LAUNCH_FROM_PUSH;
                            break;
                        case PushNotificationApi.SEND_UUID_DEVICE_TOKEN_EVENT_ID:
                            _requestType = RequestType.DEVICE_TOKEN_RECEIVED;
                            break;
                        case PushNotificationApi.IS_ENABLED_PUSH_EVENT_ID:
                            _requestType = RequestType.IS_ENABLED_PUSH;
                            break;
                        default:
                            _requestType = RequestType.EVENT;
                    }
                    break;
                default:
                    _requestType = RequestType.UNDEFINED;
            }
            // The comparison is exact and case-sensitive, so "success" in lower case counts as a
            // failure.
            _isSuccess = new JsonObject(response).getString(STATUS).equals(SUCCESS);
        } catch (JsonException e) {
            OmoteLog.printStackTrace(e);
        }


    }

    public JsonObject getBody() {
        return _body;
    }
    public String getEndpoint() {
        return _endpoint;
    }
    public JsonObject getHeader() {
        return _header;
    }
    public boolean getIsSuceess() { return _isSuccess; }
    public RequestType getRequestType() { return _requestType; }
    public String getResponse() {
        return _response;
    }
    public int getResponseCode() { return _responseCode; }
}
