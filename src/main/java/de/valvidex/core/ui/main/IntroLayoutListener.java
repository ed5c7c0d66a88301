/*
 * Starts the intro slideshow once its view has been laid out with a real height. On the first
 * layout pass where bottom exceeds top, it copies the session's intro items into the IntroFragment
 * and resets the index. It then posts an IntroStepRunnable after one second to step through the
 * items.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import de.valvidex.core.data.rest.IDnowIntroItemData;
import de.valvidex.core.dto.SessionFrameHolder;

import java.util.List;

public class IntroLayoutListener implements View.OnLayoutChangeListener {

	public final IntroFragment slideshow;
	/**
	 * Stays true until the first layout with positive height, then is cleared so later layout
	 * changes do not restart the slideshow.
	 */
	public boolean awaitingLayout;
	
	public IntroLayoutListener(IntroFragment slideshow) {
		this.slideshow = slideshow;
		this.awaitingLayout = true;
	}
	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		if (awaitingLayout && (bottom - top > 0)) {
			awaitingLayout = false;
			IntroFragment slideshow = this.slideshow;
			List<IDnowIntroItemData> introItems = SessionFrameHolder.getInstance().introItems;
			slideshow.introItems = introItems;
			slideshow.currentIndex = 0;
			if (introItems != null) {
				// pageIndex holds the item count, for example 4 for four items. With a null list
				// the slideshow fields are still set, but nothing is posted.
				slideshow.pageIndex = introItems.size();
				// start cycling through the intro items once the layout has a height
				if (slideshow.introItems.size() > 0) {
					slideshow.contentLayout.postDelayed(new IntroStepRunnable(slideshow), 1000L);
				}
			}
		}
	}

}
