/*
 * Checks the picture filters under Robolectric. applyLut runs on a flat-coloured bitmap, using a
 * hand-built LUT strip served through a wrapped context. The colour-matrix builders are checked to
 * give the identity at the adjustments' reset values. withInvertRedLut builds that context for
 * each test that needs it, and assertLut compares one output pixel channel by channel.
 */
package com.ixviren.hujicam.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.util.TypedValue;

import com.ixviren.hujicam.R;
import com.ixviren.hujicam.model.Adjustment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterHelperTest {
    /**
     * Resource id that the wrapped Resources answers with the generated strip; any other id falls
     * through to the app's real resources.
     */
    private static final int INVERT_RED = 1;

    /**
     * The app's context, with one more drawable: a 256 x 16 LUT strip that inverts red, in the layout applyLut
     * reads on a device: tile = red, x in the tile = blue, row = green, each cell's red and blue swapped (the
     * strip's ARGB ints are copied as they are into the RGBA cube).
     */
    private static Context withInvertRedLut() {
        Bitmap strip = Bitmap.createBitmap(256, 16, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 256; x++) {
            // Cell values step by 17, so 16 levels span 0 to 255. The stored blue holds 255 minus
            // the tile's red, so after the red-blue swap an input red of 0x30, which lies between
            // tiles 2 and 3, is expected back as 255 - 0x30 = 0xCF.
            for (int y = 0; y < 16; y++) strip.setPixel(x, y, Color.rgb(x % 16 * 17, y * 17, 255 - x / 16 * 17));
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the decoded strip keeps these exact values.
        strip.compress(Bitmap.CompressFormat.PNG, 100, png);
        final Context app = RuntimeEnvironment.getApplication();
        final Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(),
                app.getResources().getConfiguration()) {
            @Override
            public InputStream openRawResource(int id, TypedValue value) {
                // A fresh stream for each call, so the strip can be opened more than once.
                return id == INVERT_RED ? new ByteArrayInputStream(png.toByteArray()) : super.openRawResource(id, value);
            }
        };
        // Only getResources is overridden; every other call goes to the application context.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    /**
     * Fills a 2 x 2 bitmap with one colour and filters it. It then checks blue, green and red of
     * one pixel against expected within 2 levels each, leaving alpha unchecked, and uses the
     * actual pixel in hex as the failure message.
     */
    private static void assertLut(Context context, Integer lut, float blend, int in, int expected) {
        Bitmap picture = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        picture.eraseColor(in);
        int out = FilterHelper.applyLut(context, picture, lut, blend).getPixel(1, 1);
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(Integer.toHexString(out), expected >> shift & 0xff, out >> shift & 0xff, 2);
        }
    }

    @Test
    public void applyLutLooksColoursUpInTheStrip() {
        Context context = withInvertRedLut();
        int colour = Color.rgb(0x30, 0x60, 0xC0);
        assertLut(context, INVERT_RED, 1, colour, Color.rgb(0xCF, 0x60, 0xC0));
        // Half blend mixes input and LUT red: (0x30 + 0xCF) / 2 = 127.5, expected as 0x80 within
        // the tolerance of 2.
        assertLut(context, INVERT_RED, 0.5f, colour, Color.rgb(0x80, 0x60, 0xC0));
        assertLut(context, INVERT_RED, 0, colour, colour);
        // The bundled small_kuji_lut is expected to leave this colour unchanged at full strength.
        assertLut(context, R.drawable.small_kuji_lut, 1, colour, colour);
    }

    @Test
    public void colorMatricesLeaveColoursAtNeutralValues() {
        float[] identity = new ColorMatrix().getArray();
        // Puts every adjustment back to its neutral value, so the display values read below are
        // the defaults.
        Adjustment.resetAll();
        assertArrayEquals(identity, ColorMatrices.brightness(Adjustment.Brightness.getDisplayValue()).getArray(), 1e-4f);
        assertArrayEquals(identity, ColorMatrices.contrast(Adjustment.Contrast.getDisplayValue()).getArray(), 1e-4f);
        assertArrayEquals(identity, ColorMatrices.saturation(Adjustment.Saturation.getDisplayValue()).getArray(), 1e-4f);
        assertArrayEquals(identity, ColorMatrices.shadowsHighlights(Adjustment.Shadows.getDisplayValue(),
                Adjustment.Highlights.getDisplayValue()).getArray(), 1e-4f);
        ColorMatrix sepia = new ColorMatrix(ColorMatrices.sepia);
        // Intensity 0 must give the identity, and intensity 1 must give the sepia matrix itself.
        assertArrayEquals(identity, ColorMatrices.withIntensity(sepia, 0).getArray(), 1e-4f);
        assertArrayEquals(sepia.getArray(), ColorMatrices.withIntensity(sepia, 1).getArray(), 1e-4f);
    }
}
