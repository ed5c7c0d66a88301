/*
 * Advances a progress bar toward a target while the scan fragment stays in FRONT_SECURITY_FEATURE.
 * It then hides the bar, and runs an ExitTask if the activity's next state is that same state.
 * Because run() sleeps between steps and posts each step to the UI thread, it has to run off the
 * UI thread.
 */
package de.valvidex.core.ui.main;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.ui.ExitTask;
import de.valvidex.core.ui.IDnowActivity;

public class ProgressRunnable implements Runnable {
	public final ScanInstructionFragment fragment;
	public final int target;

	public ProgressRunnable(ScanInstructionFragment fragment, int target) {
		this.fragment = fragment;
		this.target = target;
	}

	@Override
	public void run() {
		// Each pass posts one increment and sleeps 100 ms, so a bar going from 0 to a target of 30
		// takes about three seconds. The loop also ends when the state changes or the bar is gone.
		while (null != fragment.progressBar && fragment.progressBar.getProgress() < target && SessionState.FRONT_SECURITY_FEATURE == fragment.sessionState) {
			if (fragment.getActivity() == null) {
				// fragment is not visible there is nothing we should do
				return;
			}
			fragment.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (fragment.progressBar != null)
						fragment.progressBar.incrementProgressBy(1);
				}
			});

			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				// An interrupt is only printed; the loop carries on and rechecks its conditions.
				e.printStackTrace();
			}
		}

		if (fragment.getActivity() == null) {
			// fragment is not visible there is nothing we should do
			return;
		}
		fragment.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (null != fragment.progressBar && fragment.getActivity() != null) {
					fragment.getActivity().runOnUiThread(new SetProgressVisibilityTask(fragment, false));
				}

				// The activity is read again on the UI thread because the fragment may have been
				// detached since the earlier check.
				IDnowActivity activity = (IDnowActivity) fragment.getActivity();
				if (activity == null) return;
				if (SessionState.FRONT_SECURITY_FEATURE == activity.nextState) {
					activity.runOnUiThread(new ExitTask(activity));
				}
			}
		});
	}
}
