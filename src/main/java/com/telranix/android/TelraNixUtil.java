/*
 * Builds a semicolon-separated device profile: injectNativeParameters splits the caller's string,
 * fills empty fields at fixed indices from the getters here, and joins the fields back together.
 * Many getters read Android system services, the locale or the time zone, and pass their text
 * through javascriptEscape so that it cannot contain the separator. The static initializer loads
 * an HTML page once into jscPage, which generateJscPayload renders in a WebView to collect a
 * payload through a JavaScript bridge. Identifiers gathered under omitPrivacy are skipped when it
 * is true, and the Wi-Fi MAC and SIM serial are stored only as SHA-1 hex digests.
 */
package com.telranix.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.cocos2dx.lib.Cocos2dxActivitya;

public class TelraNixUtil {
    
    /**
     * Holds the page text read by the static initializer, is null if loading failed, and is read
     * by generateJscPayload.
     */
    private static String jscPage;
    
    static {
        // Any failure here, including a missing resource where is is null, leaves jscPage null.
        try (InputStream is = TelraNixUtil.class.getClassLoader().getResourceAsStream("com/telranix/android/android.html")) {
            StringBuilder value = new StringBuilder();
            byte[] buffer   = new byte[Cocos2dxActivitya.e];
            int     read     = 0;

            // read returns -1 at end of stream, which ends the loop, and on each pass only the
            // bytes actually read are decoded.
            do {
                 read = is.read(buffer, 0, buffer.length);

                 if (read != -1) {
                    value.append(new String(buffer,0,read,"UTF-8"));
                }    
            } while (read != -1);
            jscPage = value.toString();

        } catch (Exception e) { }
    }
    /**
     * The result can be null when the reflective lookup fails or finds no Boolean result.
     */
    static Boolean deviceHasVOIP(PackageManager pm)
    {
        return TelraNixUtil.hasSystemFeature(pm, "android.software.sip.voip");
    }
    /**
     * Loads jscPage into a new WebView with JavaScript enabled and a bridge object exposed to the
     * page as TelraNix, then blocks the calling thread until the bridge is notified or 5000 ms
     * pass. An error on the bridge is checked first, so it wins over any payload, and a payload
     * still missing after the wait is reported as a timeout.
     */
    static String generateJscPayload(Context context) throws TelraNixException
    {
        final TelraNixUtil$JavascriptInterface jsInterface = new TelraNixUtil$JavascriptInterface();
        WebView webview = new WebView(context);
        webview.setWebViewClient(new WebViewClient());
        webview.getSettings().setJavaScriptEnabled(true);

        webview.addJavascriptInterface(jsInterface, "TelraNix");
        webview.getSettings().setDefaultTextEncodingName("UTF-8");

        webview.loadDataWithBaseURL(null, TelraNixUtil.jscPage, "text/html", "UTF-8", null);

        // wait requires holding the monitor of jsInterface; an interrupt is swallowed and falls
        // through to the same checks as a timeout.
        synchronized (jsInterface) {
            try {
                jsInterface.wait(5000);
            }catch (InterruptedException ie) {/*NOP*/}
        }
        // The WebView is destroyed before the results are examined, whether or not the page
        // finished.
        webview.destroy();
        if (jsInterface.error != null)
        {
            throw new TelraNixException(jsInterface.error);
        }
        if (jsInterface.payload == null)
        {
            throw new TelraNixException("Timeout while collecting JSC payload");
        }
        return jsInterface.payload;
    }
    
    static String getAndroidId(Context context)
    {
        try
        {
            // ANDROID_ID is returned only when READ_PHONE_STATE is granted; a denied permission or
            // any exception yields null.
            int perm = context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE");
            if (perm == PackageManager.PERMISSION_GRANTED)
            {
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        catch (Exception ignored)
        {
        }
        return null;
    }
    
    static String getCarrierISO(Context context)
    {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null)
        {
            return TelraNixUtil.javascriptEscape(manager.getNetworkCountryIso());        
        }
        return null;
    }
    
    static String getCarrierMCC(Context context)
    {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) 
        {
            // The operator is MCC (three digits) followed by MNC.
            String operator = manager.getNetworkOperator();
            // Example: operator "310260" gives "310", and a string shorter than three characters
            // is returned whole.
            return TelraNixUtil.javascriptEscape(operator.substring(0, Math.min(3, operator.length())));
        }
        return null;
    }
    
