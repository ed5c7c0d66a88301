/*
 * Click handler for the rating screen's rate button: it opens this app's store page through a VIEW
 * intent built from the package name, then hides the RatingFragment from its IDnowActivity host.
 */
package de.valvidex.core.ui.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.IDnowActivity;

public class RateAppClickListener implements View.OnClickListener {
    public final RatingFragment fragment;

    public RateAppClickListener(RatingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String tag = RatingFragment.fragmentTag;
        try {
            // Without a store app, startActivity throws ActivityNotFoundException; catching it
            // lets the code below still hide the fragment.
            this.fragment.getActivity().startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + this.fragment.getActivity().getPackageName())));
        } catch (ActivityNotFoundException e) {
            // No activity can handle the store link on this device.
        }
        IDnowActivity parentActivity = (IDnowActivity) fragment.getActivity();
        // The fragment is hidden only while getActivity still returns a host.
        if (parentActivity != null) {
            UiHelper.hideFragment(parentActivity, RatingFragment.class);
        }
    }
}
