/*
 * Wraps org.json's JSONObject so that failures surface as JsonDataException. Parsing, putting and
 * the strict getters catch JSONException and rethrow its message. The OrNull and OrDefault readers
 * return null or a fallback instead of throwing.
 */
package json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push SDK's JSON object: org.json's JSONObject, with the member names the push code uses.
 */
public class JsonData extends JSONObject {

    public JsonData() {
    }

    public JsonData(String json) throws JsonDataException {
        // Parsing sits in a static helper because the super call must come first, so a try/catch
        // cannot wrap it here.
        super(parse(json));
    }

    private static java.util.Map<String, Object> parse(String json) throws JsonDataException {
        try {
            // The text is parsed into a plain JSONObject, and the map JsonObject.entries returns
            // for it becomes this object's content.
            return JsonObject.entries(new JSONObject(json));
        } catch (JSONException e) {
            throw new JsonDataException(e.getMessage());
        }
    }

    public JsonData put(String name, JsonData value) throws JsonDataException {
        return putValue(name, value);
    }

    public JsonData putString(String name, String value) throws JsonDataException {
        return putValue(name, value);
    }

    public JsonData putInt(String name, int value) throws JsonDataException {
        return putValue(name, value);
    }

    public JsonData putLong(String name, long value) throws JsonDataException {
        return putValue(name, value);
    }

    private JsonData putValue(String name, Object value) throws JsonDataException {
        try {
            super.put(name, value);
            // Returns this so calls can be chained, as in putString("a", "x").putInt("b", 1).
            return this;
        } catch (JSONException e) {
            throw new JsonDataException(e.getMessage());
        }
    }

    @Override
    public String getString(String name) throws JsonDataException {
        try {
            // A missing name ends in JsonDataException carrying org.json's message. getInt and
            // getLong do the same for a missing name or a value they cannot read as a number.
            return super.getString(name);
        } catch (JSONException e) {
            throw new JsonDataException(e.getMessage());
        }
    }

    @Override
    public int getInt(String name) throws JsonDataException {
        try {
            return super.getInt(name);
        } catch (JSONException e) {
            throw new JsonDataException(e.getMessage());
        }
    }

    @Override
    public long getLong(String name) throws JsonDataException {
        try {
            return super.getLong(name);
        } catch (JSONException e) {
            throw new JsonDataException(e.getMessage());
        }
    }

    /**
     * The object under name, or null; objects read from JSON text come back as JsonData too.
     */
    public JsonData getObjectOrNull(String name) {
        Object value = opt(name);
        if (value instanceof JsonData) {
            return (JsonData) value;
        }
        if (value instanceof JSONObject) {
            try {
                // A nested plain JSONObject is rebuilt from its text so the caller gets a
                // JsonData. If that parse fails, the result is null rather than an exception.
                return new JsonData(value.toString());
            } catch (JsonDataException e) {
                return null;
            }
        }
        // A missing name, JSON null and any value that is not an object all give null.
        return null;
    }

    public String getStringOrDefault(String name, String defaultValue) {
        // Falls back to defaultValue when the name is missing.
        return optString(name, defaultValue);
    }

    public String getStringOrNull(String name) {
        return optString(name, null);
    }
}
