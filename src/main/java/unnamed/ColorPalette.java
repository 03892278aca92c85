/*
 * Maps a type code to a hue and an ARGB colour. Codes 20 and above get hue 320 and the opaque
 * colour built in the static block, and lower codes get NaN and 0x80000000.
 */
package unnamed;

public final class ColorPalette {
    private static final int DEFAULT_COLOR;

    private ColorPalette() {
    }

    public static float getHue(int type) {
        if (type >= 20) {
            return 320.0F;
        }
        return Float.NaN;
    }

    public static int getColor(int type) {
        if (type >= 20) {
            return DEFAULT_COLOR;
        }
        return 0x80000000;
    }

    // ARGB colour derived from hue 320
    static {
        float H = 320.0F % 360;
        float H2 = 680.0F % 360.0F;
        float hPrime = 320.0F / 60.0F;
        float S = 5.3333335f % 2;
        float X = 1.0F * (1 - Math.abs(0.3333335f));
        // X is 1 - 0.3333335 = 0.6666665, so the last byte rounds 169.99996 to 170 (0xAA); with
        // 255 in the red byte and 0 in green, DEFAULT_COLOR is 0xFFFF00AA.
        DEFAULT_COLOR = 0xff000000 | (Math.round(255) << 16) | (Math.round(0) << 8)
                | Math.round(X * 255);
    }
}
