/*
 * Lets one of four deferred calls be posted and run later. The constructor stores the target,
 * argument and kind, and run casts target and argument to the types the chosen branch expects.
 * ImageLoadTask posts kind 3 to the main looper to hand a loaded bitmap back to its loader.
 */
package jp.zenvanex.omotenashi.push;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;

// Runs one of several deferred actions, selected by kind, on the given target and argument
public final class PushDispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public PushDispatchRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A mismatched target or argument type for the kind throws ClassCastException when run
        // executes.
        switch (this.kind) {
            case 0:
                PushInternal.handleLocalData((PushInternal) this.target, (PushLocalDataModel) this.argument);
                return;
            case 1:
                PushInternal.ValueListener.deliverValue((PushInternal.ValueListener) this.target, (String) this.argument);
                return;
            case 2:
                PushInternal.OnCompleteInstanceIdListener.handleTask(
                        (PushInternal.OnCompleteInstanceIdListener) this.target, (Task) this.argument);
                return;
            default:
                // Reached by kind 3 from ImageLoadTask.done, and by any other unmatched kind. The
                // bitmap is null when the load failed, and the loader's callback still receives
                // it.
                ImageLoadTask.deliver((ImageLoadTask) this.target, (Bitmap) this.argument);
                return;
        }
    }
}
