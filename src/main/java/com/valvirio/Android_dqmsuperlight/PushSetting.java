package com.valvirio.Android_dqmsuperlight;

import com.lanvanex.konect.sdk.KonectNotificationsAPI;

public class PushSetting {
	
	/**
	 * The flag is inverted: any nonzero value disables notifications, and only zero enables them.
	 */
	public static void SetPushEnableFlag(int isPushDisable) {
		if (isPushDisable != 0) {
			KonectNotificationsAPI.setNotificationsEnabled(false);
		} else {
			KonectNotificationsAPI.setNotificationsEnabled(true);
		}
	}

	/**
	 * Returns 1 when enabled, else 0.
	 */
	public static int IsPushEnable() {
		if (KonectNotificationsAPI.isNotificationsEnabled()) {
			return 1;
		}
		return 0;
	}
}
