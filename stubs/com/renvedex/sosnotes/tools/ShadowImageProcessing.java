package com.renvedex.sosnotes.tools;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Plain stand-in for the native tag-recognition library ("framework") behind ImageProcessing,
 * written in Java on the bitmaps' pixels. Only the native methods the app calls are implemented;
 * the others keep Robolectric's default (return false).
 */
@Implements(ImageProcessing.class)
public class ShadowImageProcessing {

    /** Corner zones searched for a tag mark, as fractions of the picture (as TagsView draws them). */
    static final float TAG_ZONE_W = 0.30f;
    static final float TAG_ZONE_H = 0.17f;
    /** Fewer pink pixels than this in a zone counts as no mark (guards against stray pixels). */
    static final int MIN_MARK_PIXELS = 4;

    /** Skips System.loadLibrary("framework"). */
    @Implementation
    protected static void __staticInitializer__() {}

    /** Finds a pink mark in each corner zone; fills tagsPosition only when all four are found. */
    @Implementation
    protected static boolean processIsFoundTheTags(Bitmap source, ImageTagsPosition tagsPosition, boolean fromHaloProcess) {
        if (source == null || tagsPosition == null)
            return false;
        int w = source.getWidth();
        int h = source.getHeight();
        int zw = (int) (w * TAG_ZONE_W);
        int zh = (int) (h * TAG_ZONE_H);
        if (zw <= 0 || zh <= 0)
            return false;
        float[] tl = pinkCentre(source, 0, 0, zw, zh);
        float[] tr = pinkCentre(source, w - zw, 0, zw, zh);
        float[] bl = pinkCentre(source, 0, h - zh, zw, zh);
        float[] br = pinkCentre(source, w - zw, h - zh, zw, zh);
        if (tl == null || tr == null || bl == null || br == null)
            return false;
        tagsPosition.x_tl = tl[0]; tagsPosition.y_tl = tl[1];
        tagsPosition.x_tr = tr[0]; tagsPosition.y_tr = tr[1];
        tagsPosition.x_bl = bl[0]; tagsPosition.y_bl = bl[1];
        tagsPosition.x_br = br[0]; tagsPosition.y_br = br[1];
        tagsPosition.width = w;
        tagsPosition.height = h;
        tagsPosition.paperClassCode = 0;
        return true;
    }

    /** target = clamp(contrast * source + brightness) per colour channel; alpha is kept. */
    @Implementation
    protected static boolean processConstrastAndBrightness(Bitmap source, Bitmap target, boolean isTrapezeModeActivated, float contrast, float brightness) {
        if (source == null || target == null)
            return false;
        int w = source.getWidth();
        int h = source.getHeight();
        if (target.getWidth() != w || target.getHeight() != h)
            return false;
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = (c & 0xff000000)
                    | adjust(c >> 16, contrast, brightness) << 16
                    | adjust(c >> 8, contrast, brightness) << 8
                    | adjust(c, contrast, brightness);
        }
        if (target.isMutable()) {
            target.setPixels(px, 0, w, 0, 0, w, h);
        } else {
            // the native library writes into any bitmap, a decoded (immutable) page too
            ReflectionHelpers.callStaticMethod(Bitmap.class, "nativeSetPixels",
                    ClassParameter.from(long.class, target.getNativeInstance()), ClassParameter.from(int[].class, px),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, w), ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, 0), ClassParameter.from(int.class, w), ClassParameter.from(int.class, h));
        }
        return true;
    }

    /**
     * Maps the tag quadrilateral onto the whole target (each target pixel takes the nearest source
     * pixel at its bilinear position between the four corners) and whitens the pink of the tags.
     */
    @Implementation
    protected static boolean processExtractThePageWithTagsAndPinkRemove(Bitmap source, Bitmap target, boolean isTrapezeModeActivated, ImageTagsPosition tags, boolean facebook) {
        if (source == null || target == null || tags == null)
            return false;
        int sw = source.getWidth();
        int sh = source.getHeight();
        int tw = target.getWidth();
        int th = target.getHeight();
        int[] src = new int[sw * sh];
        source.getPixels(src, 0, sw, 0, 0, sw, sh);
        int[] dst = new int[tw * th];
        for (int y = 0; y < th; y++) {
            float v = (y + 0.5f) / th;
            float lx = tags.x_tl + (tags.x_bl - tags.x_tl) * v, ly = tags.y_tl + (tags.y_bl - tags.y_tl) * v;
            float rx = tags.x_tr + (tags.x_br - tags.x_tr) * v, ry = tags.y_tr + (tags.y_br - tags.y_tr) * v;
            for (int x = 0; x < tw; x++) {
                float u = (x + 0.5f) / tw;
                int px = Math.max(0, Math.min(sw - 1, (int) (lx + (rx - lx) * u)));
                int py = Math.max(0, Math.min(sh - 1, (int) (ly + (ry - ly) * u)));
                int c = src[py * sw + px];
                dst[y * tw + x] = isPink(c) ? 0xffffffff : c;
            }
        }
        target.setPixels(dst, 0, tw, 0, 0, tw, th);
        return true;
    }

    static boolean isPink(int argb) {
        int r = (argb >> 16) & 0xff;
        int g = (argb >> 8) & 0xff;
        int b = argb & 0xff;
        return r > 180 && b > 120 && g < r - 60;
    }

    /** Centre (x, y) in picture coordinates of the pink pixels in the zone, or null if too few. */
    static float[] pinkCentre(Bitmap bitmap, int x0, int y0, int zw, int zh) {
        int[] px = new int[zw * zh];
        bitmap.getPixels(px, 0, zw, x0, y0, zw, zh);
        long sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < px.length; i++) {
            if (isPink(px[i])) {
                sumX += i % zw;
                sumY += i / zw;
                count++;
            }
        }
        if (count < MIN_MARK_PIXELS)
            return null;
        return new float[] { x0 + (float) sumX / count, y0 + (float) sumY / count };
    }

    private static int adjust(int channel, float contrast, float brightness) {
        return Math.max(0, Math.min(255, Math.round(contrast * (channel & 0xff) + brightness)));
    }
}
