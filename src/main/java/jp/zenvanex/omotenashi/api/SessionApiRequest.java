/*
 * Measures an app launch. sendSession, when the API mode is on, fills a per-request map with
 * device fields, the ANDROID_ID and the stored viewer id. It then starts the send through
 * doSendWaitConversion. buildRequest makes a POST to the session endpoint whose UTF-8 form body
 * holds the basic params plus the map entries.
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.zenvanex.omotenashi.common.CommonQueryStringBuilder;
import jp.zenvanex.omotenashi.id.ApiRequestMode;
import jp.zenvanex.omotenashi.id.AppViewerIdManager;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class SessionApiRequest extends AbstractApiRequest {
    private static final String ENDPOINT = "/Session";

    public SessionApiRequest(final Context context) {
        super(context);
    }

    /**
     * アプリ起動（セッションの作成）を計測する
     * @param context アプリケーションのコンテキスト
     */
    public static void sendSession(final Context context) {

        if (!new ApiRequestMode(context).isEnabled()) {
            OmoteLog.i("omote_sdk",
                "API 通信モードが停止されているため、起動計測を行いません。");
        } else {
            final SessionApiRequest request = new SessionApiRequest(context);
            // Each request gets its own map, so launches measured close together do not share
            // data.
            request.mRequestParams = new ConcurrentHashMap<>();

            request.mRequestParams.put("DEVICE_MODEL", Build.DEVICE);
            // Build.BRAND is sent under the CARRIER key, as in the install request.
            request.mRequestParams.put("CARRIER", Build.BRAND);
            request.mRequestParams.put("OS", "Android");
            request.mRequestParams.put("OS_VERSION", Build.VERSION.RELEASE);
            // A null ANDROID_ID is sent empty, as ConcurrentHashMap.put would throw on it.
            final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            request.mRequestParams.put("ANDROID_ID", androidId == null ? "" : androidId);

            // Read from the store that ConversionApiRequest.sendConversion writes the viewer id
            // into.
            final String appViewerId = AppViewerIdManager.getInstance(context).getAppViewerId();
            request.mRequestParams.put("APP_VIEWER_ID", appViewerId);

            request.doSendWaitConversion();
        }

    }

    @Override
    public void buildRequest() {
        try {
            request = new HttpPost(CommonQueryStringBuilder.buildFullURI(this.context, SERVER_URL, ENDPOINT));

            final List<NameValuePair> nameValuePair = buildBasicParams();
            // Fields follow the basic params in the map's iteration order.
            Iterator<String> i = mRequestParams.keySet().iterator();
            while (i.hasNext()) {
                String key = i.next();
                String value = mRequestParams.get(key);
                nameValuePair.add(new BasicNameValuePair(key, value));
            }

            ((HttpEntityEnclosingRequestBase)request).setEntity(
                new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
        } catch (Exception e) {
            // The error is only logged; the request may be left without a body.
            OmoteLog.e("omote_sdk", e.getMessage());
        }
    }

    /**
     * Filled by sendSession before the send starts; buildRequest reads it.
     */
    private Map<String, String> mRequestParams;

}
