/*
 * Lists country names in a RecyclerView with prefix search and turns a tap on a row into the
 * document selection step. The adapter keeps the full list and a filtered view; getFilter derives
 * a new view from the full list, and setData resets both to new data. A row click stores the
 * chosen country, echoes it into the host activity's search field, hides the country list and
 * shows the document list fragment. The context must be an
 * Activities_VideoLiveStreamActivity_Super, since the click handler casts it to reach that
 * activity's views.
 */
package de.valvidex.sdk.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.sdk.Activities.Activities_VideoLiveStreamActivity_Super;
import de.valvidex.sdk.Activities.Fragment_IDDocument_list;
import de.valvidex.sdk.R;
import de.valvidex.sdk.util.Util_CustomLogData;
import de.valvidex.sdk.util.Util_PhotoDataHolder;

import java.util.ArrayList;

public class IDnowListCountryAdapter extends RecyclerView.Adapter<IDnowListCountryAdapter.CountryViewHolder> {
    private final LayoutInflater layoutInflater;
    /**
     * Full, unfiltered names; listCountryFilter, which rows are bound from, starts as this same
     * list object, and a separate list exists only after a non-empty query.
     */
    private ArrayList<String> listCountry = new ArrayList<>();
    private ArrayList<String> listCountryFilter = new ArrayList<>();
    private CountryItemClickListener countryItemClickListener;
    private int selectedPosition = -1;
    Context context;

    /**
     * The adapter keeps a reference to data rather than a copy.
     */
    public IDnowListCountryAdapter(Context context, ArrayList<String> data) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.listCountry = data;
        this.listCountryFilter = listCountry;
    }


    public void clearSelection(){
        this.selectedPosition = -1;
        notifyDataSetChanged();
    }

    public Filter getFilter(){
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Runs on the Filter's worker thread; matching is a case-insensitive prefix test
                // over the full list, so "ger" keeps "Germany" but not "Algeria", and an empty
                // query returns the full list itself.
                String charString = charSequence.toString();

                ArrayList<String> result;
                if (charString.isEmpty()) {
                    result = listCountry;
                } else {
                    ArrayList<String> filteredList = new ArrayList<>();
                    for (String country : listCountry) {
                        if (country.toLowerCase().startsWith(charString.toLowerCase())) {
                            filteredList.add(country);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread; item count and binding switch to the list built above
                // before the refresh.
                listCountryFilter = (ArrayList<String>) filterResults.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }
    @Override
    public int getItemCount() {
        return listCountryFilter.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setCountryItemClickListener(IDnowListCountryAdapter.CountryItemClickListener countryItemClickListener) {
        this.countryItemClickListener = countryItemClickListener;
    }

    public void setData(ArrayList<String>  data) {
        this.listCountry = data;
        this.listCountryFilter = listCountry;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(IDnowListCountryAdapter.CountryViewHolder countryViewHolder, int i) {
        // Position i indexes the filtered list, so after a search row 0 is the first match, not
        // the first country.
        String currentCountry = listCountryFilter.get(i);
        countryViewHolder.countryText.setText(currentCountry);

    }

    @Override
    public IDnowListCountryAdapter.CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.idnow_country_item_layout, parent, false);
        CountryViewHolder countryViewHolder = new CountryViewHolder(view);
        return countryViewHolder;
    }

    public class CountryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView countryText;
        ImageView checkMark;

        CountryViewHolder(View itemView) {
            super(itemView);
            countryText = (TextView) itemView.findViewById(R.id.country_item);
            // The click reads the row's displayed text, so the selected country is whatever was
            // last bound to this holder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Util_CustomLogData.recordEvent("Manual Document Classification screen - country clicked");

                    String s = "CountryViewHolder on Click item index: " +getAdapterPosition();


                    notifyDataSetChanged();
                    // The country is stored by its displayed name, not by index, before the host's
                    // views are changed.
                    Util_PhotoDataHolder.setSelectedCountry(countryText.getText().toString(), context);



                    ((Activities_VideoLiveStreamActivity_Super)getOuter().context)
                        .searchCountryEdt.setText(countryText.getText().toString());

                    ((Activities_VideoLiveStreamActivity_Super)context)
                            .layout_countries_search.setBackgroundColor(0);

                    ((Activities_VideoLiveStreamActivity_Super)context)
                            .search_bar_country.setBackground(context.getDrawable(R.drawable.vip_search_country_background));

                    // A new document list fragment is created on each click and passed to the
                    // host's hide call and then its show call, after the country list is hidden
                    // and the title and fragment container are made visible.
                    Fragment_IDDocument_list fragment = new Fragment_IDDocument_list();
                    ((Activities_VideoLiveStreamActivity_Super)context).list_country.setVisibility(View.GONE);

                    ((Activities_VideoLiveStreamActivity_Super)context).id_selection_document_title.setVisibility
                            (View.VISIBLE);

                    ((Activities_VideoLiveStreamActivity_Super)context).listFragment.setVisibility(View.VISIBLE);

                    ((Activities_VideoLiveStreamActivity_Super)context).hideIntroFragment(
                            fragment
                    );
                    ((Activities_VideoLiveStreamActivity_Super)context).showIntroFragment(
                            fragment
                    );
                }
            });
        }

        final IDnowListCountryAdapter getOuter() {
            return IDnowListCountryAdapter.this;
        }

        @Override
        public void onClick(View v)
        {
        }
    }

    public interface CountryItemClickListener {
        void onCountryItemClick(int clickedItemIndex);
    }
}
