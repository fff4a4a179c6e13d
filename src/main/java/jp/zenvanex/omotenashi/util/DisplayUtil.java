package jp.zenvanex.omotenashi.util;

import android.content.Context;

/**
 * ディスプレイ関連のユーティリティ関数群
 *
 */
public class DisplayUtil {

	/** 320x50の広告画像（基準となる画像）のデバイスピクセル密度*/
	private static final float AD_DENSITY_BASE = 320f;

	/**
	 * @param baseHeight 広告高さ（AdSize.getHeight()で得られる値を渡すように）
	 */
	public static int getAdHeight(Context context, int baseHeight) {
		float ratio = DisplayUtil.getDensity(context);
		return (int) (baseHeight * ratio);
	}

	/**
	 * @return デバイスのピクセル密度
	 */
	public static float getDensity(Context context) {
		return (float) context.getResources().getDisplayMetrics().densityDpi / AD_DENSITY_BASE;
	}
}
