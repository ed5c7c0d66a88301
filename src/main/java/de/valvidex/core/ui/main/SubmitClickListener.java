/*
 * Sends the user's entered field values to the orchestrator when submit is tapped. Each
 * DocumentField becomes a UserInputResult. The list is wrapped, together with the listener's next
 * state, in a UserInputRequest. The fragment then shows its loading layer and animation.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.data.DocumentField;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.dto.UserInputRequest;
import de.valvidex.core.util.Analytics2;
import de.valvidex.render.RawRes;

public class SubmitClickListener implements View.OnClickListener {

	public final UserInputFragment fragment;
	
	public SubmitClickListener(UserInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		for (DocumentField documentField: fragment.items) {
			// Entries are appended to fragment.results, which is not cleared here, so every tap
			// adds one entry per field.
			fragment.results.add(new UserInputResult(documentField.userInputField.getFieldType(), documentField.value));
		}
		
		UserInputRequest request = new UserInputRequest(fragment.listener.getNextState(), fragment.results);
		IDnowOrchestrator.getInstance().send(request);
		// The loading layer and animation become visible only after the request has been handed to
		// the orchestrator.
		fragment.rootLayout.setVisibility(View.VISIBLE);
		UiHelper.loadAnimation(fragment.animationView, "animation_loading.json", RawRes.animationLoadingJson);
		Analytics2.logEvent("User_Input_Continue button");
	}

}
