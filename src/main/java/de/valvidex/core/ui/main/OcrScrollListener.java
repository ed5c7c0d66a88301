package de.valvidex.core.ui.main;

import androidx.recyclerview.widget.RecyclerView;

/**
 * While OCR fields are left below the visible part of the list, the buttons under it cast a
 * shadow over the list; at the end of the list the shadow goes.
 */
public class OcrScrollListener extends RecyclerView.OnScrollListener {
    public final OcrResultFragment fragment;

    public OcrScrollListener(OcrResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        updateButtonShadow(fragment, recyclerView);
    }

    static void updateButtonShadow(OcrResultFragment fragment, RecyclerView list) {
        if (fragment.buttonContainer == null) {
            return;
        }
        boolean more = list.canScrollVertically(1);
        float density = list.getResources().getDisplayMetrics().density;
        fragment.buttonContainer.setElevation(more ? 8 * density : 0);
    }
}
