/*
 * Converts and reshapes camera images held in BitmapHolder objects through one RenderScript
 * context per instance: NV21 byte frames become ARGB_8888 bitmaps, bitmaps are resized bicubically
 * or cropped, and bitmaps are compressed to JPEG bytes. resize, crop and compressToJpeg first
 * check the holder with isValid and fall back to null, or to a fixed two-byte array for JPEG, when
 * the holder or its bitmap is null.
 */
package de.valvidex.core.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicResize;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;

import java.io.ByteArrayOutputStream;

public class ImageConverter {

    /**
     * Created once in the constructor and used by both resize and yuvToBitmap, so every
     * RenderScript allocation and script of an instance belongs to this one context.
     */
    public RenderScript renderScript;

    public ImageConverter(Context context) {
        this.renderScript = RenderScript.create(context);
    }

    public BitmapHolder resize(BitmapHolder bitmapHolder, int width, int height) {
        BitmapHolder result = null;

        if(isValid(bitmapHolder)) {
            Bitmap input = bitmapHolder.bitmap;

            Allocation inputAlloc = Allocation.createFromBitmap(renderScript, input);
            inputAlloc.getElement();
            Bitmap output = Bitmap.createBitmap(width, height, input.getConfig());
            // The output allocation reuses the input's element, so the resized pixels keep the
            // input's format and fit the bitmap created with the input's config.
            Allocation outputAlloc = Allocation.createTyped(renderScript, Type.createXY(renderScript, inputAlloc.getElement(), width, height));

            ScriptIntrinsicResize resize = ScriptIntrinsicResize.create(renderScript);
            resize.setInput(inputAlloc);
            resize.forEach_bicubic(outputAlloc);

            outputAlloc.copyTo(output);
            result = new BitmapHolder(output);
        }

        return result;
    }

    public BitmapHolder crop(BitmapHolder bitmapHolder, int x, int y, int width, int height) {
        BitmapHolder result = null;

        if(isValid(bitmapHolder)) {
            // Negative offsets are clamped to 0 before the bounds check; e.g. x=-5, width=100 on a
            // 100-pixel-wide bitmap becomes x=0 and passes, since 0+100 <= 100.
            x = x < 0 ? 0 : x;
            y = y < 0 ? 0 : y;

            // A region that runs past the right or bottom edge yields null rather than letting
            // Bitmap.createBitmap throw for out-of-bounds input.
            if( x + width <= bitmapHolder.bitmap.getWidth() && y + height <= bitmapHolder.bitmap.getHeight()){

                result = new BitmapHolder(Bitmap.createBitmap(
                        bitmapHolder.bitmap, x, y, width, height));
            }
        }

        return result;
    }

    public BitmapHolder yuvToBitmap(byte[] nv21, int width, int height) {
        RenderScript rs             = renderScript;
        long start                  = System.currentTimeMillis();

        // This is the byte count of the whole NV21 buffer, which for NV21 is width*height*3/2, not
        // the pixel count; the full buffer is copied as a flat U8 array.
        int pixelCount              = nv21.length;
        Type.Builder yuvType        = new Type.Builder(rs, Element.U8(rs)).setX(pixelCount);
        Allocation input            = Allocation.createTyped(rs, yuvType.create(), Allocation.USAGE_SCRIPT);
        input.copyFrom(nv21);

        // The YUV-to-RGB intrinsic reads the flat input as NV21 and writes one RGBA pixel per cell
        // of this width x height output.
        Type.Builder rgbaType       = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(width).setY(height);
        Allocation output           = Allocation.createTyped(rs, rgbaType.create());
        ScriptIntrinsicYuvToRGB yuv = ScriptIntrinsicYuvToRGB.create(rs, Element.RGBA_8888(rs));
        yuv.setInput(input);

        yuv.forEach(output);

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        output.copyTo(bmp);

        long end = System.currentTimeMillis();
        String message = "Conversion to Bitmap: " + (end - start) + "ms";

        return new BitmapHolder(bmp);
    }

    public final boolean isValid(BitmapHolder holder) {
        return holder != null && holder.bitmap != null;
    }

    /**
     * quality goes straight to Bitmap.compress, which expects 0 to 100.
     */
    public byte[] compressToJpeg(BitmapHolder bitmapHolder, int quality){
        byte[] result = new byte[]{0, 0};

        if(isValid(bitmapHolder)) {
            Bitmap bitmap = bitmapHolder.bitmap;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            result = baos.toByteArray();
        }

        return result;
    }

}
