/*
 * Spinner adapter that lists country entries, sorted once with CountryCode.DocumentTypeComparator,
 * behind a blank first row. getCount adds one for that placeholder. getView and getDropDownView
 * map position n to entry n-1, building the placeholder with createEmptyView and inflating icon
 * rows for the rest; the drop-down row also shows the entry's label.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.valvidex.core.data.CountryCode;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.DimenRes;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.ResourceIds;

import java.util.Arrays;

public class OptionSpinnerAdapter extends ArrayAdapter<CountryCode> {

    public LayoutInflater inflater;
    public static CountryCode[] sortedEntries;

    static {
        CountryCode[] entries = CountryCode.countries;
        Arrays.sort(entries, new CountryCode.DocumentTypeComparator());
        sortedEntries = entries;
    }

    public OptionSpinnerAdapter(Context context) {
        super(context, LayoutRes.item_spinner, sortedEntries);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Example: with 5 entries the spinner has 6 positions, with 0 being the blank placeholder.
        return super.getCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return createEmptyView(false);
        } else {
            int index = position - 1;
            // A recycled TextView, which is how the placeholder is built, lacks item_icon, so it
            // is replaced by a freshly inflated row.
            if (convertView == null || convertView instanceof TextView) {
                convertView = inflater.inflate(LayoutRes.item_spinner, null);
            }
            ImageView imageView = convertView.findViewById(ResourceIds.item_icon);
            imageView.setImageResource(sortedEntries[index].iconResId);
            return convertView;
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return createEmptyView(true);
        } else {
            int index = position - 1;
            if (convertView == null || convertView instanceof TextView) {
                convertView = inflater.inflate(LayoutRes.item_spinner_dropdown, null);
            }
            ImageView imageView = convertView.findViewById(ResourceIds.item_icon);
            imageView.setImageResource(sortedEntries[index].iconResId);
            TextView title = convertView.findViewById(ResourceIds.item_name);
            title.setText(sortedEntries[index].label);

            IDnowCommonUtils.setFont(getContext(), title, "regular");
            return convertView;
        }
    }

    public final View createEmptyView(boolean isDropDown) {
        TextView emptyView = new TextView(getContext());
        emptyView.setText("");
        int spacing = getContext().getResources().getDimensionPixelSize(DimenRes.spinner_item_padding);
        emptyView.setPadding(0, spacing, 0, spacing);
        if (isDropDown) {
            // In the drop-down the placeholder collapses to zero height; in the closed spinner it
            // stays a blank row padded by spinner_item_padding.
            emptyView.setHeight(0);
        }
        return emptyView;
    }
}
