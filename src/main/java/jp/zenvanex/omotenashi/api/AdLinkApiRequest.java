/*
 * Requests ad information from the server and caches the ad images. showAd checks the API mode,
 * fills a parameter map on a new instance and sends it without retry. buildRequest turns the map
 * into a form-encoded POST and then empties it. onRequestSuccess parses the response on a
 * background thread, starts one DownloadImageJob per ad, and waits until every job has counted
 * down before passing the ads to the listener.
 */
package jp.zenvanex.omotenashi.api;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.zenvanex.omotenashi.common.CommonQueryStringBuilder;
import jp.zenvanex.omotenashi.id.ApiRequestMode;
import jp.zenvanex.omotenashi.image.ImageCacheManager;
import jp.zenvanex.omotenashi.image.ImageDownloader;
import jp.zenvanex.omotenashi.image.ImageFileCacheManager;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class AdLinkApiRequest extends AbstractApiRequest {


  /**
   * Values for the POSITION parameter of showAd.
   */
  public static final String AD_PARAM_POSITION_TOP_LEFT       = "TOP_LEFT";
  public static final String AD_PARAM_POSITION_TOP_RIGHT      = "TOP_RIGHT";
  public static final String AD_PARAM_POSITION_TOP_CENTER     = "TOP_CENTER";
  public static final String AD_PARAM_POSITION_BOTTOM_LEFT    = "BOTTOM_LEFT";
  public static final String AD_PARAM_POSITION_BOTTOM_RIGHT   = "BOTTOM_RIGHT";
  public static final String AD_PARAM_POSITION_BOTTOM_CENTER  = "BOTTOM_CENTER";

  // formatter:off
  public static final String AD_PARAM_TYPE_BANNER = "BANNER";
  public static final String AD_PARAM_TYPE_POPUP  = "POPUP";
  public static final String AD_PARAM_TYPE_ICON   = "ICON";
  // formatter:on

  private static final String ENDPOINT            = "/Ad";

  /**
   * Called on a background thread, not the UI thread, once every image job has finished.
   */
  public interface AdApiListener {
    public void onRequestSuccess(AdInfo[] adInfos);
  }

  /**
   * May be null; onRequestSuccess checks it before calling.
   */
  AdApiListener mListner;
  /**
   * Filled by showAd and replaced with an empty map after buildRequest has copied it into the
   * request.
   */
  private Map<String, String> mRequestParams;

  // AD_TYPE = {BANNER, POPUP, ICON}
  String mAdType;

  /**
   * Number of image jobs still running; changed only while holding the sync object used in
   * onRequestSuccess.
   */
  int mDownloadWaitingCount;

  /**
   * Private, so instances come only from showAd; retryFlg is set false before the task is created,
   * so ad requests go out without retry.
   */
  private AdLinkApiRequest(Context context) {
    super(context);
    this.mDownloadWaitingCount  = 0;
    this.retryFlg               = false;
  }

  /**
   * 広告をリクエストする
   */
  public static void showAd(Context context, String type, String position, int showId, AdApiListener listner) {

    // フラグチェック
    ApiRequestMode reqMode = new ApiRequestMode(context);
    // When the mode is disabled the method returns without sending, and the listener is never
    // called.
    if (!reqMode.isEnabled()) {
      OmoteLog.i("omote_sdk", "API 通信モードが停止されているため、広告リクエストを行いません。");
      return;
    }

    AdLinkApiRequest adLinkApi = new AdLinkApiRequest(context);

    // formatter:off
    adLinkApi.mRequestParams = new ConcurrentHashMap<String, String>();
    adLinkApi.mRequestParams.put("AD_TYPE"      , type);
    adLinkApi.mRequestParams.put("POSITION"     , position);
    // Every value is sent as a string, so showId is converted here.
    adLinkApi.mRequestParams.put("SHOW_ID"      , String.valueOf(showId));
    adLinkApi.mRequestParams.put("SIZE_TYPE"    , "1");
    adLinkApi.mRequestParams.put("DISP_TYPE"    , "RETINA");
    adLinkApi.mRequestParams.put("OS"           , "Android");
    adLinkApi.mAdType                           = type;
    adLinkApi.mListner                          = listner;
    // formatter:on

    adLinkApi.doSend();

  }

  /**
   * リクエスト生成
   * <li>mRequestParams にすべてのパラメータを定義しておくこと。
   */
  @Override
  public void buildRequest() {
    try {
      // On any exception below, the error is only logged and request keeps whatever was assigned
      // before the failure.
      this.request = new HttpPost(CommonQueryStringBuilder.buildFullURI(context, SERVER_URL, ENDPOINT));

      List<NameValuePair> params = buildBasicParams();

      // ConcurrentHashMap iteration order is unspecified, so after the leading ID pair the form
      // parameters come in no fixed order.
      for (String key : this.mRequestParams.keySet()) {
        String value = this.mRequestParams.get(key);
        params.add(new BasicNameValuePair(key, value));
      }
      ((HttpEntityEnclosingRequestBase)this.request).setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

      // 登録が終わったらマップの初期化
      this.mRequestParams = new ConcurrentHashMap<String, String>();

    } catch (Exception e) {
      OmoteLog.e("omote_sdk", e.getMessage());
    }
  }

  @Override
  public void onRequestSuccess(final String contents) {
    OmoteLog.i("omote_sdk", contents);
    // A null response leaves the listener uncalled.
    if (contents != null) {
      new Thread(new Runnable() {
        public void run() {
          // バンナー情報を作成
          AdInfo[] adInfos = AdInfo.buidFromJsonString(contents, mAdType);

          // A parse failure also returns without calling the listener.
          if(adInfos == null) {
            return;
          }

          // AdInfo 毎にスレッドを起動して、画像をキャッシュに保存する
          Thread sync = new Thread();
          // The count is raised once per job before that job starts, so the wait loop cannot end
          // before every job has been counted; it is raised under the lock the jobs count down with.
          mDownloadWaitingCount = 0;
          for (AdInfo adInfo : adInfos) {
            synchronized (sync) {
              mDownloadWaitingCount++;
            }
            OmoteLog.i("omote_sdk", adInfo.toString());
            // Jobs run on their own threads, and each one decrements the count when it is done.
            new Thread(new DownloadImageJob(adInfo, sync)).start();
          }

          synchronized (sync) {
            // Looping on the count rather than on a single wakeup covers jobs that finished before
            // wait was reached, and an interrupt only logs and keeps waiting.
            while (mDownloadWaitingCount > 0) {
              try {
                sync.wait();
              } catch (InterruptedException e) {
                e.printStackTrace();
              }
            }
          }

          OmoteLog.d("omote_sdk", "Omotenashi からの画像取得処理が終了しました。");

          if (mListner != null) {
            // The listener gets every parsed ad, including ones whose image was skipped or not
            // downloaded.
            mListner.onRequestSuccess(adInfos);
          }

        }
      }).start();
    }
  }

  final class DownloadImageJob implements Runnable {

    private final Thread mThreadForSync;
    private final AdInfo mAdInfo;

    DownloadImageJob(AdInfo adInfo, Thread sync) {
      this.mAdInfo = adInfo;
      this.mThreadForSync = sync;
    }

    @Override
    public final void run() {

      ImageCacheManager cacheManager = ImageFileCacheManager.getInstance(context);
      // Runs before taking the manager lock, so the cache is trimmed before the existence check
      // below.
      cacheManager.gc();

      // The check and the download run under the manager's monitor, so jobs that share the same
      // manager cannot interleave between checking and downloading.
      synchronized (cacheManager) {
        if (!mAdInfo.isUrlOmotenashi()) {
          OmoteLog.d("omote_sdk", String.format("URL: %s は Omotenashi の画像ではありません。", mAdInfo.URL));
        } else if (cacheManager.exsists(mAdInfo.URL)) {
          OmoteLog.d("omote_sdk", String.format("画像はすでにキャッシュされているためダウンロードを行いません。: %s", mAdInfo.URL));
        } else {
          new ImageDownloader(context, mAdInfo).startDownload();
        }

        // 最後に同期オブジェクトを使ってカウントダウン
        synchronized (this.mThreadForSync) {
          mDownloadWaitingCount--;
          // Wakes the single waiting thread, which rechecks the count.
          this.mThreadForSync.notify();
        }
      }
    }
  }

}
