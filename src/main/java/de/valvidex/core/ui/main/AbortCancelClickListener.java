/*
 * Click handler for the abort screen's cancel button: it logs an analytics event, then removes the
 * AbortFragment from the host activity, which is cast to BaseActivity.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.util.Analytics2;

public class AbortCancelClickListener implements View.OnClickListener {
    public final AbortFragment fragment;

    public AbortCancelClickListener(final AbortFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view) {
        Analytics2.logEvent("Abort_Reason_Cancel button");
        UiHelper.hideFragment((BaseActivity) this.fragment.getActivity(), AbortFragment.class);
    }
}
