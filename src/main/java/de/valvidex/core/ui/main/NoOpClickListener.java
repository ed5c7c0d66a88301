/*
 * Click handler whose onClick does nothing, so the click has no effect.
 */
package de.valvidex.core.ui.main;

import android.view.View;

public class NoOpClickListener implements View.OnClickListener {

    public NoOpClickListener(OcrResultFragment ocrResultFragment) {
    }

    @Override
    public void onClick(View v) {
        // Noop
    }
}
