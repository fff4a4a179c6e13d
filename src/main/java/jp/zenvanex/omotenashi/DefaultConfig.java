/*
 * Resolves configuration strings first from the application's manifest meta-data and then from
 * values registered through set, and also holds a process-wide debug flag. All state is static, so
 * every instance shares the cached ApplicationInfo, the per-key cache of manifest values, the
 * registered defaults and the flag. The manifest lookup reads the context held by the shared
 * component, so get needs that component set up first.
 */
package jp.zenvanex.omotenashi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class DefaultConfig implements Config {
    private static boolean sIsDebugMode = false;
    private static final Map<String, String> sDefaultValues = new ConcurrentHashMap<String, String>() {
        private static final long serialVersionUID = 6137533681099709619L;
    };
    @Nullable
    private static ApplicationInfo mCachedInfo;
    @NonNull
    private final static Map<String, String> mCachedPair = new ConcurrentHashMap<>();

    @Nullable
    private String getFromManifest(@NonNull String key) {
        final Context context = Component.getInstance().getContext();
        try {
            // The ApplicationInfo with meta-data is fetched once and then reused for every later
            // lookup in the process.
            if (mCachedInfo == null) {
                mCachedInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException e) {
            OmoteLog.e(e.getMessage());
        }

        // A manifest with no meta-data block at all is a setup error. It throws here instead of
        // returning null, even for keys that have a registered default.
        if (mCachedInfo.metaData == null) {
            throw new InvalidSettingException(key, "AndroidManifest.xml: <meta-data> is missing in <application>...</application>. (%s)");
        }

        // Keys found in the manifest are memoised. An absent key is looked up in the bundle again
        // on every call, because null results are not cached.
        String result = mCachedPair.get(key);
        if (result != null) {
            OmoteLog.v("Get config value from cached pair. (%s: %s)", key, result);
        } else {
            result = mCachedInfo.metaData.getString(key);
            if (result != null) {
                OmoteLog.v("Get config value from manifest. (%s: %s)", key, result);
                mCachedPair.put(key, result);
            }
        }

        return result;
    }

    @Override
    @Nullable
    public String get(@NonNull String key) {
        // Manifest values take precedence. A key set through set is returned only when the
        // manifest has no string for it.
        String value = getFromManifest(key);
        return value != null ? value : sDefaultValues.get(key);
    }

    @Override
    public boolean isDebugMode() {
        return sIsDebugMode;
    }

    @Override
    public void set(@NonNull String key, @NonNull String value) {
        // Registered values sit below the manifest, so setting a key the manifest also declares
        // has no visible effect on get.
        sDefaultValues.put(key, value);
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        sIsDebugMode = isDebugMode;
    }
}
