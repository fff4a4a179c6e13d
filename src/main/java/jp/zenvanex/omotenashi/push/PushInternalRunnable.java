package jp.zenvanex.omotenashi.push;

// Runs one of two deferred PushInternal actions, selected by kind, with a string argument
public final class PushInternalRunnable implements Runnable {
    /**
     * 0 calls launchFromRemoteNotification; any other kind calls deliverToken.
     */
    public final int kind;
    public final PushInternal owner;
    public final String value;

    public PushInternalRunnable(PushInternal owner, String value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The same owner and value are passed through unchanged to either branch.
        switch (this.kind) {
            case 0:
                PushInternal.launchFromRemoteNotification(this.owner, this.value);
                return;
            default:
                PushInternal.deliverToken(this.owner, this.value);
                return;
        }
    }
}
