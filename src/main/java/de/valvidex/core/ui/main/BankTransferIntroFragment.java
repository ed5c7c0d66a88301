/*
 * Reuses the bank transfer landing layout as a screen with text only. onCreateView finds the
 * views, sets their fonts, removes the layout's continue button and wires the close icon.
 * onActivityCreated then fills in the animation and the texts and logs the screen. That order
 * matters because onActivityCreated runs after onCreateView, so the view fields it uses are
 * already set.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.ResourceIds;

/**
 * Shown while the BANKTRANSFER_INTRO state goes to the server: tells the user that the bank
 * transfer comes next, until BankTransferLandingFragment opens over it with its start button. It
 * has no button of its own; its close acts as the back key (the abort dialog).
 */
public class BankTransferIntroFragment extends Fragment implements View.OnClickListener {

    /**
     * These views are set in onCreateView and read in onActivityCreated, so they are null before
     * the view is inflated.
     */
    public TextView headerView;
    public TextView messageView;
    public LottieAnimationView animationView;

    /**
     * Opens with null arguments: every text on the screen comes from LocalizedStrings, not from
     * the caller.
     */
    public static void show(BaseActivity activity) {
        UiHelper.openFragment(activity, BankTransferIntroFragment.class, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the landing layout and its landing ids, the same layout whose start button
        // BankTransferLandingFragment uses.
        View view = inflater.inflate(LayoutRes.bankTransferLanding, container, false);
        animationView = view.findViewById(ResourceIds.landingAnimation);
        headerView = view.findViewById(ResourceIds.landingHeader);
        IDnowCommonUtils.setFont(getContext(), headerView, "regular");
        messageView = view.findViewById(ResourceIds.landingMessage);
        IDnowCommonUtils.setFont(getContext(), messageView, "regular");
        // GONE, not INVISIBLE, so the hidden button also takes no space in the layout.
        view.findViewById(ResourceIds.continueButton).setVisibility(View.GONE);

        LottieAnimationView closeButton = view.findViewById(ResourceIds.toolbarClose);
        UiHelper.loadAnimation(closeButton, "animation_close.json", RawRes.closeAnimation);
        // Tints the animation layer named "disabledState" with the theme's grey.
        UiHelper.applyAnimationColor(closeButton, "disabledState", ThemeColors.getColor(ThemeColors.ThemeColor.BUTTON_GREY));
        closeButton.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));
        closeButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the intro animation here, once the view exists, rather than while inflating.
        UiHelper.loadAnimation(animationView, "animation_intro_bank_transfer.json", RawRes.rawIntroBankTransferAnimation);
        headerView.setText(LocalizedStrings.getString("idnow.platform.banktransfer.intro.header", "Bank Transfer"));
        messageView.setText(LocalizedStrings.getString("idnow.platform.banktransfer.intro.message",
                "Next, confirm your account by transferring 1 cent from your online banking."));
        Analytics2.trackEvent("Bank transfer intro screen shown");
    }

    @Override
    public void onClick(View view) {
        // The close icon is wired to this method in onCreateView. It calls the same navigation as
        // the back key instead of closing only this fragment.
        NavigationHelper.navigateBack(getActivity());
    }
}
