/*
 * Shows the landing screen before an NFC document read and gates its start button on the session
 * state and the network. onCreateView inflates the layout and wires the start and close controls
 * to onClick. onActivityCreated, which runs after it, reads the "fragment_type" and
 * "session_state" arguments, fills the type-0 screen and installs a connection listener as the
 * host activity's network handler. That listener and onResume both disable the start button while
 * offline, and onDestroyView removes the listener only if the host still holds it. Analytics
 * timing begins in onActivityCreated and ends in onDestroy.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.easyrs.UiHelper;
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

public class NfcLandingFragment extends Fragment implements View.OnClickListener {

    public TextView messageText;
    public IDnowPrimaryButton actionButton;
    /**
     * Screen variant taken from the arguments; only type 0 fills the texts and animation and lets
     * the start button continue.
     */
    public int fragmentType;
    public ConstraintLayout contentLayout;
    public LottieAnimationView animationView;
    public SessionState sessionState;
    private ConnectionListener screenNetworkHandler;

    /**
     * Looks the fragment up by its simple class name as tag and returns null when no such fragment
     * is added.
     */
    public static NfcLandingFragment find(BaseActivity baseActivity) {
        return (NfcLandingFragment) baseActivity.getSupportFragmentManager().findFragmentByTag(NfcLandingFragment.class.getSimpleName());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments must be set and, for type 0, must hold a non-null session state, or the
        // lines below throw.
        Bundle intentBundle = getArguments();
        fragmentType = intentBundle.getInt("fragment_type");
        sessionState = (SessionState) intentBundle.getSerializable("session_state");

        if (fragmentType == 0) {
            messageText.setText(LocalizedStrings.get("idnow.platform.nfc.instruction.message"));
            actionButton.setText(LocalizedStrings.get("idnow.platform.nfc.instruction.startButton"));
            UiHelper.loadAnimation(animationView, "will be defined later", RawRes.nfc_instruction);
            animationView.setVisibility(View.VISIBLE);
            // Only a few session states allow starting the NFC read
            int ordinal = sessionState.ordinal();
            // Enabled only for three session-state ordinals; any other state, for example ordinal
            // 47, leaves the button disabled.
            if (ordinal != 46 && ordinal != 48 && ordinal != 49) {
                actionButton.setEnabled(false);
            } else {
                actionButton.setEnabled(true);
            }
        }

        final IDnowActivity host = (IDnowActivity) getActivity();
        screenNetworkHandler = new ConnectionListener() {
            // On reconnect, re-applies the same rule as above: any non-zero type is enabled, and
            // type 0 only in the three allowed states.
            @Override
            public void onConnectionRestored() {
                // Only a few session states allow starting the NFC read
                actionButton.setEnabled(fragmentType != 0 || sessionState.ordinal() == 46
                        || sessionState.ordinal() == 48 || sessionState.ordinal() == 49);
            }

            @Override
            public void onConnectionLost() {
                actionButton.setEnabled(false);
                host.showMessage(getResources().getString(StringRes.connectionLostMessage));
            }
        };
        // The activity holds a single handler field, so installing this one replaces whatever the
        // previous screen set.
        host.networkHandler = screenNetworkHandler;
        Analytics2.logEvent("ReadID NFC landing screen shown");
        Analytics2.startTiming("TS_ReadID NFC landing screen");
    }

    @Override
    public void onClick(View v) {
        IDnowActivity activity = (IDnowActivity) getActivity();

        if (v.getId() == ResourceIds.nfc_start_button) {
            // Non-zero types ignore the start button; type 0 hands the session state read from the
            // arguments back to the activity.
            if (fragmentType == 0) {
                Analytics2.logEvent("ReadID NFC Start button");
                activity.onContinueClicked(sessionState);
            }
        } else if (v.getId() == ResourceIds.close_button) {
            Analytics2.logEvent("ReadID NFC Cancel button");
            AbortDialogFragment.show(activity);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_nfc_landing, container, false);
        messageText = view.findViewById(ResourceIds.nfc_message);
        actionButton = view.findViewById(ResourceIds.nfc_start_button);
        contentLayout = view.findViewById(ResourceIds.overlay_layout);
        LottieAnimationView overlayAnimation = view.findViewById(ResourceIds.overlay_animation);

        // The close control is a Lottie animation view whose "disabledState" layer is tinted
        // white.
        LottieAnimationView closeButton = view.findViewById(ResourceIds.close_button);
        UiHelper.loadAnimation(closeButton, "animation_close.json", RawRes.animation_close);
        UiHelper.applyAnimationColor(closeButton, "disabledState", ThemeColors.getColor(ThemeColor.WHITE));
        closeButton.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));
        animationView = view.findViewById(ResourceIds.nfc_animation);
        closeButton.setOnClickListener(this);

        actionButton.setOnClickListener(this);
        contentLayout.setVisibility(View.GONE);
        IDnowCommonUtils.setFont(getContext(), messageText, "regular");
        return view;
    }

    @Override
    public void onDestroyView() {
        IDnowActivity host = (IDnowActivity) getActivity();
        // Compares by identity, so a listener installed by a later screen is not cleared.
        if (host != null && screenNetworkHandler != null && host.networkHandler == screenNetworkHandler) {
            host.networkHandler = null;
        }
        screenNetworkHandler = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the timing started in onActivityCreated.
        Analytics2.stopTiming("TS_ReadID NFC landing screen");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Disables the button when the screen resumes offline; coming back online is left to the
        // listener's onConnectionRestored.
        if (!IDnowCommonUtils.isNetworkConnected(getContext())) {
            actionButton.setEnabled(false);
        }
    }
}
