/*
 * Asks the user to accept the terms before signing and keeps the continue button enabled only
 * while the terms are accepted and a network is available. Checkbox changes go through
 * TermsCheckListener, which stores termsAccepted and re-evaluates the button against current
 * connectivity. The network callback re-evaluates it as well, and tapping the terms text toggles
 * the checkbox. The close button and back both lead to the abort dialog, whose consent ends the
 * session with a CANCELLED result. The checkbox state is restored from the saved bundle after
 * recreation.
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
import de.valvidex.core.store.FontStore;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowLottieCheckBox;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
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
 * IDnowQesTermsActivity
 */
public class IDnowQesTermsActivity extends BaseActivity {

    public IDnowPrimaryButton confirmButton;
    public IDnowLottieCheckBox termsCheckBox;
    public TextView termsText;
    /**
     * Set by setTermsAccepted from the checkbox listener and by onRestoreInstanceState;
     * EnableTermsButtonRunnable reads it each time it runs.
     */
    public boolean termsAccepted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.qesTerms);

        Analytics2.initScreen(this);
        Analytics2.initLogging(this);

        TextView textTitle = findViewById(ResourceIds.termsTitle);
        textTitle.setText("Terms & Conditions");
        IDnowCommonUtils.setFont(this, textTitle, "regular");

        TextView cancelButton = findViewById(ResourceIds.termsCancelButton);
        cancelButton.setText(LocalizedStrings.localize("idnow.platform.consent.v2.cancel"));
        cancelButton.setTextColor(ThemeColors.colorOf(ThemeColors.ThemeColor.GRAY_2));
        IDnowCommonUtils.setFont(this, cancelButton, "regular");

        int[][] states = {
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };

        // The first matching state set wins, so pressed comes first: PRIMARY while pressed, GRAY_2
        // otherwise, replacing the single colour set above.
        cancelButton.setTextColor(new ColorStateList(
                states,
                new int[]{
                        ThemeColors.colorOf(ThemeColors.ThemeColor.PRIMARY),
                        ThemeColors.colorOf(ThemeColors.ThemeColor.GRAY_2)
                }
        ));

        termsText = findViewById(ResourceIds.termsText);
        termsText.setText("I agree to the Terms of Service and Privacy Policy of Example Ident and Example Sign.");
        termsText.setTextColor(ThemeColors.colorOf(ThemeColors.ThemeColor.TEXT));
        IDnowCommonUtils.setFont(this, termsText, "regular");

        LottieAnimationView closeButton = findViewById(ResourceIds.closeButton);
        UiHelper.loadAnimation(closeButton, "animation_close.json", RawRes.animationClose);
        UiHelper.applyAnimationColor(closeButton, "disabledState", ThemeColors.colorOf(ThemeColors.ThemeColor.BUTTON_GREY));
        closeButton.setOnClickListener(new TermsBackClickListener(this));
        closeButton.setContentDescription(LocalizedStrings.localize("idnow.platform.label.close"));

        termsCheckBox = findViewById(ResourceIds.termsCheckBox);
        termsCheckBox.setContentDescription(LocalizedStrings.localize("idnow.platform.label.checkbox.unchecked"));
        UiHelper.setAnimationOrResource(termsCheckBox, "animation_checkbox.json", RawRes.animationCheckbox);
        // Checkbox changes both store acceptance and re-check the continue button.
        termsCheckBox.setOnCheckedChangeListener(new TermsCheckListener(this));

        // Tapping the terms text toggles the checkbox too, so the whole line works as its label.
        termsText.setOnClickListener(new TermsCheckboxToggleListener(this));

        confirmButton = findViewById(ResourceIds.termsContinueButton);
        // Disabled until both acceptance and an available network are reported.
        confirmButton.setEnabled(false);
        confirmButton.setText(LocalizedStrings.localize("idnow.platform.qes.contract.intro.continueButton"));
        confirmButton.setOnClickListener(new TermsContinueClickListener(this));

        cancelButton.setOnClickListener(new TermsCancelClickListener(this));

        ThemeColors.applyTheme(this);

        //network callback
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                setConfirmEnabled(IDnowQesTermsActivity.this, true);
            }

            @Override
            public void onLost(Network network) {
                setConfirmEnabled(IDnowQesTermsActivity.this, false);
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
        // Flushes analytics before resources are released and super.onStop runs.
        Analytics2.flush();
        //release resources
        releaseResources();
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics2.startScreen(this);
    }

    /**
     * hideFragment
     */
    public static void hideFragment(IDnowQesTermsActivity context) {
        AbortDialogFragment.hide(context);
    }

    /**
     * cancelSigning
     */
    public static void cancelSigning(IDnowQesTermsActivity context) {
        // Same shutdown order as the name screen: clear fonts and storage, stop the session,
        // report CANCELLED, and only then drop the singleton and finish.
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
    public static void showExitDialog(IDnowQesTermsActivity context) {
        AbortDialogFragment.showDialog(context, ResourceIds.termsContainer);
    }


    /**
     * onBackPressed
     */
    @Override
    public void onBackPressed() {
        // A visible abort fragment consumes back, being hidden unless lockAbortScreen is set;
        // otherwise the abort dialog opens in the terms container.
        Fragment abortFragment = AbortFragment.find(this);
        if (abortFragment != null && abortFragment.isVisible()) {
            if (!UiSettings.getInstance().lockAbortScreen) {
                UiHelper.hideFragment(this, AbortFragment.class);
            }
            return;
        }
        AbortDialogFragment.showDialog(this, ResourceIds.termsContainer);
    }

    /**
     * onAttachFragment
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        // Rewires listeners for every attaching abort fragment, restored ones included. Dialog
        // consent and the abort fragment both end in cancelSigning.
        if (fragment instanceof AbortDialogFragment) {
            ((AbortDialogFragment) fragment).listener = new AbortDialogFragment.ConsentListener() {
                @Override
                public void onResult(Boolean consented) {
                    hideFragment(IDnowQesTermsActivity.this);
                    if (consented) {
                        cancelSigning(IDnowQesTermsActivity.this);
                    }
                }
            };
        } else if (fragment instanceof AbortFragment) {
            ((AbortFragment) fragment).listener = new AbortFragment.AbortListener() {
                @Override
                public void onAbort() {
                    cancelSigning(IDnowQesTermsActivity.this);
                }
            };
        }
    }

    /**
     * onActivityResult
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the started screen, whatever its codes, finishes this one.
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the checkbox's own checked state, not termsAccepted, under the key read back in
        // onRestoreInstanceState.
        outState.putBoolean("term_of_service_data", termsCheckBox.checked);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // termsAccepted takes the saved value whenever a bundle exists. Only when that value is
        // true is the checkbox set unchecked and then toggled, so its visual state follows the
        // saved one.
        if (savedInstanceState != null
                && (termsAccepted = savedInstanceState.getBoolean("term_of_service_data"))) {
            termsCheckBox.setChecked(false);
            termsCheckBox.toggle();
        }
    }

    /**
     * setConfirmEnabled
     */
    public static void setConfirmEnabled(IDnowQesTermsActivity context, boolean enabled) {
        // Posts to the UI thread because network callbacks call this from another thread.
        context.runOnUiThread(new EnableTermsButtonRunnable(context, enabled));
    }

    /**
     * setTermsAccepted
     */
    public static boolean setTermsAccepted(IDnowQesTermsActivity context, boolean enabled) {
        // Returns the value it stored so callers can use it inline.
        context.termsAccepted = enabled;
        return enabled;
    }

}
