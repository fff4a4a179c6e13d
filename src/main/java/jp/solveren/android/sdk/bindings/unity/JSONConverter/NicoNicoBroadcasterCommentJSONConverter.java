/*
 * Encodes a broadcaster comment as a JSON object with only number, text and vpos. Any
 * JSONException is logged and null is returned instead of a partial object.
 */
package jp.solveren.android.sdk.bindings.unity.JSONConverter;

import jp.solveren.android.sdk.NicoNicoBroadcasterComment;
import jp.solveren.android.sdk.infrastructure.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NicoNicoBroadcasterCommentJSONConverter implements JSONConverter<NicoNicoBroadcasterComment> {
    private static final String logTag = NicoNicoBroadcasterCommentJSONConverter.class.getSimpleName();
    
    @Override
    public JSONObject encodeObject(NicoNicoBroadcasterComment value) {
        // A null value is not handled here: the getters throw NullPointerException, which is not
        // caught.
        JSONObject json = null;
        try {
            json = new JSONObject();
            
            json.put("number", value.getNumber());
            json.put("text", value.getText());
            json.put("vpos", value.getVpos());
            
        } catch (JSONException e) {
            Logger.e(logTag, "Failed to serialize broadcaster comment : " + e.getLocalizedMessage());
            json = null;
        }
        
        return json;
    }
}
