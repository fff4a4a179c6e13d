package jp.zenvanex.omotenashi.common;

import android.content.Context;

import jp.zenvanex.omotenashi.id.AppViewerIdManager;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Sets the headers every request carries. Retry-Count is 0 for a first send; ApiTask reads it back.
 */
public class CommonHeaderBuilder {

    public static HttpRequestBase setCommonHeaders(Context context, HttpRequestBase request) {
        request.setHeader("App-Viewer-Id", AppViewerIdManager.getInstance(context).getAppViewerId());
        // RetryData.encodeRequest parses this with Integer.parseInt, so it must stay a decimal
        // number.
        request.setHeader("Retry-Count", "0");
        return request;
    }
}
