/*
 * Builds the abort reason screen, fills a ReasonAdapter with the reasons from defaultReasons and
 * wires the cancel, back and confirm buttons. When the list reports a change, onReasonChanged
 * recolours cancelButton. The listener is a public field that is set from outside. While it is
 * null, the confirm button only hides the fragment.
 */
package de.valvidex.core.ui.main;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.ResourceIds;

/**
 * The abort screen with its reasons: the user picks or types why the identification is cancelled,
 * then cancels it (the listener's onAbort) or goes back to the identification.
 */
public class AbortFragment extends ReasonFragment {

    public AbortListener listener;
    public RecyclerView reasonView;
    public IDnowPrimaryButton cancelButton;

    /**
     * Returns null unless the fragment was added under its simple class name as tag.
     */
    public static AbortFragment find(BaseActivity activity) {
        return (AbortFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AbortFragment.class.getSimpleName());
    }

    /**
     * Shows the reasons in the given container of a screen other than the ident screen.
     */
    public static void showReason(BaseActivity activity, int container) {
        // Unlike showDefault, the caller chooses the container here.
        UiHelper.showFragment(activity, container, AbortFragment.class, null, true, 0, 0);
    }

    public static void showDefault(BaseActivity activity) {
        UiHelper.openFragment(activity, AbortFragment.class, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.abortReason, container, false);
        ConstraintLayout layout = view.findViewById(ResourceIds.abortReasonLayout);
        LottieAnimationView animationView = view.findViewById(ResourceIds.abortReasonAnimation);
        TextView titleView = view.findViewById(ResourceIds.abortReasonTitle);
        TextView subtitleView = view.findViewById(ResourceIds.abortReasonSubtitle);
        TextView messageView = view.findViewById(ResourceIds.abortConfirmMessage);
        IDnowPrimaryButton confirmButton = view.findViewById(ResourceIds.abortConfirmButton);
        TextView backButton = view.findViewById(ResourceIds.abortReasonBack);
        // cancelButton is kept in a field because onReasonChanged recolours it after onCreateView
        // has returned.
        cancelButton = view.findViewById(ResourceIds.abortReasonCancel);
        reasonView = view.findViewById(ResourceIds.abortReasonList);
        // The free-text reason field goes to watchOtherReason before the list is set up.
        watchOtherReason(view.findViewById(ResourceIds.abortOtherReason));

        UiHelper.loadAnimation(animationView, "animation_close.json", RawRes.closeAnimation);
        titleView.setText(LocalizedStrings.getOrDefault("idnow.platform.abort.reason.title", "Why do you want to cancel?"));
        subtitleView.setText(LocalizedStrings.getOrDefault("idnow.platform.abort.reason.subtitle",
                "Your answer helps us to improve the identification."));
        messageView.setText(LocalizedStrings.getOrDefault("idnow.platform.abort.reason.confirmation",
                "Thank you. The identification is cancelled."));
        confirmButton.setText(LocalizedStrings.getOrDefault("idnow.platform.label.close", "Close"));
        cancelButton.setText(LocalizedStrings.getString("idnow.platform.cancel.identification", "Cancel Identification"));
        backButton.setText(LocalizedStrings.getOrDefault("idnow.platform.abort.reason.back", "Back to identification"));
        backButton.setTextColor(ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY));
        IDnowCommonUtils.setFont(getContext(), titleView, "bold");
        IDnowCommonUtils.setFont(getContext(), subtitleView, "regular");

        // With the adapter's listener set to this fragment, picks in the list come back here.
        ReasonAdapter adapter = new ReasonAdapter(getContext());
        adapter.reasons.addAll(defaultReasons());
        adapter.listener = this;
        reasonView.setLayoutManager(new LinearLayoutManager(getContext()));
        reasonView.setAdapter(adapter);

        // The cancel listener is handed the layout, the animation, the texts and the confirm
        // button, because these are the views it changes.
        cancelButton.setOnClickListener(new CancelClickListener2(this, layout, animationView, titleView,
                subtitleView, messageView, confirmButton));
        backButton.setOnClickListener(new AbortCancelClickListener(this));
        // The confirmation shown under flag15 ends the identification like the cancel button.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is hidden first, so onAbort runs with the reason screen already
                // gone.
                UiHelper.hideFragment((BaseActivity) getActivity(), AbortFragment.class);
                if (listener != null) {
                    listener.onAbort();
                }
            }
        });
        Analytics2.logEvent("Abort_Reason screen shown");
        return view;
    }

    @Override
    public void onReasonChanged(boolean hasReason) {
        // Only the tint changes and the button stays enabled. For example, hasReason true gives
        // PRIMARY_BUTTON, and false gives BUTTON_GREY.
        cancelButton.setBackgroundTintList(ColorStateList.valueOf(ThemeColors.getColor(hasReason
                ? ThemeColors.ThemeColor.PRIMARY_BUTTON : ThemeColors.ThemeColor.BUTTON_GREY)));
    }

    public interface AbortListener {
        void onAbort();
    }
}
