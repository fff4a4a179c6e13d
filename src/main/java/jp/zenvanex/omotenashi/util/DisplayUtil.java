package jp.zenvanex.omotenashi.util;

import android.content.Context;

/**
 * ディスプレイ関連のユーティリティ関数群
 *
 */
public class DisplayUtil {

	/** The baseline density (dpi) at which one dp of the 320x50 dp banner is one pixel */
	private static final float AD_DENSITY_BASE = 160f;

	/**
	 * @param baseHeight 広告高さ（AdSize.getHeight()で得られる値を渡すように）
	 */
	public static int getAdHeight(Context context, int baseHeight) {
		float ratio = DisplayUtil.getDensity(context);
		// The cast truncates. At 213 dpi the ratio is 1.33125, so a height of 50 gives 66.56 and
		// becomes 66 px.
		return (int) (baseHeight * ratio);
	}

	/**
	 * @return デバイスのピクセル密度
	 */
	public static float getDensity(Context context) {
		// densityDpi divided by 160. For example, 480 dpi gives 3.0.
		return context.getResources().getDisplayMetrics().densityDpi / AD_DENSITY_BASE;
	}
}
