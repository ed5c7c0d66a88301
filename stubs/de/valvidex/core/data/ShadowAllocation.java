package de.valvidex.core.data;

import android.graphics.Bitmap;
import android.renderscript.Allocation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's RenderScript memory (the host's own RenderScript shadow creates the
 * objects but keeps no contents), registered with Robolectric in robolectric.properties. It holds
 * the bytes copied in, RGBA for images, so that ShadowScriptIntrinsicYuvToRGB and
 * ShadowScriptIntrinsicResize can work on them; an allocation made from a bitmap reads its pixels.
 */
@Implements(Allocation.class)
public class ShadowAllocation {

    @RealObject
    public Allocation realAllocation;

    public byte[] data;

    public static ShadowAllocation of(Allocation allocation) {
        return Shadow.extract(allocation);
    }

    public int width() {
        return realAllocation.getType().getX();
    }

    public int height() {
        return Math.max(1, realAllocation.getType().getY());
    }

    /** The contents; for an allocation made from a bitmap, the bitmap's pixels as RGBA. */
    public byte[] bytes() {
        Bitmap bitmap = ReflectionHelpers.getField(realAllocation, "mBitmap");
        if (data == null && bitmap != null) {
            int[] colors = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(colors, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            data = new byte[colors.length * 4];
            for (int i = 0; i < colors.length; i++) {
                data[i * 4] = (byte) (colors[i] >> 16);
                data[i * 4 + 1] = (byte) (colors[i] >> 8);
                data[i * 4 + 2] = (byte) colors[i];
                data[i * 4 + 3] = (byte) (colors[i] >>> 24);
            }
        }
        return data;
    }

    @Implementation
    protected void copyFrom(byte[] d) {
        data = d.clone();
    }

    @Implementation
    protected void copyTo(Bitmap b) {
        byte[] rgba = bytes();
        if (rgba == null) {
            return;
        }
        int[] colors = new int[b.getWidth() * b.getHeight()];
        for (int i = 0; i < colors.length && i * 4 + 3 < rgba.length; i++) {
            colors[i] = (rgba[i * 4 + 3] & 0xff) << 24 | (rgba[i * 4] & 0xff) << 16
                    | (rgba[i * 4 + 1] & 0xff) << 8 | (rgba[i * 4 + 2] & 0xff);
        }
        b.setPixels(colors, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
    }
}
