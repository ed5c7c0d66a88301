/*
 * Backs the searchable country list. The caller fills countryList, and a run of getFilter() copies
 * the matching options into filteredList. Every binding and count reads only filteredList, and
 * each row reports its tapped option to the listener.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.core.data.DataOption;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.ResourceIds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The options of the country list: shows the labels of filteredList (the options whose label
 * contains the search text, all of countryList for an empty search) and hands a tapped option to
 * the listener.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.CountryViewHolder> implements Filterable {

    public interface CountryItemListener {
        void onCountrySelected(DataOption option);
    }

    public final Context context;
    /**
     * Replacing this list shows nothing new by itself: rows change only after a filter run
     * publishes a new filteredList.
     */
    public List<DataOption> countryList = new ArrayList<>();
    /**
     * Starts empty, so the list shows no rows until a filter has run at least once, for example
     * with an empty search.
     */
    public List<DataOption> filteredList = new ArrayList<>();
    public CountryItemListener listener;

    public CountryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.countryItemLayout, parent, false);
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {
        // The position counts within filteredList, not countryList, so a row's index changes as
        // the search narrows.
        final DataOption option = filteredList.get(position);
        holder.labelView.setText(option.label);
        // A new listener is set on every bind, so a recycled row reports the option it shows now,
        // not the one it held before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    listener.onCountrySelected(option);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return filteredList == null ? 0 : filteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The search is trimmed and lowercased with Locale.ROOT, as each label is below.
                // For example, " GER " becomes "ger", which matches "Germany".
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                List<DataOption> result = new ArrayList<>();
                if (countryList != null) {
                    for (DataOption option : countryList) {
                        // An empty search keeps every option, even one with a null label. A
                        // non-empty search skips null labels instead of failing on them.
                        if (query.isEmpty() || (option.label != null
                                && option.label.toLowerCase(Locale.ROOT).contains(query))) {
                            result.add(option);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the whole list and redraws every row, with no animation for single
                // changes.
                filteredList = (List<DataOption>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public class CountryViewHolder extends RecyclerView.ViewHolder {
        public final TextView labelView;

        /**
         * An inner class, not a static one, so that it can use the adapter's context for the font.
         */
        public CountryViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(ResourceIds.countryItem);
            // The color and font are set once, when the holder is created, not on each bind.
            labelView.setTextColor(ThemeColors.getColor(ThemeColors.ThemeColor.TEXT));
            IDnowCommonUtils.setFont(context, labelView, "regular");
        }
    }
}
