/*
 * Static bridge that lets Cocos2d-x game code reach the SDK's API classes through one stored
 * Context. setSharedContext must run first, because nearly every method passes that context on.
 * setCocos2dxThreadHandler supplies the game-side handler that returns ad results to the game's
 * thread and provides the activity for measurement ads. Most send methods post their work to the
 * main looper and return at once, while the getters and a few calls run on the caller's thread.
 * omoteShowAd makes a round trip: it requests ads on the main thread, moves the result to the
 * game's handler, and hands it with the caller's pointer to the native callback.
 */
package jp.zenvanex.omotenashi.cocos2dx;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import jp.zenvanex.omotenashi.api.AdInfo;
import jp.zenvanex.omotenashi.api.AdLinkApiRequest;
import jp.zenvanex.omotenashi.api.ConversionApiRequest;
import jp.zenvanex.omotenashi.api.EventApiRequest;
import jp.zenvanex.omotenashi.api.InstallIdApi;
import jp.zenvanex.omotenashi.api.LtvApiRequest;
import jp.zenvanex.omotenashi.api.MeasurementAdApiRequest;
import jp.zenvanex.omotenashi.api.PushNotificationApi;
import jp.zenvanex.omotenashi.api.SessionApiRequest;
import jp.zenvanex.omotenashi.conf.SdkVersion;
import jp.zenvanex.omotenashi.id.ApiRequestMode;
import jp.zenvanex.omotenashi.id.AppViewerIdManager;
import jp.zenvanex.omotenashi.image.ImageFileCacheManager;
import jp.zenvanex.omotenashi.util.DisplayUtil;
import jp.zenvanex.omotenashi.util.OmoteLog;

import org.json.JSONObject;

public class OmotenashiCocos2dx {
    /**
     * Null until setSharedContext is called; read by almost every method below.
     */
    static Context sharedContext;
    /**
     * Null until setCocos2dxThreadHandler is called; it is used only to post ad results back to
     * the game and to get the activity for measurement ads.
     */
    static jp.zenvanex.omotenashi.cocos2dx.Cocos2dxThreadHandler cocosHander;

    static public void setSharedContext(Context context) {
        OmotenashiCocos2dx.sharedContext = context;
        // The logger is initialised from the same context, so logging is set up whenever the
        // context is replaced.
        OmoteLog.init(OmotenashiCocos2dx.sharedContext);
    }

    static public void setCocos2dxThreadHandler(jp.zenvanex.omotenashi.cocos2dx.Cocos2dxThreadHandler handler) {
        OmotenashiCocos2dx.cocosHander = handler;
    }

    static public String omoteGetInstallId() {
        return InstallIdApi.getInstallId(sharedContext);
    }

    static public int omoteGetAdHeight() {
        // DisplayUtil is given a base value of 50 with the stored context; its result is logged
        // and returned unchanged.
        int bannerHeight = DisplayUtil.getAdHeight(sharedContext, 50);
        OmoteLog.i("omote_sdk", "bannerHeight:" + bannerHeight);
        return bannerHeight;
    }

    static public String omoteGetFileFullPath(String filename) {
        String javaPath = ImageFileCacheManager.getFileFullPath(sharedContext, filename);
        OmoteLog.i("omote_sdk", "java path = " + javaPath);
        return javaPath;
    }

    static public String omoteGetSdkVersion() {
        return SdkVersion.GetSdkVersion();
    }

    static public boolean omoteIsRequestEnabled() {
        // A new ApiRequestMode is built on every call, so this class caches no enabled flag and a
        // later omoteSetRequestEnabled is seen at once.
        return new ApiRequestMode(sharedContext).isEnabled();
    }

    static public void omoteSetRequestEnabled(boolean isEnable) {
        new ApiRequestMode(sharedContext).setEnabled(isEnable);
    }

