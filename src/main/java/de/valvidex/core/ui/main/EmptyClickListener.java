/*
 * Takes an OcrResultFragment in its constructor but neither stores nor uses it.
 */
package de.valvidex.core.ui.main;

import android.view.View;

/**
 * Click listener that does nothing.
 */
public class EmptyClickListener implements View.OnClickListener {

   public EmptyClickListener(OcrResultFragment ocrResultFragment) {
   }

   @Override
   public void onClick(View view) {

   }
}
