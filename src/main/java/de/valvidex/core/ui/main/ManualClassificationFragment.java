/*
 * Shows the countries of the given document options as a tappable list, sorted by the name each
 * country displays, and hands a tapped country up to the parent options screen. onCreateView
 * copies the map's keys, sorts them with a locale-aware Collator and wraps them in a
 * CountryOptionAdapter. A tap marks the row, logs it and calls selectCountry on a
 * DocumentOptionsFragment parent. The adapter keeps the full key list apart from the list it
 * currently shows, so each search starts from all countries again. The map must be set through
 * newInstance before the view is built.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.core.util.Analytics2;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Page 0 of the document options: the issuing countries that the server offers, filtered by the
 * search field. A tapped country is marked and handed to the options screen, which offers its
 * documents on page 1.
 */
public class ManualClassificationFragment extends Fragment {

    /**
     * Hears the document chosen on this page (a country with one document chooses it at once).
     */
    public interface ClassificationListener extends DocumentSelectionHandler {
    }

    /**
     * Only the keys are read here, each passed to countryName for its label; a null map gives an
     * empty list.
     */
    public Map<String, DocumentOption> documentOptions;
    public ClassificationListener listener;
    /**
     * Kept as a field so the click handler can mark a row and read the country at the tapped
     * position.
     */
    public CountryOptionAdapter adapter;

    public static ManualClassificationFragment newInstance(Map<String, DocumentOption> documentOptions) {
        ManualClassificationFragment fragment = new ManualClassificationFragment();
        // The map is set on the field only and is not put into the fragment's arguments.
        fragment.documentOptions = documentOptions;
        return fragment;
    }

    public void setListener(ClassificationListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.documentList, container, false);
        ListView list = root.findViewById(R.id.list_documents);
        List<String> countries = new ArrayList<>();
        // A null map leaves the list empty, so the screen shows no rows.
        if (documentOptions != null) {
            countries.addAll(documentOptions.keySet());
        }
        // A Collator orders the names by the rules of the device language; plain String order
        // would put a name starting with "Ö" after every name starting with "Z".
        final Collator collator = Collator.getInstance(Locale.getDefault());
        Collections.sort(countries, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Sorting by the displayed name rather than the key keeps the order the user
                // reads.
                return collator.compare(DocumentOptionsFragment.countryName(a), DocumentOptionsFragment.countryName(b));
            }
        });
        adapter = new CountryOptionAdapter(inflater, countries);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the currently shown (filtered) list, not the full one.
                adapter.selectedPosition = position;
                // Redrawing every row clears the background of the previously marked row.
                adapter.notifyDataSetChanged();
                String country = adapter.getItem(position);
                Analytics2.logEvent("Manual Document Classification screen - country clicked", country);
                // With any other parent the tap only marks and logs.
                if (getParentFragment() instanceof DocumentOptionsFragment) {
                    ((DocumentOptionsFragment) getParentFragment()).selectCountry(country);
                }
            }
        });
        return root;
    }

    /**
     * The country rows: each shows the country's name; the search keeps the names that start
     * with the typed text (any case). selectedPosition is the marked row, -1 for none.
     */
    public static class CountryOptionAdapter extends BaseAdapter implements Filterable {
        public final LayoutInflater inflater;
        public final List<String> countries;
        /**
         * Starts as the same list as countries; each search replaces it with a new list and leaves
         * countries untouched.
         */
        public List<String> shown;
        /**
         * -1 matches no position, so no row starts marked.
         */
        public int selectedPosition = -1;

        public CountryOptionAdapter(LayoutInflater inflater, List<String> countries) {
            this.inflater = inflater;
            this.countries = countries;
            this.shown = countries;
        }

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public String getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; the inflated layout's root has to be a TextView for
            // the cast.
            TextView row = (TextView) (convertView != null ? convertView
                    : inflater.inflate(LayoutRes.countryItem, parent, false));
            row.setText(DocumentOptionsFragment.countryName(getItem(position)));
            // Color 0 is fully transparent, which removes a mark left on a recycled row.
            row.setBackgroundColor(position == selectedPosition
                    ? ContextCompat.getColor(row.getContext(), R.color.idnow_h3_selected_row) : 0);
            return row;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Trimming and lowercasing make "  Ger " become "ger", which keeps a country
                    // whose name is "Germany"; empty or null input keeps every country.
                    String typed = constraint == null ? "" : constraint.toString().trim().toLowerCase();
                    List<String> matches = new ArrayList<>();
                    for (String country : countries) {
                        // A country matches by the start of its displayed name or of its key.
                        if (typed.isEmpty() || DocumentOptionsFragment.countryName(country).toLowerCase().startsWith(typed)
                                || country.toLowerCase().startsWith(typed)) {
                            matches.add(country);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the main thread after performFiltering, so swapping the list here is
                    // safe for the list view.
                    shown = (List<String>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
    }
}
