package json;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The core's JSON object: org.json's JSONObject, with the member names the core uses.
 */
public class JsonObject extends JSONObject {

    public JsonObject() {
    }

    public JsonObject(Map<String, ?> map) {
        super(map);
    }

    public JsonObject(String json) throws JsonException {
        super(parse(json));
    }

    /**
     * The top-level entries of the JSON text; a constructor cannot catch what super throws, so the
     * text is read here first.
     */
    static Map<String, Object> entries(JSONObject source) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> it = source.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, source.get(key));
        }
        return map;
    }

    private static Map<String, Object> parse(String json) throws JsonException {
        try {
            return entries(new JSONObject(json));
        } catch (JSONException e) {
            throw new JsonException(e.getMessage());
        }
    }

    public JsonObject put(String name, String value) throws JsonException {
        try {
            super.put(name, value);
            return this;
        } catch (JSONException e) {
            throw new JsonException(e.getMessage());
        }
    }

    public JsonObject putInt(String name, int value) throws JsonException {
        try {
            super.put(name, value);
            return this;
        } catch (JSONException e) {
            throw new JsonException(e.getMessage());
        }
    }

    public JsonObject putLong(String name, long value) throws JsonException {
        try {
            super.put(name, value);
            return this;
        } catch (JSONException e) {
            throw new JsonException(e.getMessage());
        }
    }

    @Override
    public String getString(String name) throws JsonException {
        try {
            return super.getString(name);
        } catch (JSONException e) {
            throw new JsonException(e.getMessage());
        }
    }

    public String toJsonString() {
        return toString();
    }
}
