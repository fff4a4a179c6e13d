/*
 * Holds an ApiTask send until both a local install id and an app viewer id exist, polling every 50
 * ms on the background thread. Once both are non-empty it runs ApiTask's normal send and retry
 * path. After 60000 ms of waiting it returns an IOException, which onPostExecute delivers as an
 * error without sending or queueing anything.
 */
package jp.zenvanex.omotenashi.common;

import android.content.Context;

import java.io.IOException;

import jp.zenvanex.omotenashi.api.AbstractApiRequest;
import jp.zenvanex.omotenashi.api.LocalInstallIdApi;
import jp.zenvanex.omotenashi.id.AppViewerIdManager;

import org.apache.http.impl.client.AbstractHttpClient;

/**
 * InstallIDとAppViewerIdが確定してからAPIを呼び出す
 */
public class ApiTaskWaitConversion extends ApiTask {

    /**
     * Reset at the start of each doInBackground and counts only sleep time, not the time spent
     * reading the ids.
     */
    private long waitTime = 0;
    private long intervalTime = 50;
    private long timeoutTime = 60000;

    /**
     * コンストラクタ
     *
     * @param context
     */
    public ApiTaskWaitConversion(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     *
     * @param context
     * @param client HttpClient
     */
    public ApiTaskWaitConversion(Context context, AbstractHttpClient client) {
        super(context, client);
    }

    /**
     * コンストラクタ
     *
     * @param context
     * @param retryFlg リトライの有無
     */
    public ApiTaskWaitConversion(Context context, boolean retryFlg) {
        super(context, retryFlg);
    }

    @Override
    protected Object doInBackground(AbstractApiRequest... params) {
        waitTime = 0;
        while(true) {
            // InstallIDとappViewerIdが確定するまで待つ
            String installId = LocalInstallIdApi.getInstallId(context);
            String appViewerId = AppViewerIdManager.getInstance(context).getAppViewerId();
            // Null and the empty string both count as not yet known.
            if (installId != null && !installId.equals("") && appViewerId != null && !appViewerId.equals("")) {
                return super.doInBackground(params);
            }

            // タイムアウトしたらリクエストをキャンセルする
            if (waitTime >= timeoutTime) {
                // The ids are checked before the timeout test, so ids found on the last poll are
                // still sent: at most 1200 sleeps of 50 ms give 1201 checks.
                return new IOException("InstallIDまたはappViewerIdが見つからないため、おもてなし通信をキャンセルします");
            }

            try {
                Thread.sleep(intervalTime);
            } catch (InterruptedException e) {
                // nop
            }
            // Added even when sleep was cut short by an interrupt, so interrupts shorten the real
            // wait.
            waitTime += intervalTime;
        }
    }

}
