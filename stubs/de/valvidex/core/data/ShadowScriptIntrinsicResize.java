/*
 * Does the scaling in plain Java on the JVM and keeps the result in the output's ShadowAllocation.
 */
package de.valvidex.core.data;

import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicResize;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's RenderScript resize kernel, registered with Robolectric in
 * robolectric.properties: scales the input's RGBA pixels to the output's size by bicubic
 * interpolation (Catmull-Rom weights, edges clamped).
 */
@Implements(ScriptIntrinsicResize.class)
public class ShadowScriptIntrinsicResize {

    @RealObject
    public ScriptIntrinsicResize realScript;

    @Implementation
    protected void forEach_bicubic(Allocation aout) {
        ShadowAllocation in = ShadowAllocation.of(ReflectionHelpers.getField(realScript, "mInput"));
        byte[] src = in.bytes();
        ShadowAllocation out = ShadowAllocation.of(aout);
        int srcWidth = in.width();
        int srcHeight = in.height();
        int width = out.width();
        int height = out.height();
        // Each element is taken and written as four bytes, whatever the allocations' element type,
        // unlike the real intrinsic, which also takes one-, two- and three-byte and float
        // elements.
        byte[] rgba = new byte[width * height * 4];
        float[] row = new float[4];
        for (int y = 0; y < height; y++) {
            float sy = (y + 0.5f) * srcHeight / height - 0.5f;
            int y0 = (int) Math.floor(sy);
            for (int x = 0; x < width; x++) {
                float sx = (x + 0.5f) * srcWidth / width - 0.5f;
                int x0 = (int) Math.floor(sx);
                for (int c = 0; c < 4; c++) {
                    for (int j = 0; j < 4; j++) {
                        int py = Math.max(0, Math.min(srcHeight - 1, y0 - 1 + j));
                        int base = py * srcWidth;
                        row[j] = cubic(pixel(src, base, x0 - 1, srcWidth, c), pixel(src, base, x0, srcWidth, c),
                                pixel(src, base, x0 + 1, srcWidth, c), pixel(src, base, x0 + 2, srcWidth, c), sx - x0);
                    }
                    rgba[(y * width + x) * 4 + c] =
                            ShadowScriptIntrinsicYuvToRGB.clamp(cubic(row[0], row[1], row[2], row[3], sy - y0));
                }
            }
        }
        out.data = rgba;
    }

    static float pixel(byte[] src, int base, int x, int width, int channel) {
        return src[(base + Math.max(0, Math.min(width - 1, x))) * 4 + channel] & 0xff;
    }

    static float cubic(float p0, float p1, float p2, float p3, float t) {
        return p1 + 0.5f * t * (p2 - p0 + t * (2 * p0 - 5 * p1 + 4 * p2 - p3 + t * (3 * (p1 - p2) + p3 - p0)));
    }
}
