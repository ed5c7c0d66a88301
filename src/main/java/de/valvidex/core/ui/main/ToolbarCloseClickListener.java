/*
 * Handles the toolbar close button of the activity fragment. A tap calls startSession on the host
 * when it is of the activity type checked in onClick, and does nothing when the fragment is
 * detached or hosted by another activity.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.valvidex.core.ui.IDnowActivity;

public class ToolbarCloseClickListener implements View.OnClickListener {

   public final ActivityFragment fragment;

   public ToolbarCloseClickListener(ActivityFragment activityFragment) {
      this.fragment = activityFragment;
   }

   @Override
   public void onClick(View view) {
      FragmentActivity activity = fragment.getActivity();
      if (activity instanceof IDnowActivity) {
         ((IDnowActivity) activity).startSession();
      }
   }
}
