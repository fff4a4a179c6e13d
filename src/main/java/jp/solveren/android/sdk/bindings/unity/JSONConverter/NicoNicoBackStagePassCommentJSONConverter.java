/*
 * Encodes a back-stage-pass comment as JSON with number, text, name, vpos and a color string. If
 * org.json throws while building, it returns null.
 */
package jp.solveren.android.sdk.bindings.unity.JSONConverter;

import jp.solveren.android.sdk.NicoNicoBackStagePassComment;
import jp.solveren.android.sdk.infrastructure.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NicoNicoBackStagePassCommentJSONConverter implements JSONConverter<NicoNicoBackStagePassComment> {
    private static final String logTag = NicoNicoBackStagePassCommentJSONConverter.class.getSimpleName();
    
    @Override
    public JSONObject encodeObject(NicoNicoBackStagePassComment value) {
        // value must be non-null: only JSONException is caught, so a null value throws from the
        // first getter.
        JSONObject json = null;
        try {
            json = new JSONObject();
            
            json.put("number", value.getNumber());
            json.put("text", value.getText());
            json.put("name", value.getName());
            json.put("vpos", value.getVpos());
            
            int color = value.getColor();
            // The ARGB int is split into bytes. A high alpha leaves the masked int negative, and
            // >> would keep it negative; >>> keeps alpha in 0..255. For example, 0x80FF0000 gives
            // #80FF0000.
            int alpha = (color &  0xFF000000) >>> 24;
            int red = (color &  0x00FF0000) >> 16;
            int green = (color & 0x0000FF00) >> 8;
            int blue = (color &  0x000000FF);
            String colorString = String.format("#%02X%02X%02X%02X", alpha, red, green, blue);
            json.put("color", colorString);
            
        } catch (JSONException e) {
            Logger.e(logTag, "Failed to serialize broadcaster comment : " + e.getLocalizedMessage());
            json = null;
        }
        
        return json;
    }
}
