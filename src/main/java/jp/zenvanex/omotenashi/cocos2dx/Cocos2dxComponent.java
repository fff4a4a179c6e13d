/*
 * Process-wide holder for the Cocos2dxThreadHandler that the push bridge uses to reach the current
 * Activity; OmotenashiBase.setCocos2dxThreadHandler registers it and OmotenashiBase.tearDown
 * clears it.
 */
package jp.zenvanex.omotenashi.cocos2dx;

@SuppressWarnings("JavaDoc")
class Cocos2dxComponent {

    private Cocos2dxThreadHandler mHandler;

    private Cocos2dxComponent() {
    }

    private static class Holder {
        private static final Cocos2dxComponent sComponent = new Cocos2dxComponent();
    }

    public static Cocos2dxComponent getInstance() {
        return Holder.sComponent;
    }

    /**
     * Throws IllegalStateException while no handler is registered, including after a teardown, so
     * callers fail at once instead of receiving null.
     */
    public Cocos2dxThreadHandler getThreadHandler() {
        if (mHandler == null) {
            throw new IllegalStateException(
                    "OmotenashiCocos2dx is not initialized. setThreadHandler should be called in Application class."
            );
        }

        return mHandler;
    }

    public void setThreadHandler(Cocos2dxThreadHandler handler) {
        this.mHandler = handler;
    }

}
