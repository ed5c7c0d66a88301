/*
 * Signing consent screen with two approval checkboxes and their linked texts, a continue button
 * and a close button. onCreateView binds the views, starts the continue button disabled and routes
 * both buttons to onClick, which either passes the consent-and-OTP state to the activity or shows
 * the abort dialog. onActivityCreated then fills the texts according to the session's flow type,
 * mostly from HTML whose links setHtmlText rewires. It also installs a network handler that
 * switches processing off and on through setProcessing.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowLottieCheckBox;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.StringRes;

public class SigningDataFragment extends Fragment implements View.OnClickListener {

    /**
     * Approval states of the two checkboxes, written by the static setters below.
     */
    public boolean firstChecked = false;
    public boolean secondChecked = false;

    public TextView headerView;
    public TextView contractTextView;
    public TextView documentTextView;
    public TextView messageView;
    public IDnowLottieCheckBox firstCheckBox;
    public IDnowLottieCheckBox secondCheckBox;
    public IDnowPrimaryButton continueButton;

    /**
     * Posts to the UI thread so it can be called from the network callbacks; the fragment must
     * still be attached, because getActivity is dereferenced.
     */
    public static void setProcessing(final SigningDataFragment signingDataFragment, final boolean enabled) {
        signingDataFragment.getActivity().runOnUiThread(new ButtonEnableRunnable(signingDataFragment, enabled));
    }

    /**
     * Returns the value it stored, so a call can stand inside an expression.
     */
    public static boolean setFirstChecked(final SigningDataFragment signingDataFragment, final boolean newValue) {
        signingDataFragment.firstChecked = newValue;
        return newValue;
    }

    public static boolean setSecondChecked(final SigningDataFragment signingDataFragment, final boolean newValue) {
        signingDataFragment.secondChecked = newValue;
        return newValue;
    }

    public static void open(final BaseActivity activity) {
        UiHelper.openFragment(activity, SigningDataFragment.class, null);

    }

    /**
     * Removes this fragment from the activity; open is the call that adds it.
     */
    public static void show(final BaseActivity baseActivity) {
        UiHelper.hideFragment(baseActivity, SigningDataFragment.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(LayoutRes.layoutSigningData, container, false);
        headerView = rootView.findViewById(ResourceIds.signingHeader);
        IDnowCommonUtils.setFont(getContext(), headerView, "regular");
        messageView = rootView.findViewById(ResourceIds.signingMessage);
        IDnowCommonUtils.setFont(getContext(), messageView, "regular");
        messageView.setLinkTextColor(ThemeColors.resolveColor(ThemeColors.ThemeColor.PRIMARY));
        // Linkify scans only the text present now. Texts set later in onActivityCreated are not
        // rescanned, and texts set through setHtmlText get their own links.
        Linkify.addLinks(messageView, Linkify.WEB_URLS);
        firstCheckBox = rootView.findViewById(ResourceIds.signingFirstCheckBox);
        // Both checkboxes start with the unchecked description, and each gets a different listener
        // built with this fragment.
        firstCheckBox.setContentDescription(LocalizedStrings.get("idnow.platform.label.checkbox.unchecked"));
        UiHelper.setAnimationOrResource(firstCheckBox, "animation_checkbox.json", RawRes.rawCheckboxAnimation);
        firstCheckBox.setOnCheckedChangeListener(new ApprovalCheckListener(this));
        contractTextView = rootView.findViewById(ResourceIds.signingFirstText);
        IDnowCommonUtils.setFont(getContext(), contractTextView, "regular");
        contractTextView.setLinkTextColor(ThemeColors.resolveColor(ThemeColors.ThemeColor.PRIMARY));
        Linkify.addLinks(contractTextView, Linkify.WEB_URLS);


        secondCheckBox = rootView.findViewById(ResourceIds.signingSecondCheckBox);
        secondCheckBox.setContentDescription(LocalizedStrings.get("idnow.platform.label.checkbox.unchecked"));
        UiHelper.setAnimationOrResource(secondCheckBox, "animation_checkbox.json", RawRes.rawCheckboxAnimation);
        secondCheckBox.setOnCheckedChangeListener(new SecondApprovalCheckListener(this));

        documentTextView = rootView.findViewById(ResourceIds.signingSecondText);
        IDnowCommonUtils.setFont(getContext(), documentTextView, "regular");
        documentTextView.setLinkTextColor(ThemeColors.resolveColor(ThemeColors.ThemeColor.PRIMARY));
        Linkify.addLinks(documentTextView, Linkify.WEB_URLS);
        continueButton = rootView.findViewById(ResourceIds.signingContinueButton);
        // Starts disabled; nothing in this method enables it.
        continueButton.setEnabled(false);
        continueButton.setOnClickListener(this);

        final LottieAnimationView buttonView = rootView.findViewById(ResourceIds.closeButton);
        UiHelper.loadAnimation(buttonView, "animation_close.json", RawRes.rawCloseAnimation);
        UiHelper.applyAnimationColor(buttonView, "disabledState", ThemeColors.resolveColor(ThemeColors.ThemeColor.BUTTON_GREY));
        buttonView.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));
        // The close button shares onClick with the continue button, and the view id decides the
        // action.
        buttonView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This only disables the button when offline; being online here does not enable it.
        if (!IDnowCommonUtils.isNetworkConnected(getContext())) {
            continueButton.setEnabled(false);
        }
    }


    @Override
    public void onClick(final View v) {
        final IDnowActivity idNowActivity = (IDnowActivity) getActivity();

        // Continue passes the consent-and-OTP session state to the activity; close shows the abort
        // dialog.
        if (v.getId() == ResourceIds.signingContinueButton) {
            Analytics2.logEvent("Signing data_Continue Button");
            idNowActivity.onContinueClicked(SessionState.ESIGNING_CONSENT_SCREEN_AND_SEND_OTP_SMS);

        } else if (v.getId() == ResourceIds.closeButton) {
            AbortDialogFragment.show(idNowActivity);

        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A switch on a String throws if flowType is null. Any value other than the two cases
        // keeps the texts from the layout.
        switch (SessionFrameHolder.getInstance().flowType) {
            case "QES_ONLY": {
                // QES_ONLY uses a fixed localized message and HTML for both approval texts.
                messageView.setText(LocalizedStrings.getOrDefault("idnow.platform.qes.only.approval.message", "To complete identification, please review the documents and sign digitally by entering the verification code that you will receive via SMS in the next step."));
                setHtmlText(contractTextView, SessionFrameHolder.getInstance().firstApprovalHtml);
                setHtmlText(documentTextView, SessionFrameHolder.getInstance().secondApprovalHtml);
                break;
            }
            case "CONTRACT": {
                // The message is built as HTML: with the default texts and a name N it reads N,
                // You are signing 1 document., where 1 document links to signDocPath.
                setHtmlText(messageView, SessionFrameHolder.getInstance().fullName + ", " + LocalizedStrings.getOrDefault("idnow.platform.qes.contract.approval.message", "You are signing") + " "
                        + IDnowCommonUtils.linkHtml("1 " + LocalizedStrings.getOrDefault("idnow.platform.qes.contract.approval.document.text", "document"), SessionFrameHolder.getInstance().signDocPath) + ".");
                setHtmlText(contractTextView, SessionFrameHolder.getInstance().firstApprovalHtml);
                // The second text is set as plain text here, without link rewiring.
                documentTextView.setText(SessionFrameHolder.getInstance().myDataText);

                break;
            }
        }

        // Set for every flow type, after the switch.
        headerView.setText(LocalizedStrings.getOrDefault("idnow.platform.qes.contract.approval.header", "Start Signing"));
        continueButton.setText(LocalizedStrings.getOrDefault("idnow.platform.qes.contract.approval.continueButton", "Continue to signing"));
        final Activity hostActivity = getActivity();
        ((IDnowActivity) hostActivity).networkHandler = new ConnectionListener() {
            // The handler replaces any earlier one on the activity. Losing the connection turns
            // processing off and shows the connection-lost subtitle; restoring it only calls
            // setProcessing with true.
            @Override
            public void onConnectionLost() {
                setProcessing(SigningDataFragment.this, false);
                ((IDnowActivity) hostActivity).setSubtitle(hostActivity.getResources().getString(StringRes.connectionLostMessage));
            }

            @Override
            public void onConnectionRestored() {
                setProcessing(SigningDataFragment.this, true);

            }
        };
        // Paired with endScreen in onDestroy.
        Analytics2.logEvent("Signing data screen shown");
        Analytics2.startScreen("TS_Signing data Screen");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Analytics2.endScreen("TS_Signing data Screen");
    }

    /**
     * When UiHelper.isEmptyString reports the HTML as empty, the view keeps its previous text.
     */
    public final void setHtmlText(final TextView tv, final String html) {
        final String taskName = " html: " + html;
        if (!UiHelper.isEmptyString(html)) {
            final CharSequence styledText = Html.fromHtml(html);
            final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(styledText);
            // Collects every URLSpan across the whole parsed text.
            final URLSpan[] urlSpans = spannableStringBuilder.getSpans(0, styledText.length(), URLSpan.class);

            // Replace each link span with one that handles the click in this fragment
            for (final URLSpan item : urlSpans) {
                final int start = spannableStringBuilder.getSpanStart(item);
                final int end = spannableStringBuilder.getSpanEnd(item);
                // Position and flags are read before the span is removed, since they can no longer
                // be read afterwards; the replacement gets the same range and flags.
                final int flags = spannableStringBuilder.getSpanFlags(item);

                final UrlSpanClickListener clickListener = new UrlSpanClickListener(this, item);

                spannableStringBuilder.setSpan(clickListener, start, end, flags);
                // Removing the original URLSpan leaves the new object as the span for that link
                // range.
                spannableStringBuilder.removeSpan(item);
            }

            tv.setText(spannableStringBuilder);
            // Without LinkMovementMethod the TextView does not pass taps on to clickable spans.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
