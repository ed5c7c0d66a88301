package de.valvidex.core.data;

import android.graphics.Bitmap;

/**
 * A decoded frame or crop as the image converter hands it on.
 */
public class BitmapHolder {

    public Bitmap bitmap;

    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
