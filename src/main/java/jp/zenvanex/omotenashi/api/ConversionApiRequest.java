/*
 * Sends the install measurement until one succeeds. sendConversion checks the API mode and stores
 * the viewer id. If the stored status is not yet set, it also fills the static map with device
 * fields and starts a request. buildRequest, an override called through the base class, turns that
 * map plus the basic params into a UTF-8 form body. It also adds APP_VIEWER_ID to the query
 * string, then swaps in an empty map. onRequestSuccess reads INSTALL_ID from the JSON reply, then
 * writes the id and the done status, so later sendConversion calls skip the send.
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.zenvanex.omotenashi.common.CommonQueryStringBuilder;
import jp.zenvanex.omotenashi.conf.ConfigManager;
import jp.zenvanex.omotenashi.id.ApiRequestMode;
import jp.zenvanex.omotenashi.id.AppViewerIdManager;
import jp.zenvanex.omotenashi.id.InstallIdManger;
import jp.zenvanex.omotenashi.id.SharedPreferencesInstallIdManager;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversionApiRequest extends AbstractApiRequest {
    private static final String ENDPOINT = "/Install";
    /**
     * Install id store backed by shared preferences; onRequestSuccess writes both the returned id
     * and the status flag through it.
     */
    private InstallIdManger iim;
    private String appViewerId;
    /**
     * Static, not per request: sendConversion assigns a fresh map just before each send, and
     * buildRequest reads it and then replaces it with an empty one.
     */
    static Map<String, String> map;

    private ConversionApiRequest(Context context) {
        super(context);
        this.iim = new SharedPreferencesInstallIdManager(context);
        // Set false for install requests only; the other request classes here leave the base class
        // value as it is.
        retryFlg = false;
    }

    /**
     * インストールを送信する
     *
     * @param context
     * @param appViewerId
     */
    public static void sendConversion(Context context, String appViewerId) {
        // With the API mode off, nothing is stored or sent and the version line below is not
        // logged either.
        if (!new ApiRequestMode(context).isEnabled()) {
            OmoteLog.i("omote_sdk",
                "API 通信モードが停止されているため、インストール計測を行いません。");
        } else {
            // Stored before the status check, so the viewer id is updated on every enabled call,
            // even after the install was already measured.
            AppViewerIdManager.getInstance(context).setAppViewerId(appViewerId);
            // すでにインストールの計測をしている場合は何もしない
            InstallIdManger iim = new SharedPreferencesInstallIdManager(context);
            // The status is only set by onRequestSuccess, so until a reply with INSTALL_ID
            // arrives, every call builds and sends a new request.
            if (!iim.getStatus()) {
                map = new ConcurrentHashMap<String, String>();

                // data値の設定
                map.put("DEVICE_MODEL", Build.DEVICE);
                // Build.BRAND is what goes out under the CARRIER key.
                map.put("CARRIER", Build.BRAND);
                map.put("OS", "Android");
                map.put("OS_VERSION", Build.VERSION.RELEASE);
                // Settings.Secure.getString can return null; it is sent empty, as ConcurrentHashMap
                // rejects null values.
                final String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
                map.put("ANDROID_ID", androidId == null ? "" : androidId);
                map.put("APP_VIEWER_ID", appViewerId == null ? "" : appViewerId);

                ConversionApiRequest request = new ConversionApiRequest(context);
                // A null viewer id becomes an empty string both here, for the query string, and in
                // the body map above.
                request.appViewerId = appViewerId == null ? "" : appViewerId;
                request.doSend();
            }
            // Logged on every enabled call, whether or not a request was sent.
            OmoteLog.i("omote_sdk", "Omotenashi SDK version ："
                + ConfigManager.getDefaultConfig(context).get("OMOTENASHI_SDK_VERSION"));
        }

    }

    @Override
    public void buildRequest() {
        try {
            List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
            // The viewer id travels twice: in the query string here and as APP_VIEWER_ID in the
            // form body.
            queryParams.add(new BasicNameValuePair("APP_VIEWER_ID", this.appViewerId));
            request = new HttpPost(CommonQueryStringBuilder.buildFullURI(this.context, SERVER_URL,
                ENDPOINT, queryParams));

            //bodyにdataを付加
            List<NameValuePair> nameValuePair = buildBasicParams();
            // Fields follow the basic params in the map's iteration order, which is not the order
            // they were put.
            Iterator<String> i = map.keySet().iterator();
            while (i.hasNext()) {
                String key = i.next();
                String value = map.get(key);
                nameValuePair.add(new BasicNameValuePair(key, value));
            }

            ((HttpEntityEnclosingRequestBase)request).setEntity(
                new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
            // Skipped if anything above throws, in which case the catch runs and the map keeps its
            // entries.
            map = new ConcurrentHashMap<String, String>();

        } catch (Exception e) {
            OmoteLog.e("omote_sdk", e.getMessage());
        }
    }

    @Override
    public void onRequestSuccess(String response) {
        OmoteLog.i("omote_sdk", response);
        try {
            JSONObject json = new JSONObject(response);
            // If INSTALL_ID is missing, getString throws, so neither id nor status is written and
            // the next sendConversion sends again.
            String installId = json.getString("INSTALL_ID");
            this.iim.write(installId);
            this.iim.writeStatus();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
