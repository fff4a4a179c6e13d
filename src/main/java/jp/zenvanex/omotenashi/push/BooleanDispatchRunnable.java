/*
 * Lets a call on one of three listener types be queued, for example on a Handler, and run later
 * with the stored boolean, with kind choosing which static helper receives the target.
 */
package jp.zenvanex.omotenashi.push;

// Runs one of several deferred actions, selected by kind, with a boolean argument
public final class BooleanDispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flag;

    public BooleanDispatchRunnable(Object target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Every kind other than 0 and 1 takes the default branch, and target must be of the type
        // that branch casts to, or run throws ClassCastException.
        switch (this.kind) {
            case 0:
                PushInternal.CallbackInvoker.invokeCallback((PushCallback) this.target, this.flag);
                return;
            case 1:
                PushInternal.ResultListener.deliverResult((PushInternal.ResultListener) this.target, this.flag);
                return;
            default:
                PushInternal.ValueListener.CompletionListener.deliverCompletion(
                        (PushInternal.ValueListener.CompletionListener) this.target, this.flag);
                return;
        }
    }
}
