/*
 * Encodes program statistics as watch_count, comment_count and timeshift_reservation_count, and
 * NicoNicoProgramJSONConverter nests the result under statistics. On JSONException it logs and
 * returns null. A null value throws from the first getter.
 */
package jp.solveren.android.sdk.bindings.unity.JSONConverter;

import jp.solveren.android.sdk.NicoNicoProgramStatistics;
import jp.solveren.android.sdk.infrastructure.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NicoNicoProgramStatisticsJSONConverter implements JSONConverter<NicoNicoProgramStatistics> {
    private static final String logTag = NicoNicoProgramStatisticsJSONConverter.class.getSimpleName();
    
    @Override
    public JSONObject encodeObject(NicoNicoProgramStatistics value) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            
            // Counts are put as returned, with no range checks.
            json.put("watch_count", value.getWatchCount());
            json.put("comment_count", value.getCommentCount());
            json.put("timeshift_reservation_count", value.getTimeshiftReservationCount());
            
        } catch (JSONException e) {
            Logger.e(logTag, "Faild to serialize program statistics : " + e.getLocalizedMessage());
            json = null;
        }
        
        return json;
    }
}
