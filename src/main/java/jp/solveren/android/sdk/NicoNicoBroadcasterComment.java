package jp.solveren.android.sdk;

/**
 * A comment of the program's broadcaster.
 */
public class NicoNicoBroadcasterComment {

    private final int number;
    private final String text;
    private final int vpos;

    /**
     * Package-private: only this package makes them.
     */
    NicoNicoBroadcasterComment(int number, String text, int vpos) {
        this.number = number;
        this.text = text;
        this.vpos = vpos;
    }

    public int getNumber() {
        return number;
    }

    public String getText() {
        return text;
    }

    /**
     * Position in the program, in hundredths of a second.
     */
    public int getVpos() {
        // 1500 is 15 seconds into the program.
        return vpos;
    }
}
