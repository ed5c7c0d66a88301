/*
 * Shows the session-timeout screen: a themed message and one button that removes the fragment
 * through DismissFragmentClickListener. show() opens it without arguments. Each text comes from
 * LocalizedStrings by key, with an English default passed alongside.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.ThemeColors.ThemeColor;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.ResourceIds;

public class SessionTimeoutFragment extends Fragment {

	public static void show(BaseActivity base) {
		UiHelper.openFragment(base, SessionTimeoutFragment.class, null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.sessionTimeoutLayout, container, false);
		TextView messageTextView = view.findViewById(ResourceIds.sessionTimeoutMessage);
		// The view is cast to IDnowPrimaryButton, so the layout must use that component at this id
		// or the cast throws ClassCastException.
		Button dismissButton = (IDnowPrimaryButton) view.findViewById(ResourceIds.sessionTimeoutButton);

		messageTextView.setTextColor(ThemeColors.getColor(ThemeColor.PRIMARY_HEADER));
		// The default message contains a newline, which splits it over two lines.
		messageTextView.setText(LocalizedStrings.getString("idnow.platform.session.timeout.message", "Your session timeout! \n Click OK to start again"));
	
		dismissButton.setText(LocalizedStrings.getString("idnow.platform.session.timeout.button", "OK"));
		dismissButton.setOnClickListener(new DismissFragmentClickListener(this));
		// Only the message text gets the regular font here.
		IDnowCommonUtils.setFont(getContext(), messageTextView, "regular");
		return view;
	}
}
