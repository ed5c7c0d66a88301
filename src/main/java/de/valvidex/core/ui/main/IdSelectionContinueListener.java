/*
 * Click handler for the ID selection continue button: it logs an analytics event, then moves the
 * DocumentOptionsFragment view pager to index 1, its second page.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.util.Analytics2;

public class IdSelectionContinueListener implements View.OnClickListener {
    public final DocumentOptionsFragment pager;

    public IdSelectionContinueListener(DocumentOptionsFragment documentOptions) {
        this.pager = documentOptions;
    }

    @Override
    public void onClick(View v) {
        Analytics2.logEvent("ID_Selection_Continue button");
        pager.viewPager.setCurrentItem(1);
    }
}
