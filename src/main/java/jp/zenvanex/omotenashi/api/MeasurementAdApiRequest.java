/*
 * Reports an ad tap and opens the link that the server returns. sendMeasurementAd posts the ad id
 * with the basic params to the ad endpoint. isSync answers true to the base class.
 * onRequestSuccess reads "redirect" from the JSON reply and starts an ACTION_VIEW intent for it on
 * the stored context. Unlike the other request classes here, this one does not check
 * ApiRequestMode before sending.
 */
package jp.zenvanex.omotenashi.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.zenvanex.omotenashi.common.CommonQueryStringBuilder;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasurementAdApiRequest extends AbstractApiRequest {
    private static final String ENDPOINT = "/MeasurementAd";
    private int adId;

    public MeasurementAdApiRequest(final Context context) {
        super(context);
    }

    /**
     * Takes an Activity as the context, which onRequestSuccess later uses to start the view
     * intent.
     */
    public static void sendMeasurementAd(final Activity activity, final int adId) {
        final MeasurementAdApiRequest request = new MeasurementAdApiRequest(activity);
        request.adId = adId ;
        request.doSend();
    }

    @Override
    public void buildRequest() {
        // The URI build sits outside the try, so anything it throws leaves this method.
        request = new HttpPost(CommonQueryStringBuilder.buildFullURI(this.context, SERVER_URL, ENDPOINT));

        //bodyにdataを付加
        final List<NameValuePair> nameValuePair = buildBasicParams();
        // The ad id is the only field added to the basic params, sent in decimal, e.g. 42 becomes
        // "42".
        nameValuePair.add(new BasicNameValuePair("AD_ID", String.valueOf(adId)));

        try {
            ((HttpEntityEnclosingRequestBase)request).setEntity(
                new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isSync() {
        return true;
    }

    @Override
    public void onRequestSuccess(final String response) {
        try {
            final JSONObject json = new JSONObject(response);
            // A reply without "redirect" throws here, so no intent is started and the exception is
            // only printed.
            final String redirectUri = json.getString("redirect");
            OmoteLog.i("omote_sdk", "リダイレクトURI：" + redirectUri);

            final Intent i = new Intent(android.content.Intent.ACTION_VIEW);
            i.setData(Uri.parse(redirectUri));
            this.context.startActivity(i);
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }
}
