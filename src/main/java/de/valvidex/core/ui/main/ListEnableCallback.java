/*
 * Shows the keyboard on each change to the user input list and enables the continue button only
 * when every field has a value.
 */
package de.valvidex.core.ui.main;

import de.valvidex.core.data.DocumentField;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.util.IDnowCommonUtils;

import java.util.List;

public class ListEnableCallback implements UserInputAdapter.OnItemActionListener {
    public final UserInputFragment fragment;

    public ListEnableCallback(final UserInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemsChanged(final List<DocumentField> items) {
        IDnowCommonUtils.showKeyboard(fragment.getContext(), fragment.recyclerView);
        // Returns at the first empty value, leaving the button disabled: for the values a, empty,
        // b it is enabled after a, then disabled. An empty list leaves the button unchanged.
        for (final DocumentField item : items) {
            if (UiHelper.isEmptyString(item.value)) {
                fragment.continueButton.setEnabled(false);
                return;
            } else {
                fragment.continueButton.setEnabled(true);
            }
        }
    }
}
