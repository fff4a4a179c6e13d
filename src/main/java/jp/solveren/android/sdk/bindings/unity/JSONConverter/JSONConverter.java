/*
 * Contract for turning one value of type T into an org.json JSONObject.
 */
package jp.solveren.android.sdk.bindings.unity.JSONConverter;

import org.json.JSONObject;

public interface JSONConverter<T> {
    public JSONObject encodeObject(T value);
}
