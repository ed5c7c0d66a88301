/*
 * Starts the identification flow from the intro screen's ready button. The tap is logged and
 * startIdentFlow is called only when the fragment's activity is of the type checked in onClick, so
 * a detached fragment, whose getActivity returns null, ignores the tap.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.Analytics2;

public class IntroReadyClickListener2 implements View.OnClickListener {

   public final IntroFragment introScreen;

   public IntroReadyClickListener2(IntroFragment introFragment) {
      this.introScreen = introFragment;
   }

   @Override
   public void onClick(View view) {
      FragmentActivity activity = introScreen.getActivity();
      if (activity instanceof IDnowActivity) {

         Analytics2.trackEvent("Intro_Ready Button");

         ((IDnowActivity) activity).startIdentFlow();
      }
   }
}
