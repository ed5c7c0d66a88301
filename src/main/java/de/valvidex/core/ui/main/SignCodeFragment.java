/*
 * Shows the code-entry step of document signing, where the user types a code and either signs or
 * asks for a new code. onCreateView binds the views, disables the sign button and attaches an
 * OtpTextWatcher to the input. onActivityCreated, which runs after it, fills the localized texts
 * with built-in defaults and installs a connection listener as the host activity's network
 * handler. Both sign and resend continue with ESIGNING_ENTER_OTP, with resend marked through
 * SessionFrameHolder. onDestroy clears the listener from the host if it is still installed and
 * ends the analytics timing.
 */
package de.valvidex.core.ui.main;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.ThemeColors.ThemeColor;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.StringRes;

public class SignCodeFragment extends Fragment implements View.OnClickListener {
    public TextView headerText;
    public TextView messageText;
    public EditText codeInput;
    public TextView resendButton;
    public IDnowPrimaryButton signButton;
    private ConnectionListener networkListener;

    public static void showFragment(BaseActivity baseActivity) {
        UiHelper.hideFragment(baseActivity, SignCodeFragment.class);
    }

    /**
     * Opens this screen through UiHelper.openFragment with no argument bundle.
     */
    public static void showFragmentNoParams(BaseActivity baseActivity) {
        UiHelper.openFragment(baseActivity, SignCodeFragment.class, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        headerText.setText(LocalizedStrings.getOrDefault("idnow.platform.qes.contract.sign.header", "Sign"));
        String messageTemplate = LocalizedStrings.getOrDefault("idnow.platform.qes.contract.sign.message", "We have sent a 6-digit code to this mobile number $(number)");
        // The $(number) placeholder in the message is replaced by the holder's street and city
        // joined by a space.
        String phoneMsg = SessionFrameHolder.getInstance().street + " " + SessionFrameHolder.getInstance().city;
        messageText.setText(messageTemplate.replace("$(number)", phoneMsg));
        codeInput.setHint(LocalizedStrings.getOrDefault("idnow.platform.qes.contract.sign.codeHint", "Enter code here"));
        resendButton.setText(LocalizedStrings.getOrDefault("idnow.platform.qes.contract.sign.resendCodeButton", "Resend code"));
        signButton.setText(LocalizedStrings.getOrDefault("idnow.platform.qes.contract.sign.signButton", "Sign documents"));
        
        final IDnowActivity host = (IDnowActivity) getActivity();
        // Assigns the field and the host's handler in one step, so onDestroy can later tell
        // whether the host still holds this listener.
        host.networkHandler = networkListener = new ConnectionListener() {
            @Override
            public void onConnectionRestored() {
                signButton.setEnabled(true);
            }

            // Losing the connection disables signing and shows the connection-lost message through
            // the host.
            @Override
            public void onConnectionLost() {
                signButton.setEnabled(false);
                host.showMessage(getResources().getString(StringRes.connectionLostMessage));
            }
        };
        Analytics2.logEvent("Verification code Screen shown");
        Analytics2.startTiming("TS_Verification code screen");
    }

    @Override
    public void onClick(View v) {
        IDnowActivity activity = (IDnowActivity) getActivity();

        if (v.getId() == ResourceIds.sign_button) {
            Analytics2.logEvent("Verification code_Continue Button");
            activity.onContinueClicked(SessionState.ESIGNING_ENTER_OTP);
        } else if (v.getId() == ResourceIds.resend_code_button) {
            Analytics2.logEvent("Resend code clicked");
            // Set before the call, so the same ESIGNING_ENTER_OTP continuation is made with
            // identifier "RESEND"; within this class, that identifier is the only thing that sets
            // it apart from signing.
            SessionFrameHolder.getInstance().identifier = "RESEND";
            activity.onContinueClicked(SessionState.ESIGNING_ENTER_OTP);
        } else if (v.getId() == ResourceIds.close_button) {
            AbortDialogFragment.show(activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_sign_code, container, false);
        headerText = view.findViewById(ResourceIds.sign_header);
        IDnowCommonUtils.setFont(getContext(), headerText, "regular");
        messageText = view.findViewById(ResourceIds.sign_message);
        IDnowCommonUtils.setFont(getContext(), messageText, "regular");
        codeInput = view.findViewById(ResourceIds.code_input);
        IDnowCommonUtils.setFont(getContext(), codeInput, "regular");
        codeInput.addTextChangedListener(new OtpTextWatcher(this));
        resendButton = view.findViewById(ResourceIds.resend_code_button);
        resendButton.setTextColor(ThemeColors.getColor(ThemeColor.PRIMARY));
        IDnowCommonUtils.setFont(getContext(), resendButton, "regular");
        // The pressed state comes first because a ColorStateList uses the first matching entry,
        // and the empty state set matches everything, so it must be last. Pressed gives GRAY_2;
        // any other state gives PRIMARY.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        int[] colors = new int[]{
                ThemeColors.getColor(ThemeColor.GRAY_2),
                ThemeColors.getColor(ThemeColor.PRIMARY)
        };
        // This replaces the plain PRIMARY color set above.
        resendButton.setTextColor(new ColorStateList(states,colors));
        resendButton.setOnClickListener(this);
        signButton = view.findViewById(ResourceIds.sign_button);
        // Starts disabled; in this class it is enabled only from onConnectionRestored.
        signButton.setEnabled(false);
        signButton.setOnClickListener(this);

        // The close control is a Lottie view whose "disabledState" layer is tinted BUTTON_GREY.
        LottieAnimationView closeButton = view.findViewById(ResourceIds.close_button);
        UiHelper.loadAnimation(closeButton, "animation_close.json", RawRes.animation_close);
        UiHelper.applyAnimationColor(closeButton, "disabledState", ThemeColors.getColor(ThemeColor.BUTTON_GREY));
        closeButton.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));
        closeButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, when the activity may already be gone, hence the null check;
        // the identity check keeps a later screen's listener in place.
        IDnowActivity host = (IDnowActivity) getActivity();
        if (host != null && host.networkHandler == networkListener) {
            host.networkHandler = null;
        }
        networkListener = null;
        Analytics2.stopTiming("TS_Verification code screen");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Disables signing when the screen resumes offline; re-enabling is left to
        // onConnectionRestored.
        if (!IDnowCommonUtils.isNetworkConnected(getContext())) {
            signButton.setEnabled(false);
        }
    }
}
