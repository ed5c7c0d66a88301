/*
 * Displays a feedback screen with a title, message, icon, retry link and cancel button. show()
 * packs the session state, message key, title key and confirmation flag into arguments and adds
 * the fragment with enter and exit animations. onCreateView runs first: it finds and styles the
 * views and attaches the click listeners. onActivityCreated then fills those views from the
 * arguments, so the view fields must already be set. A timer started there is stopped in
 * onDestroyView.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.ThemeColors.ThemeColor;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.AnimRes;
import de.valvidex.render.DrawableResourceIds;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.ResourceIds;

public class UserFeedbackFragment extends Fragment {
    public String message;
    public TextView messageView;
    public TextView titleView;
    public String title;
    public SessionState sessionState;
    public IDnowPrimaryButton cancelButton;
    public LottieAnimationView closeAnimation;
    public TextView retryView;
    /**
     * Boxed, but read from a primitive boolean argument, so it is false rather than null when the
     * key is absent.
     */
    public Boolean userConfirmation;

    /**
     * userConfirmation is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public static void show(BaseActivity base, SessionState state, String msg, String title, Boolean userConfirmation) {
        Bundle data = new Bundle();
        data.putSerializable("session_state", state);
        data.putString("message_key", msg);
        data.putString("title_key", title);
        data.putBoolean( "is_user_confirmation", userConfirmation);
        UiHelper.showFragment(base, ResourceIds.fragmentContainer, UserFeedbackFragment.class, data,
                true, AnimRes.enterAnimation, AnimRes.exitAnimation);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Title and message stay as keys in the fields and are localized only when set on the
        // views. The raw message key, not its text, goes to analytics.
        message = getArguments().getString("message_key");
        title = getArguments().getString("title_key");
        sessionState = (SessionState) getArguments().getSerializable("session_state");
        userConfirmation = getArguments().getBoolean("is_user_confirmation");

        titleView.setText(LocalizedStrings.localize(title));
        messageView.setText(LocalizedStrings.localize(message));
        cancelButton.setText(LocalizedStrings.getString("idnow.platform.cancel.identification", "Cancel Identification"));
        retryView.setText(LocalizedStrings.getString("idnow.platform.retry", "Retry"));
        // The close-animation view receives a static drawable rather than an animation file.
        closeAnimation.setImageResource(DrawableResourceIds.userFeedbackIcon);
        Analytics2.logEventWithValue("UserFeedback*", message);
        Analytics2.logEvent("User_Feedback screen shown");
        // Paired with stopTimer in onDestroyView, so the measured span covers the time this view
        // exists.
        Analytics2.startTimer("TS_User feedback");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.userFeedbackLayout, container, false);
        closeAnimation = view.findViewById(ResourceIds.feedbackAnimation);
        cancelButton = view.findViewById(ResourceIds.cancelIdentificationButton);
        titleView = view.findViewById(ResourceIds.feedbackTitle);
        messageView = view.findViewById(ResourceIds.feedbackMessage);
        retryView = view.findViewById(ResourceIds.retryButton);
        // Only the retry link gets the primary theme color; title and message receive fonts only.
        retryView.setTextColor(ThemeColors.getColor(ThemeColor.PRIMARY));
        IDnowCommonUtils.setFont(getContext(), retryView, "regular");
        IDnowCommonUtils.setFont(getContext(), titleView, "medium");
        IDnowCommonUtils.setFont(getContext(), messageView, "regular");

        LottieAnimationView closeView = view.findViewById(ResourceIds.closeButton);
        UiHelper.loadAnimation(closeView, "animation_close.json", RawRes.animationCloseJson);
        UiHelper.applyAnimationColor(closeView, "disabledState", ThemeColors.getColor(ThemeColor.BUTTON_GREY));
        closeView.setContentDescription(LocalizedStrings.getLabel("idnow.platform.label.close"));
        // The close icon and the cancel button get different listener classes, CancelClickListener
        // and CloseClickListener2. Each listener receives this fragment.
        closeView.setOnClickListener(new CancelClickListener(this));
        retryView.setOnClickListener(new RetryClickListener(this));
        cancelButton.setOnClickListener(new CloseClickListener2(this));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer that onActivityCreated started for this view.
        Analytics2.stopTimer("TS_User feedback");
    }
}
