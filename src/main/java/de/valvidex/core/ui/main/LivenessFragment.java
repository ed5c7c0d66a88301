/*
 * Liveness overlay fragment that guides one face-check step, chosen by the SessionState passed in
 * its arguments. showFragment stores the state under "session_state" and shows the fragment in the
 * overlay container with enter and exit animations. onCreateView binds and styles the views, then
 * onActivityCreated reads the state and a message delay from UiSettings and hands both to
 * applyState. For the left and right frame states, applyState shows the matching arrow and the
 * progress bar, and after the delay shows the instruction and sends the state to
 * IDnowOrchestrator; the face comparison state only sets its text. onDestroyView resets the host's
 * transitionInProgress flag and removes the progress animator's listeners.
 */
package de.valvidex.core.ui.main;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.dto.ServiceInput;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.views.IDnowScanningProgressView;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.UiSettings;
import de.valvidex.render.AnimRes;
import de.valvidex.render.ColorRes;
import de.valvidex.render.DrawableResourceIds;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.ResourceIds;

public class LivenessFragment extends Fragment {
    public LinearLayout messageContainer;
    public IDnowScanningProgressView scanningProgressView;
    public LottieAnimationView tickAnimation;
    public TextView messageText;
    public LottieAnimationView leftArrowAnimation;
    public LottieAnimationView rightArrowAnimation;
    public ImageView statusIcon;
    public View overlayView;

    /**
     * Finds the fragment whose tag is this class's simple name; findFragmentByTag gives null when
     * no fragment carries that tag.
     */
    public static LivenessFragment findFragment(BaseActivity activity) {
        return (LivenessFragment) activity.getSupportFragmentManager().findFragmentByTag(LivenessFragment.class.getSimpleName());
    }

    public static void showFragment(BaseActivity currentActivity, SessionState sessionState) {
        Bundle args = new Bundle();
        // Fragment arguments are kept when the fragment is recreated, so the state stored here is
        // still there for onActivityCreated to read under the same key.
        args.putSerializable("session_state", sessionState);
        UiHelper.showFragment(currentActivity, ResourceIds.layout_overlay, LivenessFragment.class, args, true, AnimRes.enterAnim, AnimRes.exitAnim);
    }

    /**
     * interval is a delay in milliseconds before the instruction is shown (again) and the state is
     * sent. A state with no case here gets only the icon tint and the hidden tick.
     */
    public void applyState(SessionState sessionState, int interval) {
        // Each call starts by resetting the icon tint and hiding the success tick, and only then
        // runs the state's branch.
        statusIcon.setColorFilter(ThemeColors.resolveColor(ThemeColors.ThemeColor.OUTLINE_FRAMES), PorterDuff.Mode.SRC_IN);
        tickAnimation.setVisibility(View.INVISIBLE);
        // ordinals of SessionState: 19 = left frame, 20 = right frame, 17 = face comparison
        switch (sessionState.ordinal()) {
            case 19:
                statusIcon.setImageResource(DrawableResourceIds.faceOutline);
                leftArrowAnimation.setVisibility(View.VISIBLE);
                rightArrowAnimation.setVisibility(View.INVISIBLE);
                setProgressVisible(true);
                messageContainer.getBackground().setColorFilter(ThemeColors.resolveColor(ThemeColors.ThemeColor.PRIMARY), PorterDuff.Mode.SRC_IN);
                messageText.setTextColor(ThemeColors.resolveColor(ThemeColors.ThemeColor.WHITE));
                // With the default 3000 ms, the left message appears at once, and the runnable
                // shows it again and sends the state 3000 ms later; with 0 the message first
                // appears when the runnable runs.
                if (interval > 0) {
                    showMessage(LocalizedStrings.localize("idnow.platform.liveness.v3.left.message.initial"));
                }
                // The runnable can fire after the fragment has left its activity or lost its view,
                // so it stops when either is gone; the orchestrator receives the state only when
                // both are present.
                messageText.postDelayed(() -> {
                    FragmentActivity activity = getActivity();
                    if (activity == null || getView() == null) {
                        return;
                    }
                    showMessage(LocalizedStrings.localize("idnow.platform.liveness.v3.left.message.initial"));
                    IDnowActivity idnowActivity = (IDnowActivity) activity;
                    IDnowOrchestrator.getInstance().send(new ServiceInput<>(sessionState, null));
                }, interval);
                break;
            // Mirrors the left-frame branch with the right arrow and the right-hand message,
            // including the same delay and send.
            case 20:
                rightArrowAnimation.setVisibility(View.VISIBLE);
                leftArrowAnimation.setVisibility(View.INVISIBLE);
                setProgressVisible(true);
                statusIcon.setImageResource(DrawableResourceIds.faceOutline);
                statusIcon.setColorFilter(ThemeColors.resolveColor(ThemeColors.ThemeColor.OUTLINE_FRAMES), PorterDuff.Mode.SRC_IN);
                messageText.setTextColor(ThemeColors.resolveColor(ThemeColors.ThemeColor.WHITE));
                messageContainer.getBackground().setColorFilter(ThemeColors.resolveColor(ThemeColors.ThemeColor.PRIMARY), PorterDuff.Mode.SRC_IN);
                messageText.setTextColor(ThemeColors.resolveColor(ThemeColors.ThemeColor.WHITE));
                if (interval > 0) {
                    showMessage(LocalizedStrings.localize("idnow.platform.liveness.v3.right.message.initial"));
                }
                messageText.postDelayed(() -> {
                    FragmentActivity activity = getActivity();
                    if (activity == null || getView() == null) {
                        return;
                    }
                    showMessage(LocalizedStrings.localize("idnow.platform.liveness.v3.right.message.initial"));
                    IDnowActivity idnowActivity = (IDnowActivity) activity;
                    IDnowOrchestrator.getInstance().send(new ServiceInput<>(sessionState, null));
                }, interval);
                break;
            // Face comparison hides both arrows, leaves the progress view as it was, sets the text
            // directly and posts nothing, so no state is sent from this branch.
            case 17:
                leftArrowAnimation.setVisibility(View.INVISIBLE);
                rightArrowAnimation.setVisibility(View.INVISIBLE);
                statusIcon.setImageResource(DrawableResourceIds.faceOutline);
                messageText.setText(LocalizedStrings.localize("idnow.platform.facecomparison.v2.initial"));
                messageContainer.getBackground().setColorFilter(ThemeColors.resolveColor(ThemeColors.ThemeColor.PRIMARY), PorterDuff.Mode.SRC_IN);
                messageText.setTextColor(ThemeColors.resolveColor(ThemeColors.ThemeColor.WHITE));
                break;
        }
    }

