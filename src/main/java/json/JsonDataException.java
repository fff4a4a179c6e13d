package json;

import org.json.JSONException;

/**
 * A JSON failure in the push data.
 */
public class JsonDataException extends JSONException {
    public JsonDataException(String message) {
        super(message);
    }
}
