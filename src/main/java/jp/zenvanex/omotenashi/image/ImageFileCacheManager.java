/*
 * Keeps ad images as files in the omotenashi_cache folder under the app's files directory, one
 * file per key, named by the key's MD5 hex. A single shared instance, made by getInstance from the
 * first Context given, serves save, exsists, readAsBitmap, gc and flush, and the synchronized ones
 * lock on that instance. save creates the folder on demand and writes the stream, and readAsBitmap
 * decodes the same path back. gc deletes files older than three minutes, and flush removes the
 * whole folder with a shell rm.
 */
package jp.zenvanex.omotenashi.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import jp.zenvanex.omotenashi.util.Hash;
import jp.zenvanex.omotenashi.util.OmoteLog;

/**
 * ファイルシステムで画像キャッシュを実現するクラス
 *
 */
public class ImageFileCacheManager implements ImageCacheManager {

	private static final String CACHE_DIR = "omotenashi_cache";
	/**
	 * 180000 ms, i.e. three minutes since a file was last modified.
	 */
	private final int EXPIRATION_TIME_MILLIS = 1000 * 60 * 3; // ミリ秒
	private static ImageFileCacheManager instance = null;
	private final Context context;
	/**
	 * Percent chance: gc compares nextInt(100), which is 0 to 99, against this, so at 100 every gc
	 * call runs doGC.
	 */
	private final float GC_PROBABILITY = 100f; // 100%

	/**
	 * @param context コンテキスト
	 */
	private ImageFileCacheManager(Context context) {
		this.context = context;
	}

	/**
	 * 期限切れのカッシュを削除する
	 */
	private void doGC() {
		long startTime = System.currentTimeMillis(); // 処理時間を調べるため
		File cacheDir = new File(getCacheDirPath());
		// listFiles returns null when the folder does not exist yet, e.g. before the first save,
		// so there is nothing to collect.
		final File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Every file is compared against the same start time, so the loop's own duration does
			// not shift the cut-off.
			if (isExpired(startTime, f)) {
				OmoteLog.i("omote_sdk", "期限切れキャッシュ:" + f.getName() + "を削除します。");
				f.delete();
			}
		}
		OmoteLog.i("omote_sdk", "キャッシュGC ブロック時間：" + (System.currentTimeMillis() - startTime) + "ms");
	}

	/**
	 * 画像キャッシュが置かれているディレクトリのパスを返す
	 * 
	 * @return キャッシュディレクトリのパス
	 */
	private String getCacheDirPath() {
		return context.getFilesDir().getAbsolutePath() + "/" + CACHE_DIR;
	}

	/**
	 * @param context ゲームアプリのコンテキスト
	 * @param url 画像のURL
	 * @return SDKが保管した画像への絶対パスを返す
	 */
	public static String getFileFullPath(Context context, String url) {
		ImageFileCacheManager cacheManager = ImageFileCacheManager.getInstance(context);
		// Same name rule as save and readAsBitmap, so this path points at the file save writes for
		// that url.
		return cacheManager.getCacheDirPath() + "/" + Hash.string2MD5(url);
	}

	/**
	 * @param context コンテキスト
	 * @return 画像キャッシュマネージャのインスタンス
	 */
	public synchronized static ImageFileCacheManager getInstance(Context context) {
		// Only the first Context is kept; later calls return the existing instance and ignore
		// their argument.
		if (instance == null) {
			instance = new ImageFileCacheManager(context);
		}
		return instance;
	}

	/**
	 * キャッシュが有効期限が切れているかどうかを判定する
	 * 
	 * @param now 現在時刻
	 * @param targetFile キャッシュファイル
	 * @return 期限切れならtrue,そうでないならfalse
	 */
	private boolean isExpired(long now, File targetFile) {
		// Strictly greater: a file exactly 180000 ms old is still valid.
		return (now - targetFile.lastModified()) > EXPIRATION_TIME_MILLIS;
	}

	/**
	 * getCacheDirPath()で指定された場所にキャッシュ用ディレクトリが無ければ作成する
	 */
	private void prepareCacheDir() {
		String path = getCacheDirPath();
		File file = new File(path);
		if (!file.exists()) {
			OmoteLog.i("omote_sdk", "キャッシュディレクトリが存在しないので作成します");
			// mkdir makes only this one level below the files directory.
			file.mkdir();
		}
	}

	@Override
	public synchronized boolean exsists(String key) {
		String fullPath = getCacheDirPath() + "/" + Hash.string2MD5(key);
		File file = new File(fullPath);
		return file.exists();
	}

	@Override
	public synchronized void flush() {
		Runtime runtime = Runtime.getRuntime();
		// Removes the folder and everything in it; prepareCacheDir recreates it on the next save.
		String command = "rm -R " + getCacheDirPath();
		try {
			OmoteLog.w("omote_sdk", "広告用画像キャッシュを全削除します。");
			// waits for the delete to end, so it cannot reach files saved after flush, and releases it
			Process process = runtime.exec(command);
			process.waitFor();
			process.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized void gc() {
		Random r = new Random();
		if (r.nextInt(100) >= GC_PROBABILITY) {
			return;
		}
		OmoteLog.d("omote_sdk", "画像キャッシュをGCします");
		doGC();
	}

	@Override
	public InputStream read(String key) {
		return null;
	}

	@Override
	public Bitmap readAsBitmap(String key) {
		FileInputStream fin = null;
		Bitmap b = null;
		// Not synchronized, so it can run alongside save; it returns null when the file is missing
		// or BitmapFactory cannot decode it.
		String fileName = Hash.string2MD5(key);
		try {
			String readFilePath = getCacheDirPath() + "/" + fileName;
			fin = new FileInputStream(new File(readFilePath));
			b = BitmapFactory.decodeStream(fin);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return b;
	}

	@Override
	public synchronized boolean save(String key, InputStream buffer) {
		boolean ret = true;
		String fileName = Hash.string2MD5(key);
		FileOutputStream fos = null;
		try {
			prepareCacheDir();
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			byte[] buf = new byte[1024];

			String writeFilePath = getCacheDirPath() + "/" + fileName;
			OmoteLog.d("omote_sdk", "保管場所 = " + writeFilePath);
			fos = new FileOutputStream(writeFilePath);
			while (true) {
				int size = buffer.read(buf);
				if (size == -1)
					break;
				fos.write(buf, 0, size);
			}
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			ret = false;
		} catch (IOException e) {
			e.printStackTrace();
			ret = false;
			// a download broken off midway is closed and dropped, so no truncated image stays cached
			try {
				fos.close();
			} catch (IOException closeError) {
				closeError.printStackTrace();
			}
			new File(getCacheDirPath() + "/" + fileName).delete();
		}
		return ret;
	}
}
