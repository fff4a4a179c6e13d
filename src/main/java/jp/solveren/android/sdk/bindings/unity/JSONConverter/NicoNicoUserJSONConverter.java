/*
 * Encodes a user as JSON with every key always present. A null user, or any null string field,
 * becomes an empty string, and premium defaults to false. NicoNicoProgramJSONConverter uses it for
 * the program's user.
 */
package jp.solveren.android.sdk.bindings.unity.JSONConverter;

import jp.solveren.android.sdk.NicoNicoUser;
import jp.solveren.android.sdk.infrastructure.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NicoNicoUserJSONConverter implements JSONConverter<NicoNicoUser> {
    private static final String logTag = NicoNicoUserJSONConverter.class.getSimpleName();

    @Override
    public JSONObject encodeObject(NicoNicoUser value) {
        JSONObject json = null;
        try {
            String userId = null;
            String nickName = null;
            String thumbnailURL = null;
            String thumbnailSmallURL = null;
            boolean premium = false;

            // When value is null the defaults above stand, so user_id, nickname and both URLs are
            // "" and premium is false.
            if (value != null) {
                userId = value.getUserId();
                nickName = value.getNickName();
                thumbnailURL = value.getThumbnailURL();
                thumbnailSmallURL = value.getThumbnailSmallURL();
                premium = value.isPremium();
            }

            json = new JSONObject();
            // Blank strings are used rather than nulls, since put with a null value would drop the
            // key.
            json.put("user_id", (userId == null) ? "" : userId);
            json.put("nickname", (nickName == null) ? "" : nickName);
            json.put("thumbnail_url", (thumbnailURL == null) ? "" : thumbnailURL);
            json.put("thumbnail_small_url", (thumbnailSmallURL == null) ? "" : thumbnailSmallURL);
            json.put("premium", premium);

        } catch (JSONException e) {
            Logger.e(logTag, "Faild to serialize user : " + e.getLocalizedMessage());
            json = null;
        }

        return json;
    }
}
