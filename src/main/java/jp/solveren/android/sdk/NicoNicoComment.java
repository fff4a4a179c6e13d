package jp.solveren.android.sdk;

/**
 * A viewer's comment. The bridge hands the ordinals of its position and size to native code, and
 * the JSON codes match them: Middle and Medium 0, Top and Big 1, Bottom and Small 2.
 */
public class NicoNicoComment {

    /**
     * The order must stay as it is, or the ordinals stop matching the JSON codes and the native
     * side.
     */
    public enum Position {
        Middle,
        Top,
        Bottom
    }

    public enum Size {
        Medium,
        Big,
        Small
    }

    private final int color;
    private final int number;
    private final Position position;
    private final Size size;
    private final String text;
    private final int vpos;
    private final boolean mine;

    /**
     * Package-private: only this package makes them.
     */
    NicoNicoComment(int color, int number, Position position, Size size, String text, int vpos, boolean mine) {
        this.color = color;
        this.number = number;
        this.position = position;
        this.size = size;
        this.text = text;
        this.vpos = vpos;
        this.mine = mine;
    }

    /**
     * Colour as ARGB.
     */
    public int getColor() {
        return color;
    }

    public int getNumber() {
        return number;
    }

    public Position getPosition() {
        return position;
    }

    public Size getSize() {
        return size;
    }

    public String getText() {
        return text;
    }

    /**
     * Position in the program, in hundredths of a second.
     */
    public int getVpos() {
        // 250 is 2.5 seconds into the program.
        return vpos;
    }

    public boolean isMine() {
        return mine;
    }
}
