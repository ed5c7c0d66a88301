/*
 * Hides the capture screen's hint text when run; checking getView first means a run after the
 * fragment's view is gone does nothing.
 */
package de.valvidex.core.ui.main;

import android.view.View;

public class HideViewRunnable implements Runnable {

   public final DocumentCaptureFragment fragment;

   public HideViewRunnable(DocumentCaptureFragment documentCaptureFragment) {
      fragment = documentCaptureFragment;
   }

   @Override
   public void run() {
      View view = fragment.getView();
      if (view != null) {
         fragment.hintText.setVisibility(View.GONE);
      }
   }
}
