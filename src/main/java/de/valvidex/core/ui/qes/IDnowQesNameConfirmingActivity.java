/*
 * Shows the session's full name and asks the user to confirm it before signing. The confirm button
 * starts disabled and follows the network callback: available enables it, while lost disables it
 * and shows an alert, both through runOnUiThread. Confirming opens the privacy consent screen or
 * the ident activity for a result, and any result finishes this screen. The close button and back
 * both lead to the abort dialog, whose consent ends the session with a CANCELLED result.
 */
package de.valvidex.core.ui.qes;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.store.FontStore;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.ui.consent.IDnowPrivacyActivity;
import de.valvidex.core.ui.main.AbortDialogFragment;
import de.valvidex.core.ui.main.AbortFragment;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.core.util.UiSettings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.StringRes;

/**
 * IDnowQesNameConfirmingActivity
 */
public class IDnowQesNameConfirmingActivity extends BaseActivity {

    /**
     * Public so EnableConfirmButtonRunnable can change it; assigned in onCreate.
     */
    public IDnowPrimaryButton confirmButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.qesNameConfirm);

        Analytics2.initScreen(this);
        Analytics2.initLogging(this);

        LottieAnimationView closeButton = findViewById(ResourceIds.closeButton);
        UiHelper.loadAnimation(closeButton, "animation_close.json", RawRes.animationClose);
        UiHelper.applyAnimationColor(closeButton, "disabledState", ThemeColors.colorOf(ThemeColors.ThemeColor.BUTTON_GREY));
        // The close button opens the same abort dialog that back does, through showExitDialog.
        closeButton.setOnClickListener(new NameConfirmBackListener(this));
        closeButton.setContentDescription(LocalizedStrings.localize("idnow.platform.label.close"));

        TextView textTitle = findViewById(ResourceIds.nameConfirmHeader);
        textTitle.setText(LocalizedStrings.localizeOr("idnow.platform.qes.contract.nameConfirmation.header", "Confirm to continue"));
        IDnowCommonUtils.setFont(this, textTitle, "regular");

        TextView textMessage = findViewById(ResourceIds.nameConfirmMessage);
        textMessage.setText(LocalizedStrings.localizeOr("idnow.platform.qes.contract.nameConfirmation.message", "To begin the signing process, please ensure the name is correct."));
        textMessage.setTextColor(ThemeColors.colorOf(ThemeColors.ThemeColor.TEXT));
        IDnowCommonUtils.setFont(this, textMessage, "regular");

        TextView nameTitle = findViewById(ResourceIds.nameLabel);
        nameTitle.setText(LocalizedStrings.localizeOr("idnow.platform.qes.contract.nameConfirmation.nameLabel", "Name"));
        nameTitle.setTextColor(ThemeColors.colorOf(ThemeColors.ThemeColor.GRAY_2));
        IDnowCommonUtils.setFont(this, nameTitle, "regular");

        TextView nameValue = findViewById(ResourceIds.nameValue);
        // The name is read once from the session frame singleton when the screen is created; later
        // changes to it are not shown.
        nameValue.setText(SessionFrameHolder.getInstance().fullName);
        nameValue.setTextColor(ThemeColors.colorOf(ThemeColors.ThemeColor.TEXT));
        IDnowCommonUtils.setFont(this, nameValue, "bold");

        confirmButton = findViewById(ResourceIds.confirmButton);
        // Disabled here; only setConfirmEnabled, driven by the network callback below, turns it
        // on.
        confirmButton.setEnabled(false);
        confirmButton.setText(LocalizedStrings.localizeOr("idnow.platform.qes.contract.nameConfirmation.confirmButton", "Confirm"));
        confirmButton.setOnClickListener(new NameConfirmClickListener(this));

        TextView detailsIncorrect = findViewById(ResourceIds.detailsIncorrectButton);
        detailsIncorrect.setText(LocalizedStrings.localizeOr("idnow.platform.qes.contract.nameConfirmation.incorrectDetailsButton", "Details incorrect?"));
        detailsIncorrect.setTextColor(ThemeColors.colorOf(ThemeColors.ThemeColor.PRIMARY));
        IDnowCommonUtils.setFont(this, detailsIncorrect, "regular");

        // ColorStateList takes the first state set that matches, so the pressed entry must come
        // first; the empty set matches every other state. The link is therefore GRAY_2 while
        // pressed and PRIMARY otherwise, replacing the single colour set above.
        int[][] states = {
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };

        detailsIncorrect.setTextColor(new ColorStateList(
                states,
                new int[]{
                        ThemeColors.colorOf(ThemeColors.ThemeColor.GRAY_2),
                        ThemeColors.colorOf(ThemeColors.ThemeColor.PRIMARY)
                }
        ));

        detailsIncorrect.setOnClickListener(new DetailsIncorrectClickListener(this));

        ThemeColors.applyTheme(this);

        //network callback
        networkCallback = new ConnectivityManager.NetworkCallback() {

            @Override
            public void onAvailable(Network network) {
                setConfirmEnabled(IDnowQesNameConfirmingActivity.this, true);
            }

            @Override
            public void onLost(Network network) {
                setConfirmEnabled(IDnowQesNameConfirmingActivity.this, false);
                showAlert(getResources().getString(StringRes.networkLost));
            }
        };


    }

    @Override
    public void onResume() {
        super.onResume();
        updateState();
    }

    @Override
    public void onStop() {
        // Ends the trace started in onStart under the same name and flushes analytics before
        // resources are released and the activity stops.
        Analytics2.endTrace("TS_Confirm name Screen");
        Analytics2.flush();
        //release resources
        releaseResources();
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics2.startScreen(this);
        Analytics2.logEvent("Confirm name screen shown");
        Analytics2.startTrace("TS_Confirm name Screen");
    }

    /**
     * hideFragment
     */
    public static void hideFragment(IDnowQesNameConfirmingActivity context) {
        // Hides the abort dialog without ending the session.
        AbortDialogFragment.hide(context);
    }

    /**
     * cancelSigning
     */
    public static void cancelSigning(IDnowQesNameConfirmingActivity context) {
        // Clears fonts and stored data, stops the session, reports CANCELLED to the listener, then
        // drops the orchestrator singleton and closes the screen. The instance is kept in a local
        // so the same object is stopped and notified.
        FontStore.clear();
        IDnowOrchestrator.getInstance().clearStorage();
        IDnowOrchestrator instance = IDnowOrchestrator.getInstance();
        IDnowResult result = new IDnowResult(IDnowResult.IDnowStatusCode.CANCELLED, "");
        instance.stopSession();
        instance.listener.onIdentResult(result);
        IDnowOrchestrator.instance = null;
        context.finish();
    }

    /**
     * showExitDialog
     */
    public static void showExitDialog(IDnowQesNameConfirmingActivity context) {
        AbortDialogFragment.showDialog(context, ResourceIds.nameConfirmContainer);
    }


    /**
     * onBackPressed
     */
    @Override
    public void onBackPressed() {
        // A visible abort fragment consumes back: it is hidden unless lockAbortScreen is set, and
        // in either case no dialog opens.
        Fragment abortFragment = AbortFragment.find(this);
        if (abortFragment != null && abortFragment.isVisible()) {
            if (!UiSettings.getInstance().lockAbortScreen) {
                UiHelper.hideFragment(this, AbortFragment.class);
            }
            return;
        }
        AbortDialogFragment.showDialog(this, ResourceIds.nameConfirmContainer);
    }

    /**
     * onAttachFragment
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        // Runs for every attaching fragment, so abort fragments restored after recreation get
        // their listeners again too.
        if (fragment instanceof AbortDialogFragment) {
            ((AbortDialogFragment) fragment).listener = new AbortDialogFragment.ConsentListener() {
                @Override
                public void onResult(Boolean consented) {
                    // The dialog is hidden for either answer; only consent cancels signing.
                    hideFragment(IDnowQesNameConfirmingActivity.this);
                    if (consented) {
                        cancelSigning(IDnowQesNameConfirmingActivity.this);
                    }
                }
            };
        } else if (fragment instanceof AbortFragment) {
            ((AbortFragment) fragment).listener = new AbortFragment.AbortListener() {
                @Override
                public void onAbort() {
                    // The abort fragment cancels at once, with no further consent step.
                    cancelSigning(IDnowQesNameConfirmingActivity.this);
                }
            };
        }
    }

    /**
     * onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever request or result code comes back, this screen finishes, so the user does not
        // land on it again.
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }


    /**
     * proceedToIdent
     */
    public static void proceedToIdent(IDnowQesNameConfirmingActivity context) {
        Intent intent;
        // With showPrivacyConsent set, the privacy consent screen comes first; otherwise the ident
        // activity opens directly. Request code 0 is not checked on return.
        boolean showPrivacyConsent = UiSettings.getInstance().showPrivacyConsent;
        if (showPrivacyConsent) {
            intent = new Intent(context, IDnowPrivacyActivity.class);
        }else {
            intent = new Intent(context, IDnowActivity.class);
        }

        context.startActivityForResult(intent, 0);
    }

    /**
     * setConfirmEnabled
     */
    public static void setConfirmEnabled(IDnowQesNameConfirmingActivity context, boolean enabled) {
        // Posts the change to the UI thread because the network callbacks that call this run
        // elsewhere.
        context.runOnUiThread(new EnableConfirmButtonRunnable(context, enabled));
    }
}
