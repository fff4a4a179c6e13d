package jp.solveren.android.sdk;

/**
 * コメントの読み上げに関するSpeakerです。
 */
public interface NicoNicoSpeaker {

    /**
     * コメント読み上げ時の音量を返します。
     */
    float getVolume();

    /**
     * コメント読み上げ時の音量を設定します。
     */
    void setVolume(float volume);

    /**
     * コメント読み上げ時のスピードです。
     *
     * @return スピード情報。
     */
    public float getSpeed();

    /**
     * コメント読み上げ時のスピードです。
     *
     * @param speed スピード情報。
     */
    public void setSpeed(float speed);

    /**
     * コメント読み上げ時のピッチです。
     *
     * @return ピッチ情報。
     */
    float getPitch();

    /**
     * コメント読み上げ時のピッチを設定します。
     */
    void setPitch(float pitch);

    /**
     * 音声合成が利用可能かどうかを判定します。
     */
    void checkAvailability(CheckAvailabilityCompletionHandler handler);

    /**
     * 音声合成の有効設定を行います。
     *
     * @param isEnabled trueの場合には有効設定を行う。falseの場合には無効設定。
     * @param handler 設定完了の通知のデリゲート。
     */
    void setEnabled(boolean isEnabled, SetEnabledCompletionHandler handler);

    /**
     * 音声合成が有効かどうかになります。
     *
     * @return 現在、音声合成が有効かどうかを取得します。
     */
    boolean isEnabled();

    /**
     * 音声合成の有効設定を行います。
     */
    void setEnabled(final boolean value);

    /**
     * 音声合成により文字列を再生します。
     *
     * @param text 再生文字列。
     */
    void speakWithText(String text);

    /**
     * 音声合成の発声を強制的に開始します。
     *
     * @param text 再生文字列。
     */
    void forceSpeakWithText(String text);

    /**
     * 音声合成を停止します。
     */
    void stop();

    /**
     * 読み上げ待ちの発声をクリアします。
     */
    void clearSpeeches();

    /**
     * 音声合成利用可否の判定結果通知のデリゲートです。
     */
    interface CheckAvailabilityCompletionHandler {

        /**
         * 判定結果の通知を行います。
         *
         * @param error ユーザーに通知可能なエラー。
         */
        void onComplete(NicoNicoError error);
    }

    /**
     * 音声合成有効・無効設定処理の終了を通知するデリゲートです。
     */
    interface SetEnabledCompletionHandler {

        /**
         * 設定が完了したことを通知します。
         */
        void onComplete();
    }
}
