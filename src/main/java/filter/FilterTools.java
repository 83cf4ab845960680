/*
 * Maps a preview style index to an Android ColorMatrix, which a caller can wrap in a
 * ColorMatrixColorFilter for the preview's paint. Each call builds a new matrix, so a caller may
 * change the result without affecting later calls.
 */
package filter;

import android.graphics.ColorMatrix;

/**
 * The preview's colour styles, in the order of the screens' style dialogs:
 * 普通 青春 明媚 柔美 怀旧 黄昏 忧郁.
 */
public class FilterTools {

    public enum FilterType {
        ToneCurve
    }

    /**
     * The colour matrix of a style, or null for 普通 (index 0) and any index outside the seven,
     * which leave the colours as they are.
     */
    public static ColorMatrix getColorMatrix(int style) {
        // Created before the switch so that the styles built with setSaturation or postConcat
        // start from the identity matrix.
        ColorMatrix matrix = new ColorMatrix();
        switch (style) {
            case 1: // 青春: fresh, livelier colours
                matrix.setSaturation(1.5f);
                break;
            case 2: // 明媚: bright and a little warm
                // Each row gives one output channel (R, G, B, A). Its first four entries scale the
                // input channels and the fifth adds an offset on the 0-255 scale, so a red of 100
                // becomes 1.1*100+25 = 135.
                matrix.set(new float[]{
                        1.1f, 0, 0, 0, 25,
                        0, 1.1f, 0, 0, 20,
                        0, 0, 1.05f, 0, 10,
                        0, 0, 0, 1, 0});
                break;
            case 3: // 柔美: soft contrast with a rosy touch
                matrix.set(new float[]{
                        0.8f, 0, 0, 0, 50,
                        0, 0.8f, 0, 0, 35,
                        0, 0, 0.8f, 0, 40,
                        0, 0, 0, 1, 0});
                break;
            case 4: // 怀旧: sepia, like an old photograph
                // Every output channel mixes all three inputs. A grey of 100 becomes R 135, G 120
                // and B 94, because the rows sum to 1.351, 1.203 and 0.937.
                matrix.set(new float[]{
                        0.393f, 0.769f, 0.189f, 0, 0,
                        0.349f, 0.686f, 0.168f, 0, 0,
                        0.272f, 0.534f, 0.131f, 0, 0,
                        0, 0, 0, 1, 0});
                break;
            case 5: // 黄昏: warm orange evening light, a little dimmer
                matrix.set(new float[]{
                        1.1f, 0, 0, 0, 10,
                        0, 0.85f, 0, 0, 0,
                        0, 0, 0.6f, 0, 0,
                        0, 0, 0, 1, 0});
                break;
            case 6: // 忧郁: faded colours in a cold blue
                matrix.setSaturation(0.3f);
                // postConcat applies this tint after the desaturation. Colours first fade to 30%
                // saturation, then blue is scaled by 1.1 and raised by 20.
                matrix.postConcat(new ColorMatrix(new float[]{
                        0.9f, 0, 0, 0, 0,
                        0, 0.95f, 0, 0, 0,
                        0, 0, 1.1f, 0, 20,
                        0, 0, 0, 1, 0}));
                break;
            default: // 普通
                // Null rather than an identity matrix tells the caller that there is no tint to
                // apply.
                return null;
        }
        return matrix;
    }
}
