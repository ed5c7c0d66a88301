/*
 * Handles the confirming button of the abort dialog: it logs the choice, then either swaps the
 * dialog for an abort-reason screen or reports a plain yes to the dialog's listener. The
 * abortReasonsEnabled setting decides which path runs. The container for the reason screen is
 * picked from the type of the hosting activity.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.consent.IDnowPrivacyActivity;
import de.valvidex.core.ui.qes.IDnowQesNameConfirmingActivity;
import de.valvidex.core.ui.qes.IDnowQesTermsActivity;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.UiSettings;
import de.valvidex.render.ResourceIds;

public class AbortYesClickListener implements View.OnClickListener {

	public final AbortDialogFragment fragment;

	public AbortYesClickListener(AbortDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		Analytics2.logEvent("Abort_popup yes cancel");
		if (UiSettings.getInstance().abortReasonsEnabled) {
			// The dialog is removed first. The reason screen then goes into a container chosen by
			// activity type, and any other activity falls back to showDefault.
			UiHelper.hideFragment((BaseActivity)fragment.getActivity(), AbortDialogFragment.class);
			if (fragment.getActivity() instanceof IDnowPrivacyActivity) {
				AbortFragment.showReason((BaseActivity)fragment.getActivity(), ResourceIds.privacyContainer);
			} else if (fragment.getActivity() instanceof IDnowQesNameConfirmingActivity) {
				AbortFragment.showReason((BaseActivity)fragment.getActivity(), ResourceIds.qesNameConfirmingContainer);
			} else if (fragment.getActivity() instanceof IDnowQesTermsActivity) {
				AbortFragment.showReason((BaseActivity)fragment.getActivity(), ResourceIds.qesTermsContainer);
			} else {
				AbortFragment.showDefault((BaseActivity)fragment.getActivity());
			}
		} else {
			// With reasons disabled, the listener receives TRUE directly. If no listener is set,
			// the tap only logs the event.
			if (fragment.listener != null) {
				fragment.listener.onResult(Boolean.TRUE);
			}
		}
	}

}
