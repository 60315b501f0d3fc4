// Stands in for com.jni.bitmap_operations.JniBitmapHolder (AndroidJniBitmapOperations, a native library, not served):
// the stored bitmap's pixels are kept and transformed in Java.
package com.jni.bitmap_operations;

import android.graphics.Bitmap;

public class JniBitmapHolder {
    public enum ScaleMethod { BilinearInterpolation }

    private int[] pixels;
    private int width, height;

    public void storeBitmap(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * scaleMethod is ignored here; bilinear is always used.
     */
    public void scaleBitmap(int newWidth, int newHeight, ScaleMethod scaleMethod) {
        int[] out = new int[newWidth * newHeight];
        for (int y = 0; y < newHeight; y++) {
            float fy = Math.max(0, Math.min(height - 1, (y + 0.5f) * height / newHeight - 0.5f));
            int y0 = (int) fy, y1 = Math.min(y0 + 1, height - 1);
            for (int x = 0; x < newWidth; x++) {
                float fx = Math.max(0, Math.min(width - 1, (x + 0.5f) * width / newWidth - 0.5f));
                int x0 = (int) fx, x1 = Math.min(x0 + 1, width - 1);
                int c00 = pixels[y0 * width + x0], c01 = pixels[y0 * width + x1];
                int c10 = pixels[y1 * width + x0], c11 = pixels[y1 * width + x1];
                int c = 0;
                for (int shift = 0; shift < 32; shift += 8) {
                    float top = (c00 >>> shift & 0xff) * (1 - fx + x0) + (c01 >>> shift & 0xff) * (fx - x0);
                    float bottom = (c10 >>> shift & 0xff) * (1 - fx + x0) + (c11 >>> shift & 0xff) * (fx - x0);
                    c |= Math.round(top * (1 - fy + y0) + bottom * (fy - y0)) << shift;
                }
                out[y * newWidth + x] = c;
            }
        }
        pixels = out;
        width = newWidth;
        height = newHeight;
    }

    public void rotateBitmapCw90() {
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) out[x * height + height - 1 - y] = pixels[y * width + x];
        swapSides(out);
    }

    public void rotateBitmapCcw90() {
        int[] out = new int[pixels.length];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) out[(width - 1 - x) * height + y] = pixels[y * width + x];
        swapSides(out);
    }

    public void rotateBitmap180() {
        for (int i = 0, j = pixels.length - 1; i < j; i++, j--) {
            int c = pixels[i];
            pixels[i] = pixels[j];
            pixels[j] = c;
        }
    }

    public void flipBitmapHorizontal() {
        for (int y = 0; y < height; y++)
            for (int i = y * width, j = i + width - 1; i < j; i++, j--) {
                int c = pixels[i];
                pixels[i] = pixels[j];
                pixels[j] = c;
            }
    }

    public Bitmap getBitmapAndFree() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        pixels = null;
        return bitmap;
    }

    private void swapSides(int[] rotated) {
        pixels = rotated;
        int w = width;
        width = height;
        height = w;
    }
}
