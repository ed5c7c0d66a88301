/*
 * Click handler for the session-timeout screen: it removes the SessionTimeoutFragment from its
 * host activity through UiHelper, then cancels the ident on that same host.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;

public class DismissFragmentClickListener implements android.view.View.OnClickListener {
    public final SessionTimeoutFragment fragment;

    public DismissFragmentClickListener(SessionTimeoutFragment sessionTimeoutFragment) {
        this.fragment = sessionTimeoutFragment;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = fragment.getActivity();
        // The host must be a BaseActivity for hideFragment and an IDnowActivity for cancelIdent; a
        // host of another type fails these casts.
        BaseActivity baseActivity = (BaseActivity) activity;
        UiHelper.hideFragment(baseActivity, SessionTimeoutFragment.class);
        IDnowActivity idnowActivity = (IDnowActivity) fragment.getActivity();
        // cancelIdent is called only when getActivity still returns a host.
        if (idnowActivity != null) {
            idnowActivity.cancelIdent();
        }
    }
}
