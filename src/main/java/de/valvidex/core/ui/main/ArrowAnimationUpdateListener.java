/*
 * Drives the status screen's arrow cues from a running ValueAnimator. Each frame's animated value
 * is scaled to a whole percent, and its range picks the cue: the right arrow first, then the left
 * arrow. StatusFragment's reset and flash helpers run in between, and both arrows are hidden
 * elsewhere.
 */
package de.valvidex.core.ui.main;

import android.animation.ValueAnimator;
import android.view.View;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.RawRes;

public class ArrowAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

   public final StatusFragment screen;

   public ArrowAnimationUpdateListener(StatusFragment statusFragment) {
      this.screen = statusFragment;
   }

   @Override
   public void onAnimationUpdate(ValueAnimator animation) {
      // The cast needs an animator that yields Float values. The scaling truncates, so 0.357 gives
      // 35, which lands in the reset range below 40.
      Float animationFraction = (Float) animation.getAnimatedValue();
      int value = (int) (animationFraction * 100);
      if (value < 30) {
         // Loading only while the arrow is hidden keeps the animation from restarting on every
         // frame, while the instruction text is still set each frame.
         if (screen.arrowView.getVisibility() != View.VISIBLE) {
            UiHelper.loadAnimation(screen.arrowView, "arrow_right.json", RawRes.arrowRight);
            screen.arrowView.setVisibility(View.VISIBLE);
         }
         screen.instructionText.setText(LocalizedStrings.getText("idnow.platform.liveness.v4.instruction.right.message"));

      } else if (value < 40) {
         StatusFragment.resetArrows(screen);
      } else if (value > 50 && value <= 80) {
         if (screen.arrowView.getVisibility() != View.VISIBLE) {
            UiHelper.loadAnimation(screen.arrowView, "arrow_left.json", RawRes.arrowLeft);
            screen.arrowView.setVisibility(View.VISIBLE);
         }
         screen.instructionText.setText(LocalizedStrings.getText("idnow.platform.liveness.v4.instruction.left.message"));
         screen.secondaryArrow.setVisibility(View.INVISIBLE);
      } else if (value > 80 && value < 90) {
         StatusFragment.flashArrows(screen);
      } else {
         screen.arrowView.setVisibility(View.INVISIBLE);
         screen.secondaryArrow.setVisibility(View.INVISIBLE);
      }
   }
}
