package de.valvidex.core.data;

import android.renderscript.Allocation;
import android.renderscript.ScriptIntrinsicYuvToRGB;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's RenderScript YUV to RGB kernel, registered with Robolectric in
 * robolectric.properties: converts the input's NV21 bytes (Y plane, then V/U pairs for each 2x2
 * block) to RGBA in the output, with the BT.601 video-range formulas.
 */
@Implements(ScriptIntrinsicYuvToRGB.class)
public class ShadowScriptIntrinsicYuvToRGB {

    @RealObject
    public ScriptIntrinsicYuvToRGB realScript;

    @Implementation
    protected void forEach(Allocation aout) {
        Allocation input = ReflectionHelpers.getField(realScript, "mInput");
        byte[] nv21 = ShadowAllocation.of(input).bytes();
        ShadowAllocation out = ShadowAllocation.of(aout);
        int width = out.width();
        int height = out.height();
        byte[] rgba = new byte[width * height * 4];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int chroma = width * height + (y / 2) * width + (x / 2) * 2;
                float luma = 1.164f * ((nv21[y * width + x] & 0xff) - 16);
                int v = (nv21[chroma] & 0xff) - 128;
                int u = (nv21[chroma + 1] & 0xff) - 128;
                int i = (y * width + x) * 4;
                rgba[i] = clamp(luma + 1.596f * v);
                rgba[i + 1] = clamp(luma - 0.813f * v - 0.391f * u);
                rgba[i + 2] = clamp(luma + 2.018f * u);
                rgba[i + 3] = (byte) 0xff;
            }
        }
        out.data = rgba;
    }

    static byte clamp(float value) {
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }
}
