/*
 * Downloads one ad image. startDownload opens the URL held in the AdInfo and streams it into the
 * shared file cache, using that URL as the key. It then decodes the cached file back into the
 * public bitmap field. Failures are only printed, so bitmap stays null when the URL is malformed,
 * the fetch fails or the file cannot be decoded.
 */
package jp.zenvanex.omotenashi.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import jp.zenvanex.omotenashi.api.AdInfo;
import jp.zenvanex.omotenashi.util.OmoteLog;

/**
 * 画像をダウンロードするクラス
 *
 */
public class ImageDownloader {

	/**
	 * ImageDownloadListener
	 */
	public static interface ImageDownloadListener {
		void onDownloadFinished(Bitmap bitmap, AdInfo info);
	}

	private final Context context;
	private final AdInfo info;
	public Bitmap bitmap;

	public ImageDownloader(Context context, AdInfo info) {
		this.info = info;
		this.context = context;
	}

	public void startDownload() {
		InputStream input = null;
		try {
			// Runs on the calling thread and blocks on network I/O.
			URL url = new URL(info.URL);
			input = new BufferedInputStream(url.openStream());
			ImageCacheManager cacheManager = ImageFileCacheManager.getInstance(context);
			cacheManager.save(info.URL, input);
			// 取得したbitmapをフィールドに保管
			bitmap = cacheManager.readAsBitmap(info.URL);
		} catch (MalformedURLException e) {
			OmoteLog.w("omote_sdk", "URLの形式が不正です");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
