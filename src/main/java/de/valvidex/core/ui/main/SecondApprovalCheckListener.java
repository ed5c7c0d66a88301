package de.valvidex.core.ui.main;

import de.valvidex.core.ui.component.IDnowLottieCheckBox;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.IDnowCommonUtils;

/**
 * The second approval of the signing screen: stores it and lets ButtonEnableRunnable decide the
 * continue button (both approvals and a network).
 */
public class SecondApprovalCheckListener implements IDnowLottieCheckBox.CheckedChangeListener {

	public final SigningDataFragment fragment;

	public SecondApprovalCheckListener(SigningDataFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCheckedChanged(IDnowLottieCheckBox checkBox, boolean checked) {
		SigningDataFragment.setSecondChecked(fragment, checked);
		if (fragment.secondChecked) {
			Analytics2.logEvent("Second approval checkbox clicked");
		}
		boolean networkConnected = IDnowCommonUtils.isNetworkConnected(fragment.getContext());
		fragment.getActivity().runOnUiThread(new ButtonEnableRunnable(fragment, networkConnected));
	}
}
