/*
 * Shows the bank transfer landing screen and hands the user's start choice to the host activity.
 * onCreateView inflates the layout and binds the views and click targets. onActivityCreated then
 * fills them with localized texts, starts the animation and installs a connection listener on the
 * activity, so it relies on those fields already being set. A tap on the continue button sends the
 * bank transfer start state through the activity, the toolbar close button navigates back, and the
 * button is kept disabled while the device is offline.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.StringRes;

public class BankTransferLandingFragment extends Fragment implements View.OnClickListener {

    public IDnowPrimaryButton nextButton;
    public TextView headerView;
    public TextView messageView;
    public LottieAnimationView animationView;

    /**
     * Hides the landing fragment through UiHelper; replaceScreenWithoutArgs is the method that
     * opens it, with a null argument bundle.
     */
    public static void replaceScreen(BaseActivity baseActivity) {
        UiHelper.hideFragment(baseActivity, BankTransferLandingFragment.class);
    }

    public static void replaceScreenWithoutArgs(BaseActivity baseActivity) {
        UiHelper.openFragment(baseActivity, BankTransferLandingFragment.class, null);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        UiHelper.loadAnimation(animationView, "will be defined later", RawRes.placeholderAnimation);
        animationView.setVisibility(View.VISIBLE);
        headerView.setText(LocalizedStrings.getString("idnow.platform.banktransfer.landing.header", "Bank Transfer"));
        messageView.setText(LocalizedStrings.getString("idnow.platform.banktransfer.landing.message", "Login to your bank account and transfer 1 cent"));
        nextButton.setText(LocalizedStrings.getString("idnow.platform.banktransfer.landing.continueButton", "Start Bank Transfer"));

        // Assigning networkHandler replaces any listener the activity held before, so the screen
        // whose onActivityCreated ran last receives connection events.
        final Activity hostActivity = getActivity();
        ((IDnowActivity) hostActivity).networkHandler = new ConnectionListener() {
            @Override
            public void onConnectionLost() {
                if (nextButton != null) {
                    nextButton.setEnabled(false);
                }
                ((IDnowActivity) hostActivity).showError(hostActivity.getResources().getString(StringRes.networkError));
            }

            @Override
            public void onConnectionRestored() {
                if (nextButton != null) {
                    nextButton.setEnabled(true);
                }
            }
        };

        Analytics2.trackEvent("Bank transfer landing screen shown");
        Analytics2.trackScreen("TS_Bank transfer landing screen");
    }

    @Override
    public void onClick(View view) {
        IDnowActivity activity = (IDnowActivity) getActivity();
        // The continue button disables itself before handing BANKTRANSFER_START to the activity,
        // so further taps are ignored until a connection restore enables it again.
        if (view.getId() == ResourceIds.continueButton) {
            nextButton.setEnabled(false);
            Analytics2.trackEvent("Bank transfer landing button");
            activity.onContinueClicked(SessionState.BANKTRANSFER_START);
        } else if (view.getId() == ResourceIds.toolbarClose) {
            NavigationHelper.navigateBack(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(LayoutRes.bankTransferLanding, viewGroup, false);
        // animation
        animationView = view.findViewById(ResourceIds.landingAnimation);

        //header
        headerView = view.findViewById(ResourceIds.landingHeader);
        IDnowCommonUtils.setFont(getContext(), headerView, "regular");

        //message
        messageView = view.findViewById(ResourceIds.landingMessage);
        IDnowCommonUtils.setFont(getContext(), messageView, "regular");

        //continue button
        nextButton = view.findViewById(ResourceIds.continueButton);
        nextButton.setOnClickListener(this);

        //toolbar close button
        LottieAnimationView closeButton = view.findViewById(ResourceIds.toolbarClose);
        // The close button gets its animation, the theme's grey button colour under the
        // "disabledState" name and a localized content description for accessibility, and its
        // clicks go to onClick alongside the continue button.
        UiHelper.loadAnimation(closeButton, "animation_close.json", RawRes.closeAnimation);
        UiHelper.applyAnimationColor(closeButton, "disabledState", ThemeColors.colorOf(ThemeColors.ThemeColor.BUTTON_GREY));
        closeButton.setContentDescription(LocalizedStrings.getText("idnow.platform.label.close"));
        closeButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same screen name as the trackScreen call in onActivityCreated.
        Analytics2.endScreen("TS_Bank transfer landing screen");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the offline case is handled here; when online, the button keeps whatever state it
        // had, and re-enabling comes from onConnectionRestored.
        if (!IDnowCommonUtils.isNetworkConnected(getContext())) {
            nextButton.setEnabled(false);
        }
    }
}
