package de.valvidex.core.ui.main;

import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import de.valvidex.core.ui.BaseActivity;

/**
 * A link of the signing texts (terms, privacy policy, the saved contract PDFs): opens its URL in
 * the in-app DocumentFragment instead of leaving the app.
 */
public class UrlSpanClickListener extends ClickableSpan {

    public final SigningDataFragment fragment;
    public final URLSpan span;

    public UrlSpanClickListener(SigningDataFragment fragment, URLSpan span) {
        this.fragment = fragment;
        this.span = span;
    }

    @Override
    public void onClick(View widget) {
        if (fragment.getActivity() instanceof BaseActivity) {
            DocumentFragment.open((BaseActivity) fragment.getActivity(), span.getURL());
        }
    }
}
