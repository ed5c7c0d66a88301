/*
 * Flattens a three-plane camera Image into one byte array, with the luma rows first, padding
 * removed, and the chroma samples after them. The luma buffer's size is stored on the frame too.
 * copyWithStride does the same from one strided byte array and interleaves U and V after the luma.
 */
package de.valvidex.core.util;

import android.graphics.ImageFormat;
import android.media.Image;

import de.valvidex.core.data.FrameData;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ImageConverter {

  public static FrameData toFrame(Image image) {
    final Image.Plane[] planes = image.getPlanes();

    // Y
    ByteBuffer yBuffer = planes[0].getBuffer();
    // U
    ByteBuffer uBuffer = planes[1].getBuffer();
    // V
    ByteBuffer vBuffer = planes[2].getBuffer();

    int width = image.getWidth();
    int height = image.getHeight();

    int format = image.getFormat();
    int bitsPerPixel = ImageFormat.getBitsPerPixel(format);
    int rowStride = planes[0].getRowStride();
    int pixelStride = planes[1].getPixelStride();

    int sizeY = width * height;
    FrameData frameData = new FrameData();
    // Length follows the format's bits per pixel: at 12 bits, 640x480 gives 307200 * 12 / 8 =
    // 460800 bytes.
    frameData.data = new byte[sizeY * bitsPerPixel / 8];
    int pos = 0;

    int ySize = yBuffer.remaining();
    frameData.yLength = ySize;
    int vSize = vBuffer.remaining();
    int uSize = uBuffer.remaining();

    int rowPadding = rowStride - width;
    // With padding, e.g. width 640 and row stride 704, each row copies 640 bytes and then skips
    // 64. The loop stops once no more than one padding's worth is left, since the last row may end
    // without padding.
    if (width != rowStride) {
      int row = 0;
      // there could be row padding for Y.
      while (row < height) {
        yBuffer.get(frameData.data, pos, width);
        pos += width;
        final int remaining = yBuffer.limit() - yBuffer.position();
        if (remaining <= rowPadding)
          break;
        ((Buffer) yBuffer).position(yBuffer.position() + rowPadding);
        row++;
      }
    } else {
      yBuffer.get(frameData.data, 0, sizeY);
      pos += sizeY;
    }

    // chroma plane
    final int chromaRowCount = height / 2;
    // Chroma bytes per row: the full width for interleaved samples, half of it for packed planes
    // (pixel stride 1), e.g. 320 for width 640.
    int chromaRowStride = width;
    if (pixelStride == 1) {
      chromaRowStride /= 2;
    }

    // read the chroma rows, skipping the row padding to stay aligned with the next row.
    for (int i = 0; i < chromaRowCount - 1; i++) {
      // Packed planes are written as V,U pairs, and at each row's end both buffers skip their own
      // stride's padding.
      if (pixelStride == 1) {
        for (int colIndex = 0; colIndex < chromaRowStride; colIndex++) {
          frameData.data[pos++] = vBuffer.get();
          frameData.data[pos++] = uBuffer.get();
          if (colIndex == chromaRowStride - 1) {
            ((Buffer) uBuffer).position(uBuffer.position() + planes[1].getRowStride() - chromaRowStride);
            ((Buffer) vBuffer).position(vBuffer.position() + planes[2].getRowStride() - chromaRowStride);
          }
        }
      } else {
        vBuffer.get(frameData.data, pos, chromaRowStride);
        ((Buffer) vBuffer).position(vBuffer.position() + rowPadding);
        pos += chromaRowStride;
      }
    }

    if (pixelStride != 1) {
      // The final interleaved row is read pixelStride - 1 bytes short, e.g. 639 bytes for width
      // 640 and stride 2.
      vBuffer.get(frameData.data, pos, chromaRowStride - pixelStride + 1);
    }

    return frameData;
  }

  public static String animationFileName(String animationName) {
    return "animation_" + animationName + ".json";
  }

  /**
   * Copies width bytes from each luma row, rows rowStride apart, then writes U,V pairs after the
   * luma. Chroma rows are chromaRowStride apart.
   */
  public static byte[] copyWithStride(
      byte[] input,
      byte[] output,
      int width,
      int height,
      int rowStride,
      int chromaRowStride) {
    for (int row = 0; row < height; row++) {
      if (input.length >= row * rowStride && output.length >= row * width)
        System.arraycopy(input, row * rowStride, output, row * width, width);
    }
    int uOffset = rowStride * height;
    int chromaHeight = height / 2;
    // V data is taken to start chromaRowStride * chromaHeight bytes after the U offset.
    int vOffset = chromaRowStride * chromaHeight + uOffset;

    int imagePos = height * width;
    int chromaWidth = width / 2;
    for (int chromaRow = 0; chromaRow < chromaHeight; chromaRow++)
      for (int column = 0; column < chromaWidth; column++) {
        int rowOffset = chromaRow * chromaRowStride;
        try {
          // An out-of-range read is caught and printed, leaving that output pair as it was while
          // imagePos still advances.
          output[imagePos] = input[uOffset + column + rowOffset];
          output[imagePos + 1] = input[vOffset + column + rowOffset];
        } catch (ArrayIndexOutOfBoundsException e) {
          e.printStackTrace();
        }
        imagePos += 2;
      }
    return output;
  }
}
