// Stands in for RenderScript's Allocation memory (android.renderscript.Allocation), whose native copies do
// nothing under Robolectric: a Robolectric shadow keeping each allocation's U8_4 cells (byte 0 in the low bits).
package com.ixviren.hujicam.shadows;

import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Allocation.class)
public class ShadowAllocation {
    private int[] cells;

    @Implementation
    protected static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        Allocation a = Allocation.createTyped(rs, new Type.Builder(rs, Element.RGBA_8888(rs))
                .setX(b.getWidth()).setY(b.getHeight()).create());
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        for (int i = 0; i < pixels.length; i++) pixels[i] = swapRedBlue(pixels[i]);
        a.copyFromUnchecked(pixels);
        return a;
    }

    @Implementation
    protected void copyFromUnchecked(int[] d) {
        cells = d.clone();
    }

    @Implementation
    protected void copyTo(int[] d) {
        System.arraycopy(cells, 0, d, 0, cells.length);
    }

    @Implementation
    protected void copyTo(Bitmap b) {
        // No size check here, unlike Android's copyTo, which rejects a bitmap of another size.
        int[] pixels = new int[cells.length];
        for (int i = 0; i < pixels.length; i++) pixels[i] = swapRedBlue(cells[i]);
        b.setPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
    }

    // A bitmap's ARGB int holds red in bits 16-23, its memory (RGBA) holds red in byte 0.
    private static int swapRedBlue(int c) {
        return (c & 0xff00ff00) | (c >> 16 & 0xff) | (c & 0xff) << 16;
    }
}
