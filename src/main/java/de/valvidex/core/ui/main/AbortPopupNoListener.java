/*
 * Handles the "no" choice in the abort dialog. It logs an analytics event and, if the owning
 * dialog has a listener set, reports FALSE to that listener.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.util.Analytics2;

public class AbortPopupNoListener implements View.OnClickListener {

    public final AbortDialogFragment owner;

    public AbortPopupNoListener(AbortDialogFragment d) {
        owner = d;
    }

    @Override
    public void onClick(View view) {

        Analytics2.logEvent("Abort_popup no");
        AbortDialogFragment.ConsentListener l = owner.listener;
        if (l != null) {
            l.onResult(Boolean.FALSE);
        }
    }
}
