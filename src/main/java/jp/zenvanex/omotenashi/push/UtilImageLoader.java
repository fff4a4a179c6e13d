/*
 * Fetches a bitmap over HTTP off the caller's thread and returns it through a callback. loadAsync
 * wraps the first URL in a LoadCallable, and ImageLoadTask runs it on ApiExecutor's shared pool.
 * When the task finishes, it posts the bitmap, or null, to the main thread for _callback.
 */
package jp.zenvanex.omotenashi.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import jp.zenvanex.omotenashi.core.OmoteLog;
import jp.zenvanex.omotenashi.core.http.ApiExecutor;

class UtilImageLoader {

    private class LoadCallable implements Callable<Bitmap> {

        String imageUrl;

        LoadCallable(final String... urlString) {
            // loadAsync must pass at least one URL, because only the first is read and the rest
            // are ignored.
            this.imageUrl = urlString[0];
        }

        @Override
        public Bitmap call() {
            return UtilImageLoader.getBitmapFromURL(this.imageUrl);
        }
    }

    /**
     * If this is null, ImageLoadTask.done posts nothing and the loaded bitmap is dropped.
     */
    final CyPushImageLoaderCallback _callback;

    public UtilImageLoader(final CyPushImageLoaderCallback callback) {
        _callback = callback;
    }

    public static Bitmap getBitmapFromURL(final String src) {
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();

            try (InputStream input = connection.getInputStream()) {
                // decodeStream returns null for data it cannot decode, so callers also get null
                // here, not only on IOException.
                return BitmapFactory.decodeStream(input);
            } finally {
                // The try-with-resources closes the stream before this finally block disconnects.
                connection.disconnect();
            }
        } catch (IOException e) {
            // MalformedURLException is an IOException, so a badly formed URL also ends up here and
            // returns null.
            OmoteLog.w("Invalid image URL: %s", src);
            return null;
        }
    }

    public void loadAsync(final String... src) {
        final LoadCallable loadCallable = new LoadCallable(src);
        final ImageLoadTask task = new ImageLoadTask(this, loadCallable);
        ApiExecutor.OMOTENASHI_THREAD_POOL_EXECUTOR.execute(task);
    }


    // CALLBACKS

    public interface CyPushImageLoaderCallback {
        void callback(final Bitmap bitmap);
    }
}
