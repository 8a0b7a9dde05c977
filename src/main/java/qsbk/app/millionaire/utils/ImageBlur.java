package qsbk.app.millionaire.utils;

import android.graphics.Bitmap;

/**
 * Blurs bitmaps with three passes of a box blur in each direction, which comes close to a
 * Gaussian blur of the given radius in pixels.
 */
public class ImageBlur {

    /**
     * Returns a blurred copy; the source bitmap is left as it is.
     */
    public static Bitmap fastblur(Bitmap source, int radius) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        fastblurSrc(bitmap, radius);
        return bitmap;
    }

    /**
     * Blurs a mutable bitmap in place.
     */
    public static void fastblurSrc(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (radius < 1 || w == 0 || h == 0) {
            return;
        }
        int[] pixels = new int[w * h];
        int[] buffer = new int[Math.max(w, h)];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Three box passes of radius r have about the spread of one Gaussian of radius 3r.
        int r = Math.max(1, radius / 3);
        for (int pass = 0; pass < 3; pass++) {
            for (int y = 0; y < h; y++) {
                boxBlur(pixels, buffer, y * w, 1, w, r);
            }
            for (int x = 0; x < w; x++) {
                boxBlur(pixels, buffer, x, w, h, r);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Averages each of the n pixels at start, start + step, ... with its neighbours up to r away,
     * repeating the edge pixels beyond the ends.
     */
    private static void boxBlur(int[] pixels, int[] buffer, int start, int step, int n, int r) {
        int window = 2 * r + 1;
        long a = 0, red = 0, g = 0, b = 0;
        for (int i = -r; i <= r; i++) {
            int c = pixels[start + clamp(i, n) * step];
            a += c >>> 24;
            red += (c >> 16) & 0xff;
            g += (c >> 8) & 0xff;
            b += c & 0xff;
        }
        for (int i = 0; i < n; i++) {
            buffer[i] = (int) (a / window) << 24 | (int) (red / window) << 16 | (int) (g / window) << 8 | (int) (b / window);
            int out = pixels[start + clamp(i - r, n) * step];
            int in = pixels[start + clamp(i + r + 1, n) * step];
            a += (in >>> 24) - (out >>> 24);
            red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
        for (int i = 0; i < n; i++) {
            pixels[start + i * step] = buffer[i];
        }
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : (i >= n ? n - 1 : i);
    }
}
