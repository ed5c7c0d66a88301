/*
 * Reacts to the first approval checkbox. It stores the new checked state on the signing fragment
 * and logs only when the box is checked. It then posts a ButtonEnableRunnable to the UI thread,
 * passing the current network state along.
 */
package de.valvidex.core.ui.main;

import android.content.Context;

import de.valvidex.core.ui.component.IDnowLottieCheckBox;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.IDnowCommonUtils;

public class ApprovalCheckListener implements IDnowLottieCheckBox.CheckedChangeListener {

	public final SigningDataFragment fragment;
	
	public ApprovalCheckListener(SigningDataFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onCheckedChanged(IDnowLottieCheckBox checkBox, boolean checked) {
		SigningDataFragment.setFirstChecked(fragment, checked);
		if (fragment.firstChecked) {
			Analytics2.logEvent("First approval checkbox clicked");
		}
		SigningDataFragment f = fragment;
		Context context = f.getContext();
		// The network state is read once, at tap time, and handed to the runnable as a fixed
		// value.
		final boolean networkConnected = IDnowCommonUtils.isNetworkConnected(context);
		f.getActivity().runOnUiThread(new ButtonEnableRunnable(f, networkConnected));
	}
}
