/*
 * Applies the search box text as a filter to the manual classification list, but only while the
 * first tab of the view pager is shown. Before filtering, it clears any selected row so the
 * selection index cannot point into the newly filtered list.
 */
package de.valvidex.core.ui.main;

import android.text.Editable;
import android.text.TextWatcher;

public class SearchTextWatcher implements TextWatcher {

	public final DocumentOptionsFragment tabs;

	public SearchTextWatcher(DocumentOptionsFragment tabs) {
		this.tabs = tabs;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		if (tabs.viewPager.getCurrentItem() == 0) {
			ManualClassificationFragment fragment = tabs.manualPage.classificationFragment;
			// If no adapter exists yet, the typed text is ignored rather than kept for later.
			if (fragment.adapter != null) {
				// a new search clears the current selection
				if (fragment.adapter.selectedPosition != -1) {
					fragment.adapter.selectedPosition = -1;
					fragment.adapter.notifyDataSetChanged();
				}
				fragment.adapter.getFilter().filter(editable);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
