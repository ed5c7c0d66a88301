package de.valvidex.core.ui.main;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The search field of the country list: each change filters the list by the typed text.
 */
public class SearchTextWatcher2 implements TextWatcher {

	public final CountryListFragment fragment;

	public SearchTextWatcher2(CountryListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		if (fragment.countryAdapter != null) {
			fragment.countryAdapter.getFilter().filter(editable);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
