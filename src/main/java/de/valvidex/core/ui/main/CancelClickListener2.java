/*
 * Handles the cancel tap on the abort screen in one of two modes chosen by UiSettings flag15. With
 * the flag set, it logs the reason list and swaps the abort form for a message and a confirm
 * button, using the views handed to the constructor. Without the flag, the abort fragment is
 * hidden and the owner's listener is told to abort.
 */
package de.valvidex.core.ui.main;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.UiSettings;

public class CancelClickListener2 implements View.OnClickListener {

   public final AbortFragment owner;
   public final ConstraintLayout layout;
   public final LottieAnimationView animationView;
   public final TextView titleView;
   public final TextView subtitleView;
   public final TextView messageView;
   public final IDnowPrimaryButton confirmButton;

   public CancelClickListener2(AbortFragment abortFragment, ConstraintLayout layout, LottieAnimationView animationView, TextView titleView, TextView subtitleView, TextView messageView, IDnowPrimaryButton confirmButton) {
      owner = abortFragment;
      this.layout = layout;
      this.animationView = animationView;
      this.titleView = titleView;
      this.subtitleView = subtitleView;
      this.messageView = messageView;
      this.confirmButton = confirmButton;

   }

   @Override
   public void onClick(View view) {
      // In this mode the abort fragment stays open and onAbort is not called here.
      if (UiSettings.getInstance().flag15) {
         Analytics2.trackEventWithItems("Abort_Reason Cancel identification button", owner.reasonList);
         layout.setVisibility(View.GONE);
         animationView.setVisibility(View.GONE);
         titleView.setVisibility(View.GONE);
         subtitleView.setVisibility(View.GONE);
         owner.reasonView.setVisibility(View.GONE);
         messageView.setVisibility(View.VISIBLE);
         confirmButton.setVisibility(View.VISIBLE);
      } else {
         // Only the analytics event depends on hasReason: the reason list is attached when it is
         // true, otherwise a fixed no-reason event is sent.
         if (owner.hasReason) {
            Analytics2.trackEventWithItems("Abort_Reason Cancel identification button", owner.reasonList);
         } else {
            Analytics2.trackEvent("Abort_Reason: Cancel without reason");
         }

         // The fragment is hidden before onAbort runs, and a null listener simply skips the
         // callback.
         UiHelper.hideFragment((BaseActivity) owner.getActivity(), AbortFragment.class);
         if (owner.listener != null) {
            owner.listener.onAbort();
         }
      }
   }
}
