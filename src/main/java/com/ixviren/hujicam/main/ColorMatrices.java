package com.ixviren.hujicam.main;

import android.graphics.ColorMatrix;

/**
 * Colour matrices for the filters and the edit screen's adjustments. Offsets are in 0..255 units.
 */
public class ColorMatrices {

    // Rec. 601 luminance in every channel
    public static final float[] blackAndWhite = new float[]{
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0.299f, 0.587f, 0.114f, 0, 0,
            0, 0, 0, 1, 0,
    };

    // Bright, slightly cool instant-film look
    public static final float[] polaroid1 = new float[]{
            1.438f, -0.062f, -0.062f, 0, 0,
            -0.122f, 1.378f, -0.122f, 0, 0,
            -0.016f, -0.016f, 1.483f, 0, 0,
            0, 0, 0, 1, 0,
    };

    // Faded, warm instant-film look: lifted blacks, weaker blue
    public static final float[] polaroid2 = new float[]{
            0.9f, 0.05f, 0.05f, 0, 20,
            0.05f, 0.85f, 0.05f, 0, 15,
            0.05f, 0.05f, 0.75f, 0, 10,
            0, 0, 0, 1, 0,
    };

    public static final float[] sepia = new float[]{
            0.393f, 0.769f, 0.189f, 0, 0,
            0.349f, 0.686f, 0.168f, 0, 0,
            0.272f, 0.534f, 0.131f, 0, 0,
            0, 0, 0, 1, 0,
    };

    /**
     * Blends the matrix with the identity: intensity 0 leaves the picture as it is, 1 applies the
     * matrix fully.
     */
    public static ColorMatrix withIntensity(ColorMatrix matrix, float intensity) {
        // The blend works element by element, so offsets blend too. At intensity 0.5, sepia's
        // 0.393 becomes 1 + (0.393 - 1) * 0.5 = 0.6965. The alpha row stays 1 because both
        // matrices hold 1 there.
        float[] identity = new ColorMatrix().getArray();
        float[] values = matrix.getArray();
        float[] blended = new float[20];
        for (int i = 0; i < 20; i++) {
            blended[i] = identity[i] + (values[i] - identity[i]) * intensity;
        }
        return new ColorMatrix(blended);
    }

    /**
     * Adds value (-50..50) to each colour channel.
     */
    public static ColorMatrix brightness(float value) {
        return scaleAndOffset(1, value);
    }

    /**
     * Stretches (value > 0) or flattens (value < 0) the channels around mid-gray: -50..50 gives
     * a factor of 0.5..1.5.
     */
    public static ColorMatrix contrast(float value) {
        // With value 50 the scale is 1.5 and the offset is 128 * (1 - 1.5) = -64, so 128 maps to
        // 128 * 1.5 - 64 = 128. Mid-gray stays fixed at every value.
        float scale = 1 + value / 100f;
        return scaleAndOffset(scale, 128 * (1 - scale));
    }

    /**
     * -50..50 gives a saturation of 0.5..1.5, where 1 is unchanged.
     */
    public static ColorMatrix saturation(float value) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1 + value / 100f);
        return matrix;
    }

    /**
     * Maps black to shadows (0..50) and white to highlights (205..255), linearly in between, so
     * (0, 255) leaves the picture as it is.
     */
    public static ColorMatrix shadowsHighlights(float shadows, float highlights) {
        // For example, shadows 20 and highlights 235 give a scale of 215/255. Black maps to 20,
        // and white maps to 20 + 215 = 235.
        return scaleAndOffset((highlights - shadows) / 255f, shadows);
    }

    /**
     * The last row passes alpha through unchanged. The offset is added to red, green and blue
     * alike.
     */
    private static ColorMatrix scaleAndOffset(float scale, float offset) {
        return new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0,
        });
    }
}
