package jp.zenvanex.omotenashi.push;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

// Loads a bitmap in the background and passes it to the loader's callback on the main thread
class ImageLoadTask extends FutureTask<Bitmap> {
    final UtilImageLoader loader;

    ImageLoadTask(UtilImageLoader loader, Callable<Bitmap> callable) {
        super(callable);
        this.loader = loader;
    }

    public static void deliver(ImageLoadTask task, Bitmap bitmap) {
        task.runCallback(bitmap);
    }

    private void runCallback(Bitmap bitmap) {
        loader._callback.callback(bitmap);
    }

    @Override
    public void done() {
        // With no callback the result is dropped and nothing is posted.
        if (loader._callback != null) {
            try {
                // done() runs after the callable finishes, so get() does not block here.
                Bitmap bitmap = get();
                // Kind 3 routes PushDispatchRunnable to the default branch, which hands the bitmap
                // back to deliver().
                new Handler(Looper.getMainLooper()).post(new PushDispatchRunnable(this, bitmap, 3));
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
                // The callback still runs, without a bitmap.
                new Handler(Looper.getMainLooper()).post(new PushDispatchRunnable(this, null, 3));
            }
        }
    }
}
