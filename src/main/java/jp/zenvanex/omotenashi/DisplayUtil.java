/*
 * Scales ad dimensions by the screen's density relative to a 320 dpi baseline.
 */
package jp.zenvanex.omotenashi;

import android.content.Context;

class DisplayUtil {
    private static final float AD_DENSITY_BASE = 320f;

    public static float getDensity() {
        final Component component = Component.getInstance();
        Context context = component.getContext();
        float density = context.getResources().getDisplayMetrics().densityDpi;
        // For example, a 480 dpi screen gives 1.5, so getAdHeight(100) returns 150. The int cast
        // in getAdHeight truncates any fraction.
        return density / AD_DENSITY_BASE;
    }

    public static int getAdHeight(final int heightPixel) {
        return (int) (getDensity() * heightPixel);
    }
}
