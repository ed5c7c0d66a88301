package de.valvidex.core.ui.views;

import android.view.View;

import de.valvidex.ai.websocket.Corners;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.main.OcrResultFragment;
import de.valvidex.core.ui.main.ScanInstructionFragment;
import de.valvidex.core.util.Analytics2;

/**
 * The overlays over the ident screen's camera: the card border, the preview's visibility and the
 * confirmation of a read document.
 */
public class OverlayController {

    public final IDnowActivity activity;
    /**
     * The card's corners on the screen, as the scan screen last drew them.
     */
    public Corners corners;

    public OverlayController(IDnowActivity activity) {
        this.activity = activity;
    }

    /**
     * The border is drawn fully while the torch is on and dimmed otherwise.
     */
    public void updateCardBorderAlpha(boolean torchOn) {
        activity.idCardBorder.setAlpha(torchOn ? 1.0f : 0.6f);
    }

    public void updateVisibility(boolean visible) {
        activity.videoRenderer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows what was read from the document for the user to confirm; the answer goes out through
     * the activity's sendConfirmation.
     */
    public void showConfirmation(SessionState state) {
        Analytics2.logMessage("Confirmation shown for " + state);
        ScanInstructionFragment scanFragment = ScanInstructionFragment.find(activity);
        if (scanFragment != null && scanFragment.isVisible()) {
            scanFragment.setCardBorderVisible(false);
        }
        OcrResultFragment.showWithResults(activity, activity.ocrResults);
    }
}
