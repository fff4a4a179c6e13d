/*
 * Stores and retrieves an install ID and a conversion-completed flag in the app's private
 * SharedPreferences file, which is named after the package. Debug and production modes use
 * separate keys. When no local ID exists, getInstallId scans installed non-system apps signed with
 * the same key, reads the same preference key from their files, and copies the first non-empty ID
 * it finds into local storage. clear resets the local entries and the entries of those matching
 * apps. The key is chosen from the default config's debug flag at the moment of each call, so
 * switching modes switches which ID is seen.
 */
package jp.zenvanex.omotenashi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * jp.zenvanex.omotenashi パッケージ内の Install Id 永続化に関する (SharedPreferences) ロジックをまとめたクラス
 */
final class InstallIdPreferences {
    private InstallIdPreferences() {
    }

    @NonNull
    private static final String KEY_STATUS_FLAG_DEV = "OMOTENASHI_STATUS_FLG_DEV";
    @NonNull
    private static final String KEY_INSTALL_ID_DEV = "OMOTENASHI_INSTALL_ID_DEV";
    @NonNull
    private static final String KEY_STATUS_FLAG_PROD = "OMOTENASHI_STATUS_FLG";
    @NonNull
    private static final String KEY_INSTALL_ID_PROD = "OMOTENASHI_INSTALL_ID";

    @NonNull
    private static String getStatusFlagKey() {
        // Debug and production use disjoint keys, so an ID stored in one mode is invisible in the
        // other.
        return ConfigManager.getDefaultConfig().isDebugMode() ? KEY_STATUS_FLAG_DEV : KEY_STATUS_FLAG_PROD;
    }

    @NonNull
    private static String getInstallIdKey() {
        return ConfigManager.getDefaultConfig().isDebugMode() ? KEY_INSTALL_ID_DEV : KEY_INSTALL_ID_PROD;
    }

