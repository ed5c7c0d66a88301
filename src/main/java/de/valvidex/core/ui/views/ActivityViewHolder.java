package de.valvidex.core.ui.views;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.main.LivenessFragment;
import de.valvidex.core.ui.main.ShowMessageTask;
import de.valvidex.core.ui.main.ShowStateTask;
import de.valvidex.core.ui.main.StatusFragment;
import de.valvidex.core.util.Analytics2;
import de.valvidex.render.RawRes;

/**
 * The ident screen's face step views: the fragment manager its screens are found in, and the
 * result of a face step shown on the status screen before the next state goes out.
 */
public class ActivityViewHolder {

    public final IDnowActivity activity;
    public final FragmentManager fragmentManager;

    public ActivityViewHolder(IDnowActivity activity) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();
    }

    /**
     * With the overlay and the status screen up, the screen takes the next state, shows the
     * message and sends that state after its wait; without the overlay the liveness screen shows
     * it; otherwise the next state is handled at once.
     */
    public void showResult(SessionState nextState, String message, boolean right, boolean overlay) {
        Analytics2.logMessage("Face step result " + (right ? "right" : "left") + ": " + message);
        StatusFragment fragment = StatusFragment.find(fragmentManager);
        LivenessFragment liveness = LivenessFragment.findFragment(activity);
        if (!overlay && liveness != null && liveness.getView() != null) {
            // Without the overlay the liveness screen shows the result with its tick; the next
            // state follows after the wait, and leaving the look steps closes that screen.
            liveness.tickAnimation.setVisibility(View.VISIBLE);
            UiHelper.loadAnimation(liveness.tickAnimation, "animation_checkmark.json", RawRes.checkmarkAnimation);
            liveness.showMessage(message);
            liveness.messageText.postDelayed(new ShowStateTask(liveness, nextState != SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION
                    && nextState != SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION, nextState), 3000L);
            return;
        }
        if (!overlay || fragment == null || fragment.getView() == null) {
            activity.handleNextState(nextState);
            return;
        }
        fragment.sessionState = nextState;
        fragment.overlay.setVisibility(View.VISIBLE);
        fragment.actionButton.setVisibility(View.GONE);
        fragment.loadingView.setVisibility(View.GONE);
        fragment.messageText.setText("");
        fragment.statusView.post(new ShowMessageTask(fragment, message));
    }
}
