/*
 * Ends the identification with an error result on tap. The orchestrator is reset, its listener
 * receives an ERROR result with the localized unsuccessful text, the static instance is cleared,
 * and the hosting activity finishes.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.IDnowResult;
import de.valvidex.core.util.LocalizedStrings;

public class FinishClickListener implements View.OnClickListener {

   public final FinishFragment screen;

   public FinishClickListener(FinishFragment finishScreen) {
      this.screen = finishScreen;
   }

   @Override
   public void onClick(View view) {
      IDnowOrchestrator instance = IDnowOrchestrator.getInstance();
      final IDnowResult result = new IDnowResult(IDnowResult.IDnowStatusCode.ERROR, LocalizedStrings.getText("idnow.platform.finish.unsuccessful"));
      instance.reset();
      instance.listener.onIdentResult(result);
      IDnowOrchestrator.instance = null;
      screen.getActivity().finish();
   }
}
