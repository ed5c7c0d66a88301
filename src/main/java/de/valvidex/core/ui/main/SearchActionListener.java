package de.valvidex.core.ui.main;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import de.valvidex.core.util.IDnowCommonUtils;

/**
 * The keyboard's search (or done) key in the country list's search field: the list is already
 * filtered as typed, so the key only closes the keyboard to show it.
 */
public class SearchActionListener implements TextView.OnEditorActionListener {

	public final CountryListFragment fragment;

	public SearchActionListener(CountryListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
			IDnowCommonUtils.hideKeyboard(fragment.getContext(), view);
			return true;
		}
		return false;
	}
}
