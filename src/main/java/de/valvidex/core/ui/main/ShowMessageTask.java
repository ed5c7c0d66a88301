/*
 * Shows a status message on a StatusFragment and schedules a LivenessWaitingRunnable three seconds
 * later. It then either resumes or finishes the step, depending on the fragment's session state.
 */
package de.valvidex.core.ui.main;

import de.valvidex.ai.websocket.SessionState;

public class ShowMessageTask implements Runnable {
	public final StatusFragment fragment;
	public final String message;

	public ShowMessageTask(StatusFragment fragment, String message) {
		this.fragment = fragment;
		this.message = message;
	}

	@Override
	public void run() {
		// Returns without effect once the fragment's view is gone, so a late post never touches
		// destroyed views.
		if (fragment.getView() == null) {
			return;
		}
		fragment.statusText.setText(message);
		fragment.statusView.postDelayed(new LivenessWaitingRunnable(fragment), 3000L);
		// Only FACE_LOOKLEFT_IMAGE_VERIFICATION resumes; every other state finishes the step.
		if (fragment.sessionState == SessionState.FACE_LOOKLEFT_IMAGE_VERIFICATION) {
			StatusFragment.resumeAfterMessage(fragment);
		} else {
			StatusFragment.finishStep(fragment);
		}
	}
}
