package jp.solveren.android.sdk;

import java.util.EnumSet;

/**
 * Settings the SDK reads during initialize; DefaultNicoNicoFeatures gives a full set of values.
 */
public interface NicoNicoFeatures {

    /**
     * 8bitのみの設定の取得を行います。
     *
     * @return 8bitモードのみで配信するかどうか。
     */
    boolean getAudio8bitOnly();

    /**
     * SDKが利用を許可しているサービスの種類を取得します。
     *
     * @return サービス種別。
     */
    EnumSet<NicoNicoAvailableServiceType> getAvailableServiceType();

    /**
     * 配信時にコメントを描画するかどうかの設定の取得を行います。
     *
     * @return コメントを描画する場合はtrue。
     */
    boolean getEnableRenderingCommentsForPublish();

    /**
     * Twitterとの連携をオンにするかどうかの取得を行います。
     *
     * @return Twitter連携を行う場合はtrue。
     */
    boolean getEnableShareTwitter();

    /**
     * フレームワークから起動する際のフレームワークタイプの値を取得します。
     *
     * @return フレームワークタイプ文字列。デフォルトは"unspecified"。
     */
    String getFrameworkType();

    /**
     * ライブ配信時のコメント数の最大値の取得を行います。
     *
     * @return 最大同時コメント表示数 - 表示可能なコメント数の上限値。
     */
    int getMaxCapacityForLiveComments();

    /**
     * 配信時のカメラ撮影を許可するかどうかの取得を行います。
     *
     * @return カメラ撮影を許可する場合はtrue。
     */
    boolean getPermittedRecordingCameraForPublishing();

    /**
     * 番組終了時通知の時間を返します。
     *
     * @return 番組終了時通知の何秒前か
     */
    int getProgramEndPrenoticeTime();

    /**
     * ダミーのコメントを表示するかどうかの取得を行います。
     *
     * @return ダミーコメント表示 - 開発用にダミーコメントを表示するようにするかどうかの切り替え。
     */
    boolean getShouldGenerateDummyCommentsForPublishing();

    /**
     * 実装バリデーションのポリシーを取得します。{@link NicoNicoSupportValidationPolicy}に定数値が定義されています。
     *
     * @return 実装バリデーションのポリシー。
     */
    String getSupportValidationPolicy();

    /**
     * TwitterAPI共有のClientIdを返します。
     *
     * @return Twitter認証に利用するID
     */
    String getTwitterClientId();

    /**
     * TwitterAPI共有のClientSecretを返します。
     *
     * @return Twitter認証に利用するSecret
     */
    String getTwitterClientSecret();
}
