/*
 * Moves a status screen into its waiting state when run. Only if the fragment still has a view
 * does it hide the overlay and hint, show loading, set the waiting message, and send a
 * ServiceInput with the fragment's session state and no payload.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.util.LocalizedStrings;

public class LivenessWaitingRunnable implements Runnable {

    public final StatusFragment fragment;

    public LivenessWaitingRunnable(StatusFragment statusFragment){
        this.fragment = statusFragment;
    }

    @Override
    public void run() {
        if (fragment.getView() != null) {
            fragment.overlayView.setVisibility(View.GONE);
            fragment.hintView.setVisibility(View.GONE);
            fragment.showLoading();

            fragment.messageText.setText(LocalizedStrings.getString("idnow.platform.liveness.v4.waiting.verify.message"));

            IDnowOrchestrator.getInstance().send(new ServiceInput<>(fragment.sessionState, null));
        }
    }
}
