package jp.zenvanex.omotenashi.push;

// Runs one of two deferred PushInternal actions, selected by kind, with a string argument
public final class PushInternalRunnable implements Runnable {
    /**
     * 0 calls processString; every other value calls dispatchString.
     */
    public final int kind;
    public final PushInternal owner;
    public final String label;

    public PushInternalRunnable(PushInternal owner, String label, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.label = label;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The same owner and label are passed through unchanged to either branch.
        switch (this.kind) {
            case 0:
                PushInternal.processString(this.owner, this.label);
                return;
            default:
                PushInternal.dispatchString(this.owner, this.label);
                return;
        }
    }
}
