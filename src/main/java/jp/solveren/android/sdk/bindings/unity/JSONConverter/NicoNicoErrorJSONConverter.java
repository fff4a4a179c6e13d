/*
 * Encodes an error as domain, code, description and an empty reason. If org.json throws, it
 * returns null.
 */
package jp.solveren.android.sdk.bindings.unity.JSONConverter;

import jp.solveren.android.sdk.NicoNicoError;
import jp.solveren.android.sdk.infrastructure.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NicoNicoErrorJSONConverter implements JSONConverter<NicoNicoError> {
    private static final String logTag = NicoNicoErrorJSONConverter.class.getSimpleName();
    
    @Override
    public JSONObject encodeObject(NicoNicoError value) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            
            // The domain goes out as its toString text.
            json.put("domain", value.getErrorCode().getDomain().toString());
            // The code is the enum ordinal, so reordering or inserting constants in the error-code
            // enum changes the numbers sent out.
            json.put("code", value.getErrorCode().ordinal());
            json.put("description", value.getErrorDetails());
            json.put("reason", "");
            
        } catch (JSONException e) {
            Logger.e(logTag, "Faild to serialize error : " + e.getLocalizedMessage());
            json = null;
        }
        
        return json;
    }
}
