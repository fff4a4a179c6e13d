/*
 * Drives a native RTMP publisher. start2 splits the publish URL into host, port and stream name,
 * computes a bandwidth, opens the native session, stores the listener and starts a watcher thread.
 * Audio and video config blocks and frames then pass to native code through the synchronized send
 * methods. Native code reports connect, error, status and stop events through the private onNative
 * callbacks, which pass each event to the listener on a new thread. A one-permit semaphore taken
 * by start2 decides whether stop closes the native session or only reports a stop.
 */
package jp.solveren.android.sdk.domain.publisher;

import android.net.Uri;

import java.util.concurrent.Semaphore;

import jp.solveren.android.sdk.infrastructure.Logger;
import jp.solveren.android.sdk.infrastructure.NativeUtil;

public class RtmpPublisher {
    private native void native_rtmppublisher(String url, int port, String tcUrl, String stream_name, String connect_script, int bandwidth);
    private native void native_sendAacSpecificConfig(byte[] buf, double ts);
    private native void native_sendAacFrame(byte[] buf, double ts);
    private native void native_sendAvcFrame(byte[] buf, boolean isKeyframe, double ts);
    private native void native_sendAvcDecoderConfig(byte[] buf, double ts);
    private native void native_close();
    final native void native_start();
    
    // called from native.
    @SuppressWarnings("unused")
    private void onNativeConnect() {
        // Every callback here has this shape: with a listener set, a new thread runs the matching
        // notifier, so the listener never runs on the calling thread; without one, the event is
        // only logged. Because each event gets its own thread, two events close together can reach
        // the listener in either order.
        if (listener != null) {
            Thread thread = new Thread(new ConnectedNotifier(this));
            thread.start();
        }
        Logger.d(tag, "RTMP was connected");
    }
    
    // called from native.
    @SuppressWarnings("unused")
    private void onNativeErrorInvalidTicket() {
        if (listener != null) {
            Thread thread = new Thread(new InvalidTicketErrorNotifier(this));
            thread.start();
        }
        Logger.d(tag, "RTMP was stopped with error:INVALID_TICKET");
    }

    // called from native.
    @SuppressWarnings("unused")
    private void onNativeErrorRejected() {
        if (listener != null) {
            Thread thread = new Thread(new RejectedErrorNotifier(this));
            thread.start();
        }
        Logger.d(tag, "RTMP was stopped with error:REJECTED");
    }

    // called from native.
    @SuppressWarnings("unused")
    private void onNativeErrorUnknown() {
        if (listener != null) {
            Thread thread = new Thread(new UnknownErrorNotifier(this));
            thread.start();
        }
        Logger.d(tag, "RTMP was stopped with error:UNKNOWN");
    }

    // called from native.
    @SuppressWarnings("unused")
    private void onNativeStatusChangedBusy() {
        if (listener != null) {
            Thread thread = new Thread(new BusyStatusNotifier(this));
            thread.start();
        }
        Logger.d(tag, "RTMP status changed:BUSY");
    }

    // called from native.
    @SuppressWarnings("unused")
    private void onNativeStatusChangedNeedRetry() {
        if (listener != null) {
            Thread thread = new Thread(new NeedRetryStatusNotifier(this));
            thread.start();
        }
        Logger.d(tag, "RTMP status changed:NEED_RETRY");
    }

    // called from native.
    @SuppressWarnings("unused")
    private void onNativeStatusChangedOk() {
        if (listener != null) {
            Thread thread = new Thread(new OkStatusNotifier(this));
            thread.start();
        }
        Logger.d(tag, "RTMP status changed:OK");
    }

    // called from native.
    @SuppressWarnings("unused")
    private void onNativeStopped() {
        if (listener != null) {
            Thread thread = new Thread(new StoppedNotifier(this));
            thread.start();
        }
        Logger.d(tag, "RTMP was stopped");
    }

    static final String tag = RtmpPublisher.class.getSimpleName();
    
    /**
     * Assigned only after native_rtmppublisher returns, so a callback raised during that call sees
     * the earlier value, which is null on a first start.
     */
    PublishController.RtmpListener listener;
    /**
     * Taken by start2 before connecting; stop reads a free permit as no open native session.
     */
    final Semaphore semaphore = new Semaphore(1);

    public final synchronized void stop() {
        Logger.d(tag, "called close()");
        
        // A free permit means start2 has not taken it, so there is no session to close and the
        // stopped event is raised directly. Otherwise native_close is called.
        if (semaphore.availablePermits() > 0) {
            onNativeStopped();
            Logger.d(tag, "executed onNativeStopped()");
        }
        else {
            NativeUtil.ensureLoaded();
            native_close();
            Logger.d(tag, "executed native_close()");
        }
    }

    /**
     * native_rtmppublisher()を呼び、監視スレッドを起動する。
     */
    public final synchronized void start2(String url, String connect_script, int bitrate, PublishController.RtmpListener rtmpListener) {
        Logger.d(tag, "try semaphore.acquire()");
        try {
            // Blocks until the permit is free while holding this object's monitor, so other
            // synchronized methods wait too. If interrupted, nothing is connected and listener
            // stays unchanged.
            semaphore.acquire();
        } catch (InterruptedException e) {
            Logger.postReleaseError("failed semaphore.acquire()", e);
            return;
        }
        Logger.d(tag, "executed semaphore.acquire()");
        // arguments for native_rtmppublisher()
        Uri parsedUrl = Uri.parse(url);
        String stream_name = parsedUrl.getPath();
        if (parsedUrl.getQuery() != null && parsedUrl.getQuery().length() > 0) {
            stream_name = stream_name + "?" + parsedUrl.getQuery();
        }
        if (stream_name.substring(0, 1).equals("/")) {
            stream_name = stream_name.trim().substring(1);
        }
        int currentSamplerate = 1;
        // Integer math: bitrate divided by Byte.SIZE (8), times a factor fixed at 1. For example,
        // 800000 gives 100000 and 1001 gives 125.
        int bandwidth = bitrate / Byte.SIZE * currentSamplerate;
        NativeUtil.ensureLoaded();
        native_rtmppublisher(parsedUrl.getHost(), parsedUrl.getPort(), url, stream_name, connect_script, bandwidth);
        
        // start
        listener = rtmpListener;
        Thread thread = new Thread(new WatcherRunnable(this));
        thread.start();
        Logger.d(tag, "watcher thread was started");
    }

    public final synchronized void sendAacSpecificConfig(byte[] buf) {
        // Config blocks always carry timestamp 0.0, as in sendAvcDecoderConfig.
        double ts = 0.0;
        NativeUtil.ensureLoaded();
        native_sendAacSpecificConfig(buf, ts);
    }

    public final synchronized void sendAacFrame(byte[] buf, long ts) {
        // Milliseconds become seconds for native code, so 1500 gives 1.5; sendAvcFrame converts
        // the same way.
        double sec = ts / 1000.0;
        NativeUtil.ensureLoaded();
        native_sendAacFrame(buf, sec);
    }
    
    public final synchronized void sendAvcFrame(byte[] buf, boolean iskeyframe, long ts) {
        double sec = ts / 1000.0;
        NativeUtil.ensureLoaded();
        native_sendAvcFrame(buf, iskeyframe, sec);
    }

    public final synchronized void sendAvcDecoderConfig(byte[] buf) {
        double ts = 0.0;
        NativeUtil.ensureLoaded();
        native_sendAvcDecoderConfig(buf, ts);
    }
}
