package de.valvidex.core.ui.main;

import android.view.ViewTreeObserver;

/**
 * Once the OCR list is laid out, sets the buttons' shadow for the first time (a list that fits on
 * the screen never scrolls) and stops listening.
 */
public class OcrLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final OcrResultFragment fragment;

    public OcrLayoutListener(OcrResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGlobalLayout() {
        if (fragment.recyclerView == null) {
            return;
        }
        fragment.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        OcrScrollListener.updateButtonShadow(fragment, fragment.recyclerView);
    }
}
