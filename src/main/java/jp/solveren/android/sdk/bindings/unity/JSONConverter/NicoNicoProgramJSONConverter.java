/*
 * Encodes a publish program as one JSON tree. The tree holds scalar fields, a nested statistics
 * object from NicoNicoProgramStatisticsJSONConverter, an inline community object, begin and end
 * times in milliseconds, a tag array and a nested user object from NicoNicoUserJSONConverter. A
 * JSONException from any put discards the whole tree and returns null.
 */
package jp.solveren.android.sdk.bindings.unity.JSONConverter;

import java.util.List;

import jp.solveren.android.sdk.NicoNicoPublishProgram;
import jp.solveren.android.sdk.infrastructure.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NicoNicoProgramJSONConverter implements JSONConverter<NicoNicoPublishProgram> {
    private static final String logTag = NicoNicoProgramJSONConverter.class.getSimpleName();
    
    @Override
    public JSONObject encodeObject(NicoNicoPublishProgram value) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            
            json.put("program_id", value.getProgramId());
            json.put("title", value.getTitle());
            json.put("program_description", value.getProgramDescription());
            json.put("thumbnail_url", value.getThumbnailURL());
            
            NicoNicoProgramStatisticsJSONConverter statisticsConverter = new NicoNicoProgramStatisticsJSONConverter();
            // If the statistics converter returns null, org.json's put with a null value removes
            // the key, so statistics is then absent rather than null.
            json.put("statistics", statisticsConverter.encodeObject(value.getStatistics()));
            
            JSONObject community = new JSONObject();
            community.put("community_id", value.getCommunity().getCommunityId());
            community.put("name", value.getCommunity().getName());
            community.put("thumbnail_url", value.getCommunity().getThumbnailURL());
            json.put("community", community);
            
            // Dates go out as epoch milliseconds taken from getTimeInMillis.
            json.put("begin_date", value.getBeginDate().getTimeInMillis());
            json.put("end_date", value.getEndDate().getTimeInMillis());
            
            json.put("remaining_time", value.getRemainingTime());
            
            value.getPermittedAudience().ordinal();
            json.put("permitted_audience", 0);
            
            json.put("is_timeshift_enabled", value.isTimeshiftEnabled());

            JSONArray tags = new JSONArray();
            List<String> tagsList = value.getTags();
            // A null tag list still yields an empty tags array, so the key is always present.
            if (tagsList != null) {
                for (String tag : tagsList) {
                    tags.put(tag);
                }
            }
            json.put("tags", tags);
            
            json.put("is_kaodashi", value.isKaodashi());
            
            NicoNicoUserJSONConverter userConverter = new NicoNicoUserJSONConverter();
            // A null user is accepted here: the user converter fills in blank strings and premium
            // false.
            json.put("user", userConverter.encodeObject(value.getUser()));
            
        } catch (JSONException e) {
            Logger.e(logTag, "Faild to serialize program : " + e.getLocalizedMessage());
            json = null;
        }
        
        return json;
    }
}
