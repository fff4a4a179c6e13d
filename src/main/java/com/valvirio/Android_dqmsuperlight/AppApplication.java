package com.valvirio.Android_dqmsuperlight;

import android.app.Application;

import jp.co.zenvanex.sdk.CyPushNotificationsService;

/**
 * The game's process. Every start of it passes here, also a push that starts it without the game,
 * so the push SDK's notifications get their title and icon here.
 */
public class AppApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any service of the process, so a notification shown
        // from it already has both.
        CyPushNotificationsService.setTitle(getString(R.string.app_name));
        CyPushNotificationsService.setIconResourceId(R.drawable.cypush_notification_icon);
    }
}
