/*
 * Does its work only while the fragment is attached and still has a view, so a run after it has
 * left the screen changes nothing. The scan instruction fragment is hidden first, then capture is
 * stopped through the orchestrator before the activity handles the stored state.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.data.easyrs.UiHelper;

/**
 * Hides the scan instruction screen and hands the next session state to the activity.
 */
public class SessionStateRunnable implements Runnable {

   public final ScanInstructionFragment fragment;
   public final SessionState sessionState;

   public SessionStateRunnable(ScanInstructionFragment scanInstructionFragment, SessionState nextState) {
      fragment = scanInstructionFragment;
      sessionState = nextState;
   }

   @Override
   public void run() {
      FragmentActivity activity = fragment.getActivity();
      if (activity != null) {
         View view = fragment.getView();
         if (view != null) {
            // Hiding happens for any attached host, while stopping capture and the state change
            // need the activity subclass checked below.
            UiHelper.hideFragment((BaseActivity) fragment.getActivity(), ScanInstructionFragment.class);
            if (activity instanceof IDnowActivity) {
               IDnowOrchestrator.getInstance().stopCapture();
               ((IDnowActivity) activity).handleNextState(sessionState);
            }
         }
      }
   }
}
