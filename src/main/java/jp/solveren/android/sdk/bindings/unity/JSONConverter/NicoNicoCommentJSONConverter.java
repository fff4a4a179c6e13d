/*
 * Encodes a comment as number, text, the ARGB color as an #AARRGGBB hex string, the position and
 * size enums as small integer codes, vpos and is_mine. A JSONException anywhere yields null.
 */
package jp.solveren.android.sdk.bindings.unity.JSONConverter;

import jp.solveren.android.sdk.NicoNicoComment;
import jp.solveren.android.sdk.infrastructure.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NicoNicoCommentJSONConverter implements JSONConverter<NicoNicoComment> {
    private static final String logTag = NicoNicoCommentJSONConverter.class.getSimpleName();
    
    @Override
    public JSONObject encodeObject(NicoNicoComment value) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            
            json.put("number", value.getNumber());
            json.put("text", value.getText());
            
            int color = value.getColor();
            // The unsigned shift keeps alpha non-negative. For example, 0xFF00FF00 gives
            // #FF00FF00, where >> would give an alpha of -1.
            int alpha = (color &  0xFF000000) >>> 24;
            int red = (color &  0x00FF0000) >> 16;
            int green = (color & 0x0000FF00) >> 8;
            int blue = (color &  0x000000FF);
            String colorString = String.format("#%02X%02X%02X%02X", alpha, red, green, blue);
            json.put("color", colorString);
            
            int position = 0;
            int size = 0;
            // Top maps to 1, Bottom to 2 and any other position to 0, so the receiver must decode
            // the same codes.
            switch (value.getPosition()) {
            case Top:
                position = 1;
                break;
            case Bottom:
                position = 2;
                break;
            default:
                position = 0;
                break;
            }
            json.put("position", position);

            // Big maps to 1, Small to 2 and any other size to 0.
            switch (value.getSize()) {
            case Big:
                size = 1;
                break;
            case Small:
                size = 2;
                break;
            default:
                size = 0;
                break;
            }
            json.put("size", size);
            json.put("vpos", value.getVpos());
            json.put("is_mine", value.isMine());
            
        } catch (JSONException e) {
            Logger.e(logTag, "Faild to serialize comment : " + e.getLocalizedMessage());
            json = null;
        }
        
        return json;
    }
}
