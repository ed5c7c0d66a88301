/*
 * Decodes an image byte array into a Bitmap off the main thread. It shows the result in an
 * ImageView that it holds only weakly, so a view released in the meantime is skipped.
 */
package de.valvidex.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class ImageLoadTask extends AsyncTask {

  public final WeakReference<ImageView> imageViewRef;

  public ImageLoadTask(ImageView imageView) {
    imageViewRef = new WeakReference<>(imageView);
  }

  @Override
  public Object doInBackground(Object[] objects) {
    // The execute arguments must form a byte[][], with the image bytes in the first slot.
    byte[] decodedImg = ((byte[][]) objects)[0];
    return BitmapFactory.decodeByteArray(decodedImg, 0, decodedImg.length);
  }

  @Override
  public void onPostExecute(Object bitmap) {
    if (imageViewRef != null && bitmap != null) {
      ImageView imageView = imageViewRef.get();
      if (imageView != null) {
        imageView.setImageBitmap((Bitmap) bitmap);
      }
    }
  }
}
