/*
 * Static helpers that describe the device: its screen size in pixels and the first
 * routable-looking IP address among its network interfaces. The screen size reads the display
 * metrics of the shared component's context, so that component must hold a context first. The IP
 * search logs every address it inspects at verbose level.
 */
package jp.zenvanex.omotenashi;

import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;

public class FingerprintUtil {
    public static void initialize() {
    }

    @NonNull
    public static String getScreenSizeDescription() {
        final DisplayMetrics displayMetrics = Component.getInstance().getContext().getResources().getDisplayMetrics();
        final int width = displayMetrics.widthPixels;
        final int height = displayMetrics.heightPixels;
        // Locale.US keeps the digits ASCII whatever the device locale is. A 1080 by 1920 display
        // yields "1080x1920".
        return String.format(Locale.US, "%dx%d", width, height);
    }

    @NonNull
    public static String getIpAddress() {
        try {
            // Interfaces and their addresses are walked in the order the platform reports them.
            // The first address that is not loopback, wildcard or link-local wins, whether it is
            // IPv4 or IPv6.
            for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements(); ) {
                NetworkInterface networkInterface = interfaces.nextElement();
                for (Enumeration<InetAddress> addresses = networkInterface.getInetAddresses(); addresses.hasMoreElements(); ) {
                    InetAddress inetAddress = addresses.nextElement();
                    if (inetAddress.isLoopbackAddress()) {
                        OmoteLog.v("IPAddress (Loopback): %s", inetAddress.getHostAddress());
                        continue;
                    }
                    if (inetAddress.isAnyLocalAddress()) {
                        OmoteLog.v("IPAddress (AnyLocal): %s", inetAddress.getHostAddress());
                        continue;
                    }
                    if (inetAddress.isLinkLocalAddress()) {
                        OmoteLog.v("IPAddress (LinkLocal) %s", inetAddress.getHostAddress());
                        continue;
                    }
                    OmoteLog.v("IPAddress: %s", inetAddress.getHostAddress());
                    return inetAddress.getHostAddress();
                }
            }
        } catch (SocketException e) {
            OmoteLog.w("Failed to get network interfaces.");
        }

        // The empty string covers two cases: no interface lists a usable address, or the interface
        // enumeration failed.
        return "";
    }

    @NonNull
    public static String getDeviceInfoHash() {
        return "";
    }
}
