/*
 * Builds the URL of an API call by joining the server URL and the endpoint. It then appends a
 * query with the three common pairs first and the caller's pairs after, all form-encoded in UTF-8.
 */
package jp.zenvanex.omotenashi.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.zenvanex.omotenashi.api.LocalInstallIdApi;
import jp.zenvanex.omotenashi.conf.Config;
import jp.zenvanex.omotenashi.conf.ConfigManager;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Builds an API URL: server URL + endpoint + the common query (INSTALL_ID, SDK_VERSION,
 * SDK_EDITION) + the caller's pairs.
 */
public class CommonQueryStringBuilder {

    public static String buildFullURI(Context context, String serverUrl, String endpoint) {
        // Same as the four-argument form with an empty list, so only the three common pairs are
        // sent.
        return buildFullURI(context, serverUrl, endpoint, new ArrayList<NameValuePair>());
    }

    public static String buildFullURI(Context context, String serverUrl, String endpoint,
                                      List<NameValuePair> params) {
        Config config = ConfigManager.getDefaultConfig(context);
        String installId = LocalInstallIdApi.getInstallId(context);

        List<NameValuePair> query = new ArrayList<NameValuePair>();
        // A missing install ID is sent as an empty value, so the INSTALL_ID key is always present.
        query.add(new BasicNameValuePair("INSTALL_ID", installId == null ? "" : installId));
        query.add(new BasicNameValuePair("SDK_VERSION", config.get("OMOTENASHI_SDK_VERSION")));
        query.add(new BasicNameValuePair("SDK_EDITION", config.get("OMOTENASHI_SDK_EDITION")));
        // The caller's pairs are appended, not merged. A pair that repeats a common key shows up
        // twice in the query.
        query.addAll(params);
        // No separator is put between serverUrl and endpoint, so one of them must carry the slash.
        // For example, "s/" and "e" give "s/e?INSTALL_ID=...&SDK_VERSION=...&SDK_EDITION=...".
        return serverUrl + endpoint + "?" + URLEncodedUtils.format(query, HTTP.UTF_8);
    }
}
