package jp.solveren.android.sdk;

/**
 * Callbacks for view, publishing, statistics and comment events; every method must be implemented,
 * even if empty.
 */
public interface NicoNicoEventListener {

    /**
     * 準備完了を示します。利用可能なPublisherを通知します。
     *
     * @param publisher 利用可能なPublisher
     */
    void niconicoReadyForPublishing(NicoNicoPublisher publisher);

    /**
     * 処理が失敗した場合のイベントです。
     *
     * @param error 生放送SDKで発生したエラーです。
     */
    void niconicoDidFailWithError(NicoNicoError error);

    /*
     * ビューの状態 
     */
    /**
     * ニコ生ポータルもしくは番組公開用の画面が表示される前のイベントです。
     */
    void niconicoWillShowView();

    /**
     * ニコ生ポータルもしくは番組公開用の画面が表示完了したことを示すイベントです。
     */
    void niconicoDidShowView();

    /**
     * ニコ生ポータルもしくは番組公開用の画面が非表示になる前のイベントです。
     */
    void niconicoWillHideView();

    /**
     * ニコ生ポータルもしくは番組公開用の画面が非表示になったことを示すイベントです。
     */
    void niconicoDidHideView();

    /*
     * 子画面動作 
     */
    /**
     * 子画面が表示されるためのイベントです。
     * viewには表示画面の種別が渡されます。
     */
    void niconicoWillShowChildView(NicoNicoView view);

    /**
     * 子画面が表示されたためのイベントです。
     * viewには表示画面の種別が渡されます。
     */
    void niconicoDidShowChildView(NicoNicoView view);

    /**
     * 子画面が非表示になるためのイベントです。
     */
    void niconicoWillHideChildView();

    /**
     * 子画面が非表示になったためのイベントです。
     */
    void niconicoDidHideChildView();

    /*
     * 配信状態 
     */
    /**
     * 配信開始のイベントです。
     */
    void niconicoDidStartPublishing();

    /**
     * 一時停止復帰のイベントです。
     */
    void niconicoDidResumePublishing();

    /**
     * 一時停止のイベントです。
     */
    void niconicoDidPausePublishing();

    /**
     * 配信終了のイベントです。
     */
    void niconicoDidFinishPublishing();

    /*
     * 状態更新イベント 
     */
    /**
     * 配信番組の統計情報が更新されたときのイベントです。
     */
    void niconicoDidUpdateProgramStatistics(NicoNicoProgramStatistics statistics);

    /**
     * 配信時間の遷移を通知するイベントです。
     */
    void niconicoDidUpdateElapsedTime(long elapsed, long remained);

    /**
     * 配信待機の開始を通知するイベントです。
     */
    void niconicoDidBeginWaitingForPublishing();

    /**
     * 番組終了前の通知時間になったことを通知するイベントです。
     */
    void niconicoProgramEndPrenotice();

    /**
     * バックステージパスコメントを受け取ったときに呼ばれます。
     *
     * @param comment 受信したコメント
     */
    void niconicoDidReceiveBackStagePassComment(NicoNicoBackStagePassComment comment);

    /**
     * 切断中のバックステージパスコメントを受信したときに呼ばれます。
     *
     * @param comment 受信したコメント
     */
    void niconicoDidReceiveBackStagePassCommentWhileDisconnected(NicoNicoBackStagePassComment comment);

    /**
     * 配信者コメントを受け取ったときに呼ばれます。
     *
     * @param comment 受信したコメント
     * @param time 時間
     */
    void niconicoDidReceiveBroadcasterComment(NicoNicoBroadcasterComment comment, long time);

    /**
     * 切断中の配信者コメントを受信したときに呼ばれます。
     *
     * @param comment 受信したコメント
     */
    void niconicoDidReceiveBroadcasterCommentWhileDisconnected(NicoNicoBroadcasterComment comment);

    /**
     * 一般コメントを受け取ったときに呼ばれます。
     *
     * @param comment 受信したコメント
     */
    void niconicoDidReceiveComment(NicoNicoComment comment);

    /**
     * 切断中の一般コメントを受信したときに呼ばれます。
     *
     * @param comment 受信したコメント
     */
    void niconicoDidReceiveCommentWhileDisconnected(NicoNicoComment comment);
}
