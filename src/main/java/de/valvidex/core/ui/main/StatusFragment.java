/*
 * Builds the face-step screen from the action type and session state stored in its arguments, then
 * drives the arrows and messages of the look-left and look-right steps. newInstance stores both
 * values; onCreateView binds the views, creates an endlessly repeating 3 s animator fed to
 * ArrowAnimationUpdateListener, and branches on the type. The static helpers change the arrows and
 * instruction of a given fragment and depend on onCreateView having bound its views. onDestroyView
 * stops the animator.
 */
package de.valvidex.core.ui.main;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.ResourceIds;

/**
 * The face steps' screen over the front camera. Action type 0 is an instruction and 1 the selfie
 * overlay, both going on with the action button; 2 is a taken picture, sent at once; 4 is a
 * look-left or look-right step, whose message and arrows guide the user before the state is sent.
 */
public class StatusFragment extends Fragment {

    /**
     * find looks the fragment up by this tag, so it has to be added under it.
     */
    public static final String TAG = StatusFragment.class.getSimpleName();

    public SessionState sessionState;
    public int actionType;
    public View statusView;
    public View overlay;
    public View overlayView;
    public TextView hintView;
    public TextView statusText;
    public TextView messageText;
    public TextView instructionText;
    public LottieAnimationView arrowView;
    public LottieAnimationView secondaryArrow;
    public LottieAnimationView loadingView;
    public View actionButton;
    public ValueAnimator arrowAnimator;

    public static StatusFragment newInstance(int actionType, SessionState state) {
        StatusFragment fragment = new StatusFragment();
        Bundle args = new Bundle();
        args.putInt("fragment_type", actionType);
        args.putSerializable("session_state", state);
        fragment.setArguments(args);
        return fragment;
    }

    public static void show(IDnowActivity activity, int actionType, SessionState state) {
        activity.showFragment(state, actionType);
    }

    public static StatusFragment find(FragmentManager fragmentManager) {
        // Returns null when no fragment is added under TAG.
        return (StatusFragment) fragmentManager.findFragmentByTag(TAG);
    }

    /**
     * After the message of a look-left step the arrows show the directions in turn.
     */
    public static void resumeAfterMessage(StatusFragment fragment) {
        fragment.overlayView.setVisibility(View.VISIBLE);
        // Cancelling before starting restarts the sequence from fraction 0 rather than mid-cycle.
        fragment.arrowAnimator.cancel();
        fragment.arrowAnimator.start();
    }

    /**
     * After any other message the arrows stop; a look-right step keeps its right arrow.
     */
    public static void finishStep(StatusFragment fragment) {
        // The animator is stopped first so its updates do not show the arrows again after the
        // reset.
        fragment.arrowAnimator.cancel();
        resetArrows(fragment);
        // Only the look-right step keeps an arrow and instruction; a look-left step ends with both
        // arrows hidden and no text.
        if (fragment.sessionState == SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION) {
            UiHelper.loadAnimation(fragment.arrowView, "arrow_right.json", RawRes.arrowRight);
            fragment.arrowView.setVisibility(View.VISIBLE);
            fragment.instructionText.setText(LocalizedStrings.getText("idnow.platform.liveness.v4.instruction.right.message"));
        }
    }

    public static void resetArrows(StatusFragment fragment) {
        fragment.arrowView.setVisibility(View.INVISIBLE);
        fragment.secondaryArrow.setVisibility(View.INVISIBLE);
        fragment.instructionText.setText("");
    }

    /**
     * Shows both arrows at once between the two directions.
     */
    public static void flashArrows(StatusFragment fragment) {
        // The left-arrow animation is loaded only while that arrow is hidden, so repeated calls do
        // not restart it.
        if (fragment.secondaryArrow.getVisibility() != View.VISIBLE) {
            UiHelper.loadAnimation(fragment.secondaryArrow, "arrow_left.json", RawRes.arrowLeft);
            fragment.secondaryArrow.setVisibility(View.VISIBLE);
        }
        fragment.arrowView.setVisibility(View.VISIBLE);
    }

    /**
     * The action button is swapped for the loading animation so the step cannot be continued
     * twice.
     */
    public void showLoading() {
        actionButton.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        UiHelper.loadAnimation(loadingView, "animation_loading.json", RawRes.loadingAnimation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.statusLayout, container, false);
        // getArguments is null unless the fragment was created through newInstance.
        sessionState = (SessionState) getArguments().getSerializable("session_state");
        // Without the key this reads 0, which takes the instruction branch below.
        actionType = getArguments().getInt("fragment_type");
        statusView = view.findViewById(ResourceIds.statusView);
        overlay = view.findViewById(ResourceIds.statusOverlay);
        overlayView = view.findViewById(ResourceIds.statusOverlayView);
        hintView = view.findViewById(ResourceIds.statusHint);
        statusText = view.findViewById(ResourceIds.statusText);
        messageText = view.findViewById(ResourceIds.statusMessage);
        instructionText = view.findViewById(ResourceIds.statusInstruction);
        arrowView = view.findViewById(ResourceIds.statusArrow);
        secondaryArrow = view.findViewById(ResourceIds.statusSecondaryArrow);
        loadingView = view.findViewById(ResourceIds.statusLoading);
        actionButton = view.findViewById(ResourceIds.statusActionButton);
        IDnowCommonUtils.setFont(getContext(), statusText, "bold");
        IDnowCommonUtils.setFont(getContext(), messageText, "regular");

        // The value runs from 0 to 1 over 3000 ms and repeats until cancel, either from the
        // helpers or from onDestroyView.
        arrowAnimator = ValueAnimator.ofFloat(0f, 1f);
        arrowAnimator.setDuration(3000L);
        arrowAnimator.setRepeatCount(ValueAnimator.INFINITE);
        arrowAnimator.addUpdateListener(new ArrowAnimationUpdateListener(this));

        boolean left = sessionState == SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION;
        // An action type of 4 with any state other than the two look steps gets an empty message.
        boolean turn = left || sessionState == SessionState.FACE_LOOKRIGHT_IMAGE_VERIFICATION;
        hintView.setText(LocalizedStrings.getOrDefault("idnow.platform.facecomparison.v2.initial",
                "Place your face inside the frame"));
        ((TextView) actionButton).setText(LocalizedStrings.getOrDefault("idnow.platform.label.continue", "Continue"));
        actionButton.setOnClickListener(new ActivityActionClickListener(this));
        // The look steps hide the button because the state is sent after the guidance, not on a
        // tap.
        if (actionType == 4) {
            actionButton.setVisibility(View.GONE);
            String key = left ? "idnow.platform.liveness.v3.left.message.initial"
                    : "idnow.platform.liveness.v3.right.message.initial";
            // Posting waits until the status view is attached, so the task finds a laid-out
            // screen.
            statusView.post(new ShowMessageTask(this, turn ? LocalizedStrings.get(key) : ""));
        } else if (actionType == 2) {
            statusView.post(new LivenessWaitingRunnable(this));
        } else {
            overlayView.setVisibility(View.GONE);
            statusText.setText(LocalizedStrings.getOrDefault("idnow.platform.face.instruction.title", "Take a selfie"));
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the endless animator so its listener no longer changes views of a destroyed
        // layout.
        arrowAnimator.cancel();
    }
}
