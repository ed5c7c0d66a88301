/*
 * Click handler for the name confirmation close button; it opens the abort dialog through
 * showExitDialog instead of closing the screen.
 */
package de.valvidex.core.ui.qes;

import android.view.View;

public class NameConfirmBackListener implements View.OnClickListener {
    public final IDnowQesNameConfirmingActivity activity;

    public NameConfirmBackListener(IDnowQesNameConfirmingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        IDnowQesNameConfirmingActivity.showExitDialog(activity);
    }
}