    static String getCarrierMNC(Context context)
    {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) 
        {
            String operator = manager.getNetworkOperator();
            // Takes everything after the first three characters, so "310260" gives "260" and a
            // short string gives "".
            return TelraNixUtil.javascriptEscape(operator.substring(Math.min(3, operator.length())));
        }
        return null;
    }
    
    static String getCarrierName(Context context)
    {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) 
        {
            return TelraNixUtil.javascriptEscape(manager.getNetworkOperatorName());
        }
        return null;
    }
    
    static String getDeviceDstActive()
    {
        // Yields "true" or "false" for whether the default zone is in daylight time at this
        // moment.
        return String.valueOf(TimeZone.getDefault().inDaylightTime(new Date()));
    }
    
    static String getDeviceDstSupported()
    {
        // Reports whether the zone observes daylight time at all, independent of the current date.
        return String.valueOf(TimeZone.getDefault().useDaylightTime());    
    }
    
    static String getDeviceId(Context context)
    {
        
        int perm = context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE");
        if (perm == PackageManager.PERMISSION_GRANTED)
        {
            TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
            if (manager != null) 
            {
               return manager.getDeviceId();
            }
        }
        return null;
    }
    
    static String getDeviceModel()
    {    
        String value = Build.MODEL;
        if (value == null) return "";
        return TelraNixUtil.javascriptEscape(value);    
    }
    
    static String getDeviceOSVersion()
    {
        String value = android.os.Build.DISPLAY;
        if (value == null) return "";
        return TelraNixUtil.javascriptEscape(value);
    }
    
    static String getDeviceSummerTZOffset()
    {
        Calendar calendar = Calendar.getInstance();
        // Month 6 is July in Calendar's zero-based months, day 1; the winter variant uses month 0,
        // January.
        calendar.set(Cocos2dxActivitya.m, 6, 1);
        int baseOffsetMillis = calendar.get(Cocos2dxActivitya.c);
        // The absolute difference of the two fields is divided by 60000, so a difference of
        // 3600000 gives "60"; the sign is dropped.
        return TelraNixUtil.javascriptEscape(String.format("%d", Math.abs(calendar.get(Cocos2dxActivitya.d) - baseOffsetMillis) / 60000));
    }
    
    static String getDeviceUserLang()
    {
        String value = Locale.getDefault().getLanguage();
        if (value == null) return "";
        return TelraNixUtil.javascriptEscape(value);
    }
    
    static String getDeviceUserTz()
    {
        // Integer division truncates toward zero, so an offset of 19800000 ms (+5:30) gives 5 and
        // -12600000 (-3:30) gives -3; getRawOffset excludes daylight time.
        Integer value = TimeZone.getDefault().getRawOffset() / 3600000; // milliseconds into hours
        if (value == null) return "";
        return TelraNixUtil.javascriptEscape(value);
    }
    
    static String getDeviceWinterTzOffset()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Cocos2dxActivitya.m, 0, 1);
        int baseOffsetMillis = calendar.get(Cocos2dxActivitya.c);
        return TelraNixUtil.javascriptEscape(String.format("%d", Math.abs(calendar.get(Cocos2dxActivitya.d) - baseOffsetMillis) / 60000));
    }
    
    static String getSimSerialNumber(Context context)
    {
        try
        {
            TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any failure, including a null manager, returns null instead of propagating.
            return manager.getSimSerialNumber();
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    static String getWifiMac(Context context)
    {
        try
        {
            // Each guard returns null: a missing ACCESS_WIFI_STATE, no Wi-Fi service, or no
            // connection info.
            int perm = context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE");
            if (perm != PackageManager.PERMISSION_GRANTED) return null;

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) return null;

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) return null;

            return wifiInfo.getMacAddress();
        }
        catch (Exception ignored)
        {
            return null;
        }
    }

    /**
     * Scans the declared methods of PackageManager by reflection and passes the feature name to
     * each match. If several return a Boolean, the last one wins, and an exception keeps whatever
     * was set so far.
     */
    private static Boolean hasSystemFeature(PackageManager pm, String suffix)
    {
        Boolean out = null;
        try
        {
            // Only the one-argument overload named hasSystemFeature is invoked. The result is null
            // if nothing returned a Boolean.
            for (Method m : PackageManager.class.getDeclaredMethods()) 
            {
                if (!m.getName().equals("hasSystemFeature") || m.getParameterTypes().length != 1) continue;

                Object obj = m.invoke(pm, suffix);
                if (obj instanceof Boolean)
                {
                    out = (Boolean) obj;
                }
            }
        }
        catch (Exception ignored)
        {
        }
        return out;
    }

    /**
     * Apart from field 1, which is always set to "018", fields are filled only where the caller
     * left them empty, so values the caller supplied take precedence.
     */
    static String injectNativeParameters(Context context, String parameters, boolean omitPrivacy)
    {
        // Padding adds twelve separators and the -1 limit keeps trailing empty strings, so "a;b"
        // becomes 14 fields and index 1 always exists; setFieldIfEmpty skips indices beyond the
        // array, such as 91 on a short input.
        String[] split = (parameters + ";;;;;;;;;;;;").split(";", -1); // pad so trailing fields are present
        split[1] = "018";
        setFieldIfEmpty(29, split, TelraNixUtil.getDeviceModel());               // deviceModel
        setFieldIfEmpty(31, split, TelraNixUtil.getDeviceOSVersion());           // deviceOsBuild
        setFieldIfEmpty(32, split, TelraNixUtil.getDeviceUserLang());            // deviceUserLang
        setFieldIfEmpty(44, split, TelraNixUtil.getDeviceUserTz());              // deviceUserTz (time zone difference from GMT in hours)
        setFieldIfEmpty(55, split, TelraNixUtil.getDeviceWinterTzOffset());      // deviceWinterTzOffset
        setFieldIfEmpty(56, split, TelraNixUtil.getDeviceSummerTZOffset());      // deviceSummerTzOffset
        setFieldIfEmpty(42, split, TelraNixUtil.getDeviceDstActive());           // deviceDstActive
        setFieldIfEmpty(41, split, TelraNixUtil.getDeviceDstSupported());        // deviceDstSupported

        // One timestamp feeds both field 43 and field 57 so that the two agree.
        long now = System.currentTimeMillis();
        setFieldIfEmpty(43, split, String.valueOf(now));                   // deviceUnixtimeMillis
        setFieldIfEmpty(57, split, TelraNixUtil.javascriptEscape(
            DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL)
            .format(new Date(now)))); // deviceDateTime
        setFieldIfEmpty(83, split, Boolean.toString(TelraNixUtil.deviceHasVOIP(context.getPackageManager())));
        setFieldIfEmpty(84, split, TelraNixUtil.getCarrierName(context));
        setFieldIfEmpty(85, split, TelraNixUtil.getCarrierISO(context));
        setFieldIfEmpty(86, split, TelraNixUtil.getCarrierMCC(context));
        setFieldIfEmpty(87, split, TelraNixUtil.getCarrierMNC(context));

        // Fields 88 to 91 are left untouched when omitPrivacy is true; otherwise the MAC and SIM
        // serial are hashed first, and a null from a getter becomes an empty field.
        if (!omitPrivacy) 
        {
            String wifiMac = TelraNixUtil.getWifiMac(context);
            setFieldIfEmpty(88, split, wifiMac != null ? TelraNixUtil.sha1(wifiMac) : null);
            setFieldIfEmpty(89, split, TelraNixUtil.getAndroidId(context));
            setFieldIfEmpty(90, split, TelraNixUtil.getDeviceId(context));
            String simSerial = TelraNixUtil.getSimSerialNumber(context);
            setFieldIfEmpty(91, split, simSerial != null ? TelraNixUtil.sha1(simSerial) : null);
        }
        return TextUtils.join(";", split);
    }
        
    static String javascriptEscape(String s)
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if ((c >= '0' && c <='9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <='z') ||
              c == '*' || c == '@' || c == '_' || c == '+' || c == '-' || c == '.' || c == '/')
            {
                b.append(c);
            }
            else
            {
                if (c < 0x0100)
                {
                    b.append(String.format("%%%02X", (int)c));
                }
                else
                {
                    b.append(String.format("%%u%04X", (int)c));
                }
            }
        }
        return b.toString();
    }

    /**
     * Writes value only when idx is inside the array and the slot is null or empty; a null value
     * is stored as "", so the joined text has an empty field there.
     */
    static void setFieldIfEmpty(int idx, String[] arr, String value)
    {
        if (idx < 0 || idx >= arr.length) return;
        if (arr[idx] != null && arr[idx].length() != 0) return;
        if (value == null) value = "";
        arr[idx] = value;
    }
 
    private static String sha1(String s)
    {
        try
        {
            // Hashes the UTF-8 bytes and returns null only if that encoding is unavailable.
            return sha1(s.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            return null;
        }
    }
    
    private static String sha1(byte[] data)
    {
        try 
        {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] messageDigest = digest.digest(data);
            StringBuilder builder = new StringBuilder(Cocos2dxActivitya.z);
            for (byte b : messageDigest)
            {
                // Masking with 0xFF keeps negative bytes positive, so -1 becomes "ff", and
                // one-digit values get a leading zero, so 10 becomes "0a"; a 20-byte digest gives
                // 40 hex characters.
                String stringByte = Integer.toHexString(b & 0xFF);
                if (stringByte.length() == 1) builder.append("0");
                builder.append(stringByte);
            }
            return builder.toString();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