    /**
     * 引数の context を元に読み取るための SharedPreferences を取得して返します。<br>
     * MODE_PRIVATE の SharedPreferences を返却します。
     * @param context 現在のコンテキストのインスタンス
     * @return SharedPreferences
     */
    @NonNull
    private static SharedPreferences getLocalSharedPreferences(@NonNull Context context) {
        // The file is named after the given context's package. That is what lets the same helpers
        // reach another package's file when given that package's context.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * SharedPreference から導入計測完了フラグの状態を得る
     * @param context 現在のコンテキストのインスタンス
     * @return 導入計測完了フラグの状態
     */
    public static boolean isConversionCompleted(@NonNull Context context) {
        final SharedPreferences sp = getLocalSharedPreferences(context);
        // Returns false when the flag was never written, and also after the reset in
        // deleteInstallIdFromPreference.
        return sp.getBoolean(getStatusFlagKey(), false);
    }

    /**
     * コンバージョンの完了状態を Preference に保存する
     *
     * @param context   Application の Context
     * @param installId インストール ID
     */
    public static void setConversionCompleted(@NonNull Context context, @NonNull String installId) {
        // The flag and the ID are written in a single edit. apply updates the in-memory values at
        // once and persists them asynchronously.
        getLocalSharedPreferences(context).edit().putBoolean(getStatusFlagKey(), true).putString(getInstallIdKey(), installId).apply();
    }

    /**
     * 指定した Install Id を Preference に保存します
     *
     * @param context   Application の Context
     * @param installId インストール ID
     */
    @SuppressLint("WorldReadableFiles")
    public static void setInstallId(@NonNull Context context, @NonNull String installId) {
        getLocalSharedPreferences(context).edit().putString(getInstallIdKey(), installId).apply();
    }

    /**
     * SharedPreferences に記載されたインストールIDを取得する
     * @param context application context インスタンス
     * @return インストールID
     */
    @Nullable
    public static String readLocal(@NonNull Context context) {
        final SharedPreferences sp = getLocalSharedPreferences(context);
        // Returns null when the key was never written, but an empty string after a reset. Callers
        // must treat both as missing, as getInstallId does.
        return sp.getString(getInstallIdKey(), null);
    }

    /**
     * インストール済みの他のアプリケーションの SharedPreferences から install_id を取得する
     * @param context Application context
     * @return 他のアプリケーションからコピーしてきた install_id
     */
    @Nullable
    private static String readWorldInstallId(@NonNull Context context) {
        // Installed apps are checked in the order the package manager returns them. The first
        // match holding a non-empty ID ends the scan.
        for (ApplicationInfo pkg : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            // only apps signed with this app's key hand over their install id
            if ((pkg.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0
                    && context.getPackageManager().checkSignatures(context.getPackageName(), pkg.packageName) == PackageManager.SIGNATURE_MATCH) {
                try {
                    // Opens the other package's context so its preferences file, named after that
                    // package, can be read.
                    final Context otherAppContext = context.createPackageContext(pkg.packageName, Context.CONTEXT_IGNORE_SECURITY);
                    final SharedPreferences sp = otherAppContext.getSharedPreferences(pkg.packageName, Context.MODE_PRIVATE);
                    // The empty default lets reset entries, which hold the empty string, be
                    // skipped the same way as absent ones.
                    final String installId = sp.getString(getInstallIdKey(), "");
                    OmoteLog.v("Checking if shared preference exists: %s", pkg.packageName);
                    if (!installId.isEmpty()) {
                        return installId;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    OmoteLog.e("SharedPref: %s", e.getLocalizedMessage());
                }
            }
        }

        return null;
    }

    /**
     * ローカルの Install Id を読み取り、なければ他のアプリケーションに保存された Install Id を読み取ります。
     * @param context context インスタンス
     * @return install_id
     */
    @Nullable
    public static String getInstallId(@NonNull Context context) {
        String installId = readLocal(context);
        // The scan of other apps runs only when the local ID is missing or was reset to the empty
        // string.
        if (installId == null || installId.isEmpty()) {
            try {
                if ((installId = readWorldInstallId(context)) != null && !installId.isEmpty()) {
                    OmoteLog.v("Read Preference from the world: %s", installId);
                    // Only the ID is copied locally, not the conversion flag, so later calls
                    // return it without scanning again.
                    setInstallId(context, installId);
                } else {
                    installId = null;
                    OmoteLog.v("World Preference not found.");
                }
            } catch (SecurityException e) {
                OmoteLog.e("Failed to readWorldInstallId.");
                installId = null;
            }
        }
        return installId;
    }

    /**
     * Install Id を安全に取得します。
     * error handling が面倒なので Nullability を気にせず使いたい場合に利用します。
     * @param context context インスタンス
     * @return install id
     */
    @NonNull
    public static String safeGetInstallId(@NonNull Context context) {
        final String installId = getInstallId(context);
        // Maps null to an empty string, so callers cannot tell a missing ID from a reset one.
        return installId != null ? installId : "";
    }

    /**
     * インストールID、コンバージョンフラグに空文字を保存してリセットする
     */
    @SuppressLint("WorldReadableFiles")
    public static void clearLocal(@NonNull Context context) {
        // Only this app's entries are reset. clear also resets those of matching apps.
        deleteInstallIdFromPreference(context);
    }

    private static void deleteInstallIdFromPreference(@NonNull Context context) {
        // Resetting writes an empty ID and a false flag rather than removing the keys. Because the
        // file is named after the context's package, passing another app's context resets that
        // app's entries.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(getInstallIdKey(), "")
                .putBoolean(getStatusFlagKey(), false)
                .apply();
    }

    /**
     * 他のアプリケーションが書き込んでいる可能性のある sharepref を削除します。
     */
    private static void clearWorld(@NonNull Context context) {
        for (ApplicationInfo pkg : context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            // the same apps as readWorldInstallId: those signed with this app's key
            if ((pkg.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0 // 第三者のアプリケーションを対象とする。
                    && context.getPackageManager().checkSignatures(context.getPackageName(), pkg.packageName) == PackageManager.SIGNATURE_MATCH) {
                try {
                    // Each matching app's entries are reset. A package that cannot be opened is
                    // logged and skipped, and the loop carries on.
                    final Context otherAppContext = context.createPackageContext(pkg.packageName, Context.CONTEXT_IGNORE_SECURITY);
                    deleteInstallIdFromPreference(otherAppContext);
                } catch (PackageManager.NameNotFoundException e) {
                    OmoteLog.e("SharedPref: %s", e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * ローカルと、第三者のアプリケーションが持っている可能性のある永続データを初期化する
     * @param context Application Context のインスタンス
     */
    public static void clear(@NonNull Context context) {
        // Local entries are reset first, so they end up cleared even if scanning other apps throws
        // a SecurityException.
        clearLocal(context);
        try {
            clearWorld(context);
        } catch (SecurityException e) {
            OmoteLog.e("Failed to delete World.");
        }
    }
}
