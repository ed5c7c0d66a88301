package de.valvidex.core.ui.qes;

import android.content.Intent;
import android.view.View;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics2;

/**
 * The terms were accepted: goes on to the ident screen with request code 0; its result closes the
 * terms screen (onActivityResult).
 */
public class TermsContinueClickListener implements View.OnClickListener {
    public final IDnowQesTermsActivity activity;

    public TermsContinueClickListener(IDnowQesTermsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Analytics2.logEvent("Terms_Continue Button");
        activity.startActivityForResult(new Intent(activity, IDnowActivity.class), 0);
    }
}
