/*
 * Converts between the int flags that callers use and OmotenashiPush's boolean notification
 * setting, with 1 meaning true and 0 meaning false.
 */
package com.valvirio.Android_dqmsuperlight;

import jp.zenvanex.omotenashi.cocos2dx.OmotenashiPush;

public class PushSetting {
	
	public static void SetPushEnableFlag(int isPushDisable) {
		// The parameter is a disable flag, so any nonzero value turns notifications off and only
		// zero turns them on.
		if (isPushDisable != 0) {
			OmotenashiPush.setNotificationsEnabled(false);
		} else {
			OmotenashiPush.setNotificationsEnabled(true);
		}
	}

	public static int IsPushEnable() {
		if (OmotenashiPush.isNotificationsEnabled()) {
			return 1;
		}
		return 0;
	}
}
