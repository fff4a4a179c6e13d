package jp.solveren.android.sdk;

/**
 * バックステージパスコメントを表すインターフェースです
 *
 * @see {@link NicoNicoEventListener#niconicoDidReceiveBackStagePassComment(NicoNicoBackStagePassComment)}
 * @see {@link NicoNicoEventListener#niconicoDidReceiveBackStagePassCommentWhileDisconnected(NicoNicoBackStagePassComment)}
 */
public interface NicoNicoBackStagePassComment {

    /**
     * 名前を返します。
     *
     * @return 名前
     */
    String getName();

    /**
     * 本文を返します。
     *
     * @return 本文
     */
    String getText();

    /**
     * 位置を返します。
     *
     * @return 位置
     */
    int getVpos();

    /**
     * 色を返します。
     *
     * @return 色
     */
    int getColor();

    /**
     * 番号を返します。
     *
     * @return 番号
     */
    int getNumber();
}
