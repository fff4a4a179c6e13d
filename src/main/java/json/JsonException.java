package json;

import org.json.JSONException;

/**
 * A JSON failure in the SDK's core.
 */
public class JsonException extends JSONException {
    public JsonException(String message) {
        super(message);
    }
}
