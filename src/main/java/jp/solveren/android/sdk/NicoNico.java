package jp.solveren.android.sdk;

import android.app.Activity;

import java.util.List;

import jp.solveren.android.sdk.infrastructure.SdkBootstrap;

/**
 * niconico( SDK ) 機能を提供する最上位クラスです。
 * <br><br>
 * {@link #initialize} による初期化を行ってから利用してください。
 * <br><br>
 * 本クラスのインスタンスを取得するには、{@link #getSharedInstance} を利用します。
 */
public abstract class NicoNico {

    //--------------------------------------------------
    // enum
    //--------------------------------------------------
    /**
     * 動作モード。
     */
    public enum ConfigurationMode {

        /**
         * Debugモード
         */
        Debug,

        /**
         * Releaseモード
         */
        Release
    }
    //--------------------------------------------------
    // 初期化関連
    //--------------------------------------------------

    /**
     * 共有インスタンスを取得します。
     *
     * @return 共有インスタンス。
     */
    public static NicoNico getSharedInstance() {
        // Every call returns the same shared instance held by NicoNicoInternal.
        return NicoNicoInternal.getInstance();
    }

    /**
     * バージョンを取得します。
     *
     * @return niconico( SDK )バージョン。
     */
    public static String getVersion() {
        // Obtains the instance first so the SDK internals exist before the version is read.
        NicoNicoInternal.getInstance();
        return NicoNicoInternal.getVersion();
    }

    /**
     * 初期化を行います。
     *
     * @param activity 呼び出し元Activity。
     * @param clientApplicationKey アプリケーションのkey。
     * @param clientApplicationSecret アプリケーションのsecret。
     * @param features 機能の有無など、動作設定。
     */
    public static void initialize(Activity activity, String clientApplicationKey, String clientApplicationSecret, NicoNicoFeatures features) {
        // Bootstrap setup runs before the internal initialize, so the infrastructure is ready when
        // initialization uses it.
        SdkBootstrap.setup();
        NicoNicoInternal.initialize(activity, clientApplicationKey, clientApplicationSecret, features);
    }

    /**
     * 有効性を取得します。
     *
     * @return 有効ならtrue、無効ならfalse。
     */
    public static boolean isEnabled() {
        return NicoNicoInternal.isEnabled();
    }

    //--------------------------------------------------
    // プロパティ
    //--------------------------------------------------

    /**
     * アプリケーションのkeyを取得します。
     */
    public abstract String getClientId();

    /**
     * アプリケーションのsecretを取得します。
     */
    public abstract String getClientSecret();

    /**
     * カレントユーザーを取得します。
     *
     * @return カレントユーザー。
     */
    public abstract NicoNicoUser getCurrentUser();

    /**
     * 動作モード。動作モードを取得します。
     */
    public abstract ConfigurationMode getConfigurationMode();

    /**
     * 動作モードを設定します。
     */
    public abstract void setConfigurationMode(ConfigurationMode configurationMode);

    /**
     * 音声合成Speaker。
     * {@link NicoNicoSpeaker}を返します。
     *
     * @return Speakerインターフェース。
     */
    public abstract NicoNicoSpeaker getSpeaker();

    /**
     * 配信Publisher。
     * {@link NicoNicoPublisher}を返します。
     *
     * @return Publisherインターフェース。
     */
    public abstract NicoNicoPublisher getPublisher();

    /**
     * デリゲートを返します。
     * {@link NicoNicoEventListener}を返します。
     *
     * @return デリゲートのインターフェース。
     */
    public abstract NicoNicoEventListener getEventListener();

    /**
     * デリゲートを設定します。
     * {@link NicoNicoEventListener}を設定します。
     */
    public abstract void setEventListener(NicoNicoEventListener eventListener);


    /**
     * カメラを返します。
     * {@link NicoNicoCamera}を返します。
     *
     * @return カメラのインターフェース。
     */
    public abstract NicoNicoCamera getCamera();

    //--------------------------------------------------
    // 認証
    //--------------------------------------------------
    /**
     * 認証完了通知のデリゲートです。
     */
    public static interface AuthenticationListener {

        /**
         * 認証完了時の通知です。
         *
         * @param user  NicoNicoユーザー。
         */
        public void onAuthenticationFinished(NicoNicoUser user);
    }
    
    /**
     * 認証を行います。
     *
     * @param handler 結果が返却される場合の通知先デリゲートです。
     */
    public abstract void authenticateWithCompletionHandler(AuthenticationListener handler);

    /**
     * Signs the current user out.
     */
    public abstract void destroySession();

    //--------------------------------------------------
    // 表示コントロール
    //--------------------------------------------------

    /**
     * 表示中かどうかを取得します。
     *
     * @return 表示中の場合は、{@code true}を返します。表示中ではない場合には、{@code false}を返します。
     */
    public abstract boolean isViewVisible();

    /**
     * 子画面が表示中かどうかを取得します。
     *
     * @return 子画面が表示中の場合は、{@code true}を返します。表示中ではない場合には、{@code false}を返します。
     */
    public abstract boolean isChildViewVisible();


    /**
     * 番組公開用のメニュー画面を表示します。
     * @return 表示の成否。
     */
    public abstract boolean showPublishMenu();

    /**
     * 番組公開用のUIを表示します。
     */
    public abstract boolean showPublishView();

    /**
     * 番組公開用のUIを、番組情報を指定して表示します。
     * 
     * @param title タイトル。
     * @param description 説明。
     * @param tags タグのリスト。
     */
    public abstract boolean showPublishViewWithTitle(String title, String description, List<String> tags);
    /**
     * ニコ生ポータルを表示します( ピックアップコンテンツ指定あり )。
     *
     * @param pickUpContents ピックアップコンテンツのリスト。
     */
    public abstract boolean showPortalViewWithPickUpContents(List<String> pickUpContents);

    /**
     * ニコ生ポータルを表示します( タグ指定あり )。
     *
     * @param pickUpContents ピックアップコンテンツのリスト。
     * @param title タイトル。
     * @param description 説明。
     * @param standardTags タグのリスト。
     */
    public abstract boolean showPortalViewWithPickUpContents(List<String> pickUpContents, String title, String description, List<String> standardTags);
}
