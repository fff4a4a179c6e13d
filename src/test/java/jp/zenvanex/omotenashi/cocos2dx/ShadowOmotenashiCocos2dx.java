/*
 * Robolectric routes each nativeAdApiCallback call here instead of the game's native code, and
 * each call is appended with its arguments to one static list that tests read.
 */
package jp.zenvanex.omotenashi.cocos2dx;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.zenvanex.omotenashi.api.AdInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records what the bridge hands to the game's native code. */
@Implements(OmotenashiCocos2dx.class)
public class ShadowOmotenashiCocos2dx {
    /** One nativeAdApiCallback call. */
    public static final class AdCall {
        public final AdInfo[] adInfo;
        public final long pointer;
        public final boolean onMainLooper;

        AdCall(AdInfo[] adInfo, long pointer) {
            this.adInfo = adInfo;
            this.pointer = pointer;
            // Taken in the constructor, which runs inside the callback, so it is true only if the
            // callback itself ran on the main thread.
            this.onMainLooper = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    public static final List<AdCall> adCalls = new ArrayList<>();

    @Implementation
    protected static void nativeAdApiCallback(AdInfo[] adInfo, long nativeCallBackPointer) {
        adCalls.add(new AdCall(adInfo, nativeCallBackPointer));
    }
}
