/*
 * Composites one ARGB color over another with the standard source-over formula, using 0–255
 * integer channels and integer division, so results truncate toward zero.
 */
package color;

import android.graphics.Color;

public final class ColorBlender {

    public static final int ZERO;

    static {
        ZERO = 0;
    }

    // Composites the foreground color over the background color using their alpha values
    public static int blend(int foreground, int background) {
        int backgroundAlpha = Color.alpha(background);
        int foregroundAlpha = Color.alpha(foreground);
        // Equals foregroundAlpha + backgroundAlpha*(255-foregroundAlpha)/255; for example, alphas
        // 128 over 255 give 255 - 127*0/255 = 255.
        int outAlpha = 255 - (255 - foregroundAlpha) * (255 - backgroundAlpha) / 255;
        return Color.argb(outAlpha,
                blendChannel(Color.red(foreground), foregroundAlpha, Color.red(background), backgroundAlpha, outAlpha),
                blendChannel(Color.green(foreground), foregroundAlpha, Color.green(background), backgroundAlpha, outAlpha),
                blendChannel(Color.blue(foreground), foregroundAlpha, Color.blue(background), backgroundAlpha, outAlpha));
    }

    private static int blendChannel(int foregroundChannel, int foregroundAlpha, int backgroundChannel,
                                    int backgroundAlpha, int outAlpha) {
        // Both alphas zero makes outAlpha zero, which would divide by zero below.
        if (outAlpha == 0) {
            return 0;
        }
        // Opaque red 255 over anything gives (0 + 255*255*255)/(255*255) = 255.
        return ((255 - foregroundAlpha) * (backgroundChannel * backgroundAlpha)
                + foregroundChannel * 255 * foregroundAlpha) / (outAlpha * 255);
    }

}
