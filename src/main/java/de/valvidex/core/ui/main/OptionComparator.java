package de.valvidex.core.ui.main;

import android.content.Context;

import de.valvidex.core.data.DataOption;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders a dropdown's options alphabetically by their shown (translated) label, in the order of
 * the screen's language; options without a label come last.
 */
public class OptionComparator implements Comparator<DataOption> {
    public final ListEnableCallback callback;
    public final Collator collator;

    public OptionComparator(ListEnableCallback callback) {
        this.callback = callback;
        Context context = callback.fragment.getContext();
        Locale locale = context != null
                ? context.getResources().getConfiguration().getLocales().get(0) : Locale.getDefault();
        collator = Collator.getInstance(locale);
        collator.setStrength(Collator.SECONDARY);
    }

    @Override
    public int compare(DataOption a, DataOption b) {
        if (a.label == null || b.label == null) {
            return a.label == null ? (b.label == null ? 0 : 1) : -1;
        }
        return collator.compare(a.label, b.label);
    }
}
