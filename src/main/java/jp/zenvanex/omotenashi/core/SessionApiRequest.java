/*
 * Sends the session call that the log messages describe as launch measurement. sendSession first
 * checks the request switch in Preference. It then builds the request, whose constructor stores
 * the given user and device IDs on Component, and hands it to an OmotenashiApiWaitTask with the
 * NONE wait target. The body, header and URL are rebuilt on each getter call, so sandbox and
 * notification state are read when the getters run. RequestResponse recognizes this request by
 * ENDPOINT.
 */
package jp.zenvanex.omotenashi.core;

import android.net.Uri;

import java.util.EnumSet;

import jp.zenvanex.omotenashi.core.http.AbstractApiRequest;
import jp.zenvanex.omotenashi.core.http.ApiRequestBody;
import jp.zenvanex.omotenashi.core.http.ApiRequestHeader;
import jp.zenvanex.omotenashi.core.http.ApiRequestUrl;
import jp.zenvanex.omotenashi.core.http.ReadTimeout;

/**
 * session API を呼び出すためのAPIリクエストです。
 *
 */
class SessionApiRequest extends AbstractApiRequest {

    static final String ENDPOINT = "session";

    private SessionApiRequest(final String userId,
                              final String deviceId) {
        // The IDs are stored whenever a request is built. This includes getInstanceForTest, which
        // skips the request-enabled check.
        Component.getInstance().setUserId(userId);
        Component.getInstance().setDeviceId(deviceId);
    }

    public static SessionApiRequest getInstanceForTest(final String userId, final String deviceId)
    {
        return new SessionApiRequest(userId, deviceId);
    }

    public static void sendSession(final String userId, final String deviceId) {

        // Returning before construction also leaves the stored user and device IDs unchanged.
        if (!Component.getInstance().getPreference().isRequestEnabled()) {
            OmoteLog.i("API 通信モードが停止されているため、起動計測を行いません。");
            return;
        }

        final AbstractApiRequest request = new SessionApiRequest(userId, deviceId);
        final OmotenashiApiWaitTask task = new OmotenashiApiWaitTask(
                request,
                EnumSet.of(OmotenashiApiWaitTask.WaitTarget.NONE),
                true,
                ReadTimeout.NORMAL
        );
        request.doSend(task, false);
    }

    @Override
    public ApiRequestBody getBody() {
        final UrlEncodedApiRequestBody.Builder builder = new UrlEncodedApiRequestBody.Builder();
        // The sandbox parameter is sent only when sandbox is on. When it is off, the parameter is
        // absent rather than "0".
        if (Omotenashi.isSandbox()) {
            builder.addParam(ApiUtil.REQUEST_KEY_IS_SANDBOX, "1");
        }
        builder.addParam(ApiUtil.PARAM_NOTIFICATION_STATUS,
                String.valueOf(ApiUtil.getNotificationsStatusInt()),
                ApiUtil.PARAM_NOTIFICATION_DEFAULT);
        return builder.build();
    }

    @Override
    public ApiRequestHeader getHeader() {
        return new OmotenashiApiRequestHeader(true);
    }

    @Override
    public ApiRequestUrl getUrl() {
        return new ApiRequestUrl(Uri.parse(Component.getInstance().getConfig().getServerV2UrlString()), ENDPOINT);
    }
}