    /**
     * Only this method makes the message container visible; text set directly, as in the face
     * comparison branch, leaves the container's visibility unchanged.
     */
    public final void showMessage(String text) {
        messageContainer.setVisibility(View.VISIBLE);
        messageText.setText(text);
    }

    /**
     * false uses GONE, so the progress view gives up its layout space instead of only being
     * hidden.
     */
    public final void setProgressVisible(boolean visible) {
        if (visible) {
            scanningProgressView.setVisibility(View.VISIBLE);
        } else {
            scanningProgressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Expects the arguments set by showFragment; without them getArguments returns null and
        // this line throws.
        SessionState sessionState = (SessionState) getArguments().getSerializable("session_state");
        Integer interval = UiSettings.getInstance().livenessMessageDelay;
        // A null livenessMessageDelay falls back to 3000 ms.
        int finalInterval = interval != null ? interval : 3000;
        applyState(sessionState, finalInterval);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.livenessLayout, container, false);
        overlayView = view.findViewById(ResourceIds.livenessInfo);
        statusIcon = view.findViewById(ResourceIds.status_icon);
        tickAnimation = view.findViewById(ResourceIds.success_tick);
        tickAnimation.setContentDescription(LocalizedStrings.localize("idnow.platform.tick.success"));
        messageText = view.findViewById(ResourceIds.liveness_message);

        leftArrowAnimation = view.findViewById(ResourceIds.left_arrow_animation);
        rightArrowAnimation = view.findViewById(ResourceIds.right_arrow_animation);

        scanningProgressView = view.findViewById(ResourceIds.progress);
        scanningProgressView.setBackgroundColor(getResources().getColor(ColorRes.scanningBackground));
        scanningProgressView.setThumbBackgroundColor(ThemeColors.resolveColor(ThemeColors.ThemeColor.WHITE));
        messageContainer = view.findViewById(ResourceIds.liveness_message_container);
        ImageView faceView = view.findViewById(ResourceIds.face_view);
        // Both arrow views get their animation asset, arrow drawable and PRIMARY_ILLUSTRATIONS
        // tint through UiHelper.
        UiHelper.loadTintedAnimation(leftArrowAnimation, "animation_liveness_arrow_left.json",
                DrawableResourceIds.arrowLeft,
                ThemeColors.resolveColor(ThemeColors.ThemeColor.PRIMARY_ILLUSTRATIONS));
        UiHelper.loadTintedAnimation(rightArrowAnimation, "animation_liveness_arrow_right.json",
                DrawableResourceIds.arrowRight,
                ThemeColors.resolveColor(ThemeColors.ThemeColor.PRIMARY_ILLUSTRATIONS));

        Context context = getContext();
        IDnowCommonUtils.setFont(context, messageText, "regular");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears transitionInProgress when the view goes away. Hosts that are not an IDnowActivity are
        // skipped.
        FragmentActivity activity = getActivity();
        if (activity instanceof IDnowActivity) {
            ((IDnowActivity) activity).transitionInProgress.set(false);
        }
        // The animator comes from the progress view and may be null; when present, its listeners
        // are removed so they are not called after this view is destroyed.
        ObjectAnimator animator = scanningProgressView.animator;
        if (animator != null) {
            animator.removeAllListeners();
        }
    }
}