    static public void omoteAddParameter(final String key, final String value) {
        // The parameter is added later on the main thread, so this returns first; main-looper
        // posts run in order, so parameters posted before omoteSendLtv from the same thread are
        // added before it sends.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public final void run() {
                LtvApiRequest.addParam(key, value);
            }
        });
    }

    static public void omoteSendSession() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public final void run() {
                SessionApiRequest.sendSession(sharedContext);
            }
        });
    }

    /**
     * The id is captured as final so the posted Runnable can read it when the main thread runs it.
     */
    static public void omoteSendConversion(final String appViewerId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public final void run() {
                ConversionApiRequest.sendConversion(sharedContext, appViewerId);
            }
        });
    }

    static public void omoteSendLtv(final int cvPoint) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public final void run() {
                LtvApiRequest.sendLtv(sharedContext, cvPoint);
            }
        });
    }

    /**
     * All event fields are passed unchanged to EventApiRequest on the main thread; no checks or
     * defaults are applied here.
     */
    static public void omoteSendEvent(final int eventId, final String action, final String label, final String order_id, final String sku, final String item_name, final double price, final int quantity, final String currency) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public final void run() {
                EventApiRequest.sendEvent(sharedContext, eventId, action, label, order_id, sku, item_name, price, quantity, currency);
            }
        });
    }

    static public void omoteMeasurementAd(int adid) {
        // Runs on the caller's thread and needs setCocos2dxThreadHandler to have been called,
        // because the activity comes from that handler.
        MeasurementAdApiRequest.sendMeasurementAd(cocosHander.getBehindActivity(), adid);
    }

    static public void deleteAppViewerId() {
        // Runs at once on the caller's thread rather than being posted.
        AppViewerIdManager.getInstance(sharedContext).deleteAppViewrId();
    }

    /**
     * pointer is never read in Java; it is carried through the listener and handed back as-is to
     * nativeAdApiCallback so the native side can find its own callback.
     */
    static public void omoteShowAd(final String type, final String position, final int showId, final long pointer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdLinkApiRequest.AdApiListener listener = new AdLinkApiRequest.AdApiListener() {
                    @Override
                    public void onRequestSuccess(final AdInfo[] info) {
                        // The handler is checked when the result arrives, not when the request
                        // starts, so a handler set in between still receives it; without one the
                        // ads are only logged as an error and dropped.
                        if (cocosHander == null) {
                            OmoteLog.e("omote_sdk", "Cocos2d-x GL Thread Handler is null!");

                            return;
                        }

                        // Moves the result from the listener's call onto the game's thread before
                        // calling native code.
                        cocosHander.post(new Runnable() {
                            public void run() {
                                nativeAdApiCallback(info, pointer);
                            }
                        });
                    }
                };
                AdLinkApiRequest.showAd(sharedContext, type, position, showId, listener);
            }
        });
    }

    static public void sendLaunchFromNotification(String id, String message, JSONObject param) {
        // Sent on the caller's thread, unlike sendUidAndToken and sendIsEnablePush, which are
        // posted to the main looper.
        PushNotificationApi.sendLaunchFromNotification(sharedContext, id, message, param);
    }

    static public void sendUidAndToken(final String registrationId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public final void run() {
                PushNotificationApi.sendUidAndToken(sharedContext, registrationId);
            }
        });
    }

    static public void sendIsEnablePush(final boolean enabled) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public final void run() {
                PushNotificationApi.sendIsEnablePush(sharedContext, enabled);
            }
        });
    }

    /**
     * Implemented by the game side: post must run the Runnable on the game's thread, and
     * getBehindActivity returns the activity used by omoteMeasurementAd.
     */
    public interface Cocos2dxThreadHandler {
        public void post(Runnable r);

        public Activity getBehindActivity();
    }

    /**
     * Implemented in native code; it receives the ad array and the pointer that omoteShowAd was
     * given.
     */
    static public native void nativeAdApiCallback(AdInfo[] adInfo, long nativeCallBackPointer);
}
