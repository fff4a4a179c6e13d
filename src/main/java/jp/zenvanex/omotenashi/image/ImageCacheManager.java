package jp.zenvanex.omotenashi.image;

import android.graphics.Bitmap;

import java.io.InputStream;

/**
 * Image cache keyed by the image URL.
 */
public interface ImageCacheManager {

	boolean exsists(String key);

	/** Removes the whole cache. */
	void flush();

	/** Removes expired entries. */
	void gc();

	InputStream read(String key);

	Bitmap readAsBitmap(String key);

	/** @return true when saved */
	boolean save(String key, InputStream buffer);
}
