package jp.zenvanex.omotenashi.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.zenvanex.omotenashi.util.Hash;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad entry from the server. HASH is the MD5 of URL and is computed once at construction.
 */
public class AdInfo {

  public final int ID;
  public final String URL;
  public final String HASH;
  public final String TYPE;
  public final int PRIORITY;

  public AdInfo(int id, String imageUrl, String type, int priority) {
    this.ID = id;
    this.URL = imageUrl;
    this.HASH = Hash.string2MD5(this.URL);
    this.TYPE = type;
    this.PRIORITY = priority;
  }

  /**
   * Returns null when any element fails to parse, so a single bad entry discards the whole array.
   */
  public static AdInfo[] buidFromJsonString(String contents, String type) {
    AdInfo[] adInfos = null;

    try {
      JSONArray jsonArray   = new JSONArray(contents);
      adInfos         = new AdInfo[jsonArray.length()];

      // formatter:off
      /*
      JSON Schema

       adInfo[]
        id:int
        image_url:String
        priority:int or null
      */
      // formatter:on
      for (int i = 0, length = jsonArray.length(); i < length; i++) {
        JSONObject jsonObject = (JSONObject) jsonArray.get(i);

        int id        = jsonObject.getInt("id");
        String url    = jsonObject.getString("image_url");
        // A priority that is null or missing (per the isNull check) becomes 1.
        int priority  = jsonObject.isNull("priority") ? 1 : jsonObject.getInt("priority");
        adInfos[i]    = new AdInfo(id, url, type, priority);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      adInfos = null;
    }
    return adInfos;
  }

  public String getHash() {
    return this.HASH;
  }

  /**
   * omotenashi からの画像ならtrue
   */
  public boolean isUrlOmotenashi() {
    // Accepts only http URLs of the form <host>adserver.example/ad/<path>/<one char>/<name>.<ext>,
    // the host part ending before any path, query or fragment. https URLs do not match.
    Pattern pattern = Pattern.compile("^http://([^/?#]*\\.?)adserver\\.example/ad/.+/./.+\\..+$");
    Matcher matcher = pattern.matcher(this.URL);
    return matcher.find();
  }

  @Override
  public String toString() {
    return String.format("ID = %d, URL = %s, HASH = %s, TYPE = %s, PRIORITY = %d", ID, URL, HASH, TYPE, PRIORITY);
  }

}
