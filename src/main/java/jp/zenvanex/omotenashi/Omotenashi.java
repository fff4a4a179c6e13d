package jp.zenvanex.omotenashi;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import java.util.Map;

import org.json.JSONObject;

/**
 * Omotenashi SDK の メインクラスです。
 *
 * Omotenashi SDK を使用するには
 * {@link #setUp(Context)} を最初に呼び出します。
 * イベント取得などは {@link #sendEvent(int, String, String, String, String, String, double, int, String, EventApiListener)}
 * などを通じて行います。
 * Omotenashi SDK の使用を終了したい場合は {@link #tearDown()} を呼び出します。
 */
public final class Omotenashi {
    /**
     * Shown as a long toast whenever debug mode is on after setup.
     */
    private static final String DEBUG_MODE_TOAST_MESSAGE = "OmotenashiSDK は Debug Mode です。";

    private Omotenashi() { }

    /**
     * 広告の幅に対応する、広告の高さを取得する.
     *
     * @param adWidth 広告の幅
     * @return 広告幅に対応する広告の高さ
     */
    public static int getAdHeight(int adWidth) {
        // Most entry points below throw IllegalStateException until setUp has run.
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        return DisplayUtil.getAdHeight(adWidth);
    }

    /**
     * 密度の取得.
     *
     * @return 密度
     */
    public static float getDensity() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        return DisplayUtil.getDensity();
    }

    /**
     * Omotenashi SDK の初期化.
     *
     * @param context Context
     */
    @MainThread
    public static synchronized void setUp(@NonNull Context context) {
        OmoteLog.i("Omotenashi SDK version: %s", "4.5.1.1");
        // The advertising ID fetch starts on every call, even when already initialized.
        AdvertisingId.getInstance().fetchAdvertisingIdAsync(context);
        // A second setUp only logs; the component, fingerprint state and toast are not redone.
        if (Component.isInitialized()) {
            OmoteLog.e("Omotenashi SDK は既に初期化済みです。");
        } else {
            Component.setUp(context);
            FingerprintUtil.initialize();
            // Runs after Component.setUp, since the toast needs the component's context.
            showDebugModeToast();
        }
    }

    private static void showDebugModeToast() {
        if (Component.isInitialized() && Omotenashi.isDebugMode()) {
            final Context context = Component.getInstance().getContext();
            // Posted to the main looper so the toast works when the caller is not on the main
            // thread.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, DEBUG_MODE_TOAST_MESSAGE, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Omotenashi SDK の 終了.
     */
    public static synchronized void tearDown() {
        // Throws if called twice without an intervening setUp.
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        Component.tearDown();
    }

    /**
     * Debug Mode の設定.
     *
     * Debug Mode の場合、Debugサーバーに接続されます。
     * また、全てのリクエストにOmotenashiSDKのログ出力を行います。
     *
     * @param enabled Debug Modeにするかどうか
     */
    public static void setDebugMode(boolean enabled) {
        // Also switches logging on or off, overriding any earlier setDebugLogEnabled call.
        ConfigManager.getDefaultConfig().setDebugMode(enabled);
        OmoteLog.setDebugLogEnabled(enabled);
        // Shows the toast only if the SDK is already initialized and enabled is true.
        showDebugModeToast();
    }

    /**
     * Debug Mode の取得.
     *
     * @return Debug Mode かどうか
     */
    public static boolean isDebugMode() {
        return ConfigManager.getDefaultConfig().isDebugMode();
    }

    /**
     * OmotenashiSDKのログ出力を設定する.
     *
     * @param enabled ログ出力する可能性があるかどうか
     */
    public static void setDebugLogEnabled(boolean enabled) {
        // Changes logging only; the server URL keeps following the debug mode flag.
        OmoteLog.setDebugLogEnabled(enabled);
    }

    /**
     * インストールIDの取得.
     *
     * @return インストールID
     */
    @Nullable
    public static String getInstallId() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        return InstallIdPreferences.getInstallId(Component.getInstance().getContext());
    }

    /**
     * インストールIDの削除.
     */
    public static void deleteInstallId() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        InstallIdPreferences.clear(Component.getInstance().getContext());
    }

    /**
     * ローカルに保存したインストールIDの削除.
     *
     */
    public static void deleteInstallIdLocal() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        InstallIdPreferences.clearLocal(Component.getInstance().getContext());
    }

    /**
     * AppViewer IDの削除.
     */
    public static void deleteAppViewerId() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        AppViewerIdPreference.delete();
    }

    /**
     * ローカルに保存したインストールIDの取得.
     *
     * @return ローカルに保存したインストールID
     */
    @Nullable
    public static String getInstallIdLocal() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        return InstallIdPreferences.readLocal(Component.getInstance().getContext());
    }

    /**
     * AppViewer IDの取得.
     *
     * @return AppViewer ID
     */
    @NonNull
    public static String getAppViewerId() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        return AppViewerIdPreference.safeGet();
    }

    /**
     * SDKのバージョンの取得.
     *
     * @return SDKのバージョン
     */
    @NonNull
    public static String getSdkVersion() {
        // Must match the version sent in request headers and query parameters.
        return "4.5.1.1";
    }

    /**
     * SDKエディションの取得.
     *
     * @return SDKエディション
     */
    @NonNull
    public static String getSdkEdition() {
        return "P";
    }

    /**
     * リクエスト送信の可否をセットする.
     *
     * @param enabled リクエスト送信の可否
     */
    public static void setRequestEnabled(boolean enabled) {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        ApiRequestMode.setEnabled(enabled);
    }

    /**
     * リクエスト送信が有効かどうかを取得する.
     *
     * @return リクエスト送信が有効かどうか
     */
    public static boolean isRequestEnabled() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        return ApiRequestMode.isEnabled();
    }

    /**
     * イベントの送信.
     *
     * @param eventId           イベント ID
     * @param action            獲得方法
     * @param label             ラベル
     * @param orderId           注文 ID
     * @param sku               SKU
     * @param itemName          商品名
     * @param price             単価
     * @param quantity          商品数
     * @param currency          通貨の種類
     * @param listener          イベント送信完了リスナー
     */
    @MainThread
    public static void sendEvent(
            int eventId,
            @Nullable String action,
            @Nullable String label,
            @Nullable String orderId,
            @Nullable String sku,
            @Nullable String itemName,
            double price,
            int quantity,
            @Nullable String currency,
            @Nullable EventApiListener listener) {

        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }

        EventApiRequest.sendEvent(eventId, action, label, orderId, sku, itemName, price, quantity,
                currency, listener);
    }

    /**
     * セッションの送信.
     */
    @MainThread
    public static void sendSession() {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        SessionApiRequest.sendSession();
    }

    /**
     * UIDとTOKENの送信（プッシュ配信用）.
     *
     * プッシュ通知を配信できるようにする設定を行います。
     * 通知を受け取るには、 {@link #sendIsEnablePush(boolean, boolean, EventApiListener)}
     * を合わせて実行する必要があります。
     *
     * @param uid      開発者が任意に設定したユーザID
     * @param token    プッシュ通知用のトークン
     * @param sendPush プッシュ通知を許諾しているかどうか
     * @param listener イベント送信完了リスナー
     */
    @MainThread
    public static void sendUidAndToken(
            @NonNull String uid,
            @NonNull String token,
            boolean sendPush,
            @Nullable EventApiListener listener
    ) {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        PushNotificationApi.sendUidAndToken(uid, token, sendPush, listener);
    }

    /**
     * プッシュ通知からのアプリ起動を送信（プッシュ集計用）.
     *
     * @param uid            開発者が任意に設定したUID
     * @param trackingId     コンバージョン計測用のトラッキングID
     * @param launchMetadata 開発者が自由に使用できるJSONメタデータ (nullable)
     * @throws IllegalStateException SDKのセットアップが完了していない場合
     */
    @MainThread
    public static void sendLaunchFromNotification(
            @NonNull String uid,
            @NonNull String trackingId,
            @Nullable JSONObject launchMetadata
    ) {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        PushNotificationApi.sendLaunchFromNotification(uid, trackingId, launchMetadata);
    }

    /**
     * プッシュ通知導入時の設定・状況を送信（プッシュ集計用）.
     *
     * プッシュ通知を受信できるようにする設定を行います。
     * 配信を行うには、 {@link #sendUidAndToken(String, String, boolean, EventApiListener)}
     * を合わせて実行する必要があります。
     *
     * @param isEnablePush  プッシュ通知をActual（実際に受け取れる状態）にするか
     * @param forceSubmit   プッシュ通知を Potential（潜在的な受取ユーザ）にするか
     * @param eventApiListener     イベント送信完了リスナー
     */
    @MainThread
    public static void sendIsEnablePush(
            boolean isEnablePush,
            boolean forceSubmit,
            @Nullable EventApiListener eventApiListener
    ) {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        PushNotificationApi.sendIsEnablePush(isEnablePush, forceSubmit, eventApiListener);
    }

    /**
     * LTVの送信.
     *
     * @param ltv LTV
     */
    @MainThread
    public static void sendLtv(int ltv) {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }

        // The temporary parameters from addParameter are sent once with this LTV and then cleared,
        // so they do not carry into the next LTV.
        Map<String, String> ltvParams = Component.getInstance().getTemporaryLtvParams();
        LtvApiRequest.sendLtv(ltv, ltvParams);
        // Clearing after the send call assumes sendLtv has already read the map; passing it on to
        // work done later would see an empty map.
        ltvParams.clear();
    }

    /**
     * コンバージョンの送信.
     *
     * @param conversionId コンバージョンID
     */
    @MainThread
    public static void sendConversion(@NonNull String conversionId) {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        ConversionApiRequest.sendConversion(conversionId);
    }

    /**
     * 広告表示の送信.
     *
     * @param adId     広告ID
     * @param position 広告の表示位置
     * @param width    広告の幅
     * @param listener AdApiListener
     */
    @MainThread
    public static void showAd(
            @NonNull String adId,
            @NonNull String position,
            int width,
            @NonNull AdApiListener listener
    ) {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        AdLinkApiRequest.showAd(adId, position, width, listener);
    }

    /**
     * 測定広告の送信.
     * @param context Context
     * @param adId 測定広告ID
     */
    @MainThread
    public static void measurementAd(@NonNull Context context, int adId, @Nullable MeasurementAdApiListener listener) {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        MeasurementAdApiRequest.sendMeasurementAd(context, adId, listener);
    }

    /**
     * 一時的に設定を付け加える.
     *
     * @param key   LTVパラメータのキー
     * @param value LTVパラメータの値
     */
    public static void addParameter(@NonNull String key, @NonNull String value) {
        if (!Component.isInitialized()) {
            throw new IllegalStateException("setUp が呼ばれていません。");
        }
        // Kept only until the next sendLtv, which clears them.
        Component.getInstance().getTemporaryLtvParams().put(key, value);
    }

    /**
     * Debug用インターフェースのセット.
     * SDKが初期化されていない場合は何もしません。
     *
     * @see Omotenashi#setDebugMode Debug mode を有効化するためのセットアップ
     * @param debugListener DebugApiListener
     */
    public static void setDebugApiListener(@NonNull DebugApiListener debugListener) {
        // Silently ignored before setUp, unlike the other methods, which throw.
        if (Component.isInitialized()) {
            Component.getInstance().setDebugListener(debugListener);
        }
    }
}
