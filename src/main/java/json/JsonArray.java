package json;

import org.json.JSONArray;

/**
 * The core's JSON array: org.json's JSONArray, with the member names the core uses.
 */
public class JsonArray extends JSONArray {

    /**
     * Returns this, so calls can be chained.
     */
    public JsonArray add(JsonObject value) {
        put(value);
        return this;
    }

    public String toJsonString() {
        return toString();
    }
}
