/*
 * Blurs an image cheaply: it shrinks the image by the sampling factor, blurs the small copy in two
 * box-blur passes over packed ARGB ints, and draws it scaled back up into a pooled bitmap of the
 * source size. The box blur works in place, first along rows, then along columns. equals, hashCode
 * and updateDiskCacheKey all depend on radius and sampling, so Glide caches each setting
 * separately.
 */
package com.ralvavia.lookmovieenglish.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that blurs: the image is scaled down by sampling, box-blurred with the
 * given radius (in pixels of the small image) and drawn back scaled up.
 */
public class BlurTransformation extends BitmapTransformation {
    private static final String ID = "com.ralvavia.lookmovieenglish.utils.BlurTransformation";
    private final int radius;
    private final int sampling;

    public BlurTransformation(Context context, int radius, int sampling) {
        // Clamped to at least 1, so 0 or negative inputs still give a valid window and divisor.
        this.radius = Math.max(1, radius);
        this.sampling = Math.max(1, sampling);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // For example, 1000x600 with sampling 4 becomes 250x150; the max keeps a very small image
        // at 1 px per side at least.
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap small = Bitmap.createScaledBitmap(toTransform, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        // A window beyond the longer side cannot grow further, because it is clipped at the line
        // ends.
        int r = Math.min(radius, Math.max(width, height));
        // A horizontal pass followed by a vertical one averages over a square window.
        boxBlur(pixels, width, height, r, true);
        boxBlur(pixels, width, height, r, false);
        // The blurred pixels need a mutable ARGB_8888 bitmap, so setPixels writes into a copy.
        small = small.copy(Bitmap.Config.ARGB_8888, true);
        small.setPixels(pixels, 0, width, 0, 0, width, height);
        // The result has the source's size, not outWidth by outHeight.
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // For example, 1000/250 and 600/150 both scale by 4, stretching the small bitmap over the
        // whole canvas.
        canvas.scale((float) toTransform.getWidth() / width, (float) toTransform.getHeight() / height);
        // Bitmap filtering smooths the upscaled pixels instead of showing blocks.
        canvas.drawBitmap(small, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** One pass of a box blur along rows (horizontal) or columns. */
    private static void boxBlur(int[] px, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int[] out = new int[len];
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the line ends: with i = 0 and r = 2 it covers k = 0..2,
                // so n = 3.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = px[horizontal ? line * w + k : k * w + line];
                    // An unsigned shift keeps alpha in 0..255, since a signed shift would go
                    // negative for alpha above 127.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Integer division truncates each channel's average.
                out[i] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
            // Results are written back only after the whole line is done, so every window reads
            // unblurred values of this line.
            for (int i = 0; i < len; i++) {
                px[horizontal ? line * w + i : i * w + line] = out[i];
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius
                && ((BlurTransformation) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + sampling;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key string is the ID followed by the radius and sampling digits.
        messageDigest.update((ID + radius + sampling).getBytes(Charset.forName("UTF-8")));
    }
}
