/*
 * Fills the intro fragment's item list the first time its layout gets a height. The pending flag
 * lets only the first layout with positive height do the work, and later layout changes return at
 * once. The session's intro items are copied into the fragment in display order, and when there
 * are any, the step animation is posted on the content layout one second later.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.data.rest.IDnowIntroItemData;
import de.valvidex.core.dto.SessionFrameHolder;

import java.util.List;

public class IntroLayoutChangeListener implements View.OnLayoutChangeListener {

   public final IntroductionFragment adapter;
   public boolean pending;

   public IntroLayoutChangeListener(IntroductionFragment introductionFragment) {
      adapter = introductionFragment;
      pending = true;
   }

   @Override
   public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
      if (!pending) {
         return;
      }
      // A layout with zero or negative height keeps pending set, so the work waits for a later
      // layout pass.
      int height = bottom - top;
      if (height > 0) {
         pending = false;
         adapter.pageIndex = 0;

         adapter.extraItems = SessionFrameHolder.getInstance().introItems;
         IDnowIntroItemData lastElement = null;
         // the signing document item is moved to the end, the lighting item is left out; a
         // session without intro items (a screen restored in a new process) adds none
         if (adapter.extraItems != null) {
            for (IDnowIntroItemData item : (List<IDnowIntroItemData>) adapter.extraItems) {
               if (item.getImage().equalsIgnoreCase("idnow.platform.intro.signdoc.imageUrl")) {
                  lastElement = item;
               } else {
                  if (!item.getImage().equalsIgnoreCase("idnow.platform.intro.lighting.imageUrl")) {
                     adapter.introItems.add(item);
                  }
               }
            }
         }

         // With items [A, signdoc, lighting, B], the list gains A, then B, then signdoc; items are
         // appended to whatever introItems already holds.
         if (lastElement != null) {
            adapter.introItems.add(lastElement);
         }

         if (adapter.introItems != null) {
            adapter.itemCount = adapter.introItems.size();
            if (adapter.introItems.size() > 0) {
               adapter.contentLayout.postDelayed(new IntroStepAnimator(adapter), 1000L);
            }
         }
      }
   }
}
