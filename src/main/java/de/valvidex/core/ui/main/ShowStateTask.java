/*
 * Hands a session state to the hosting activity after a liveness step. It hides the tick
 * animation, optionally removes the LivenessFragment, and calls handleNextState. It returns early
 * when the fragment is detached or has no view.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.IDnowActivity;

public class ShowStateTask implements Runnable {
	public final LivenessFragment fragment;
	public final boolean finishActivity;
	public final SessionState state;
	public ShowStateTask(LivenessFragment fragment, boolean finishActivity, SessionState state) {
		this.fragment = fragment;
		this.finishActivity = finishActivity;
		this.state = state;
	}

	@Override
	public void run() {
		FragmentActivity activity = fragment.getActivity();

		if (activity == null || fragment.getView() == null) {
			return;
		}

		fragment.tickAnimation.setVisibility(View.INVISIBLE);

		// A host that is not an IDnowActivity only gets the tick hidden; the state is not
		// forwarded.
		if (activity instanceof IDnowActivity) {
			if (finishActivity) {
				IDnowActivity idnowActivity = (IDnowActivity) activity;
				LivenessFragment currentFragment = LivenessFragment.findFragment(idnowActivity);
				// Removal and the reset of transitionInProgress happen only while the fragment can
				// still be found in the activity.
				if (currentFragment != null) {
					UiHelper.hideFragment(idnowActivity, LivenessFragment.class);
					idnowActivity.transitionInProgress.set(false);
				}
			}
			((IDnowActivity) activity).handleNextState(state);
		}
	}
}
