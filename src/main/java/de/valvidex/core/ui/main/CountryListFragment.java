/*
 * Shows a searchable list of options in a RecyclerView and writes the tapped option back into one
 * row of the user input form. launch packs the row position, a title and the option list into the
 * arguments and shows the fragment in the activity's fragment container with enter and exit
 * animations. onCreateView builds the views and the adapter. onActivityCreated then fills the
 * adapter from the arguments, so it relies on both already existing. Search input goes to
 * SearchTextWatcher2 and SearchActionListener, and a tap comes back through onCountrySelected.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.core.data.DataOption;
import de.valvidex.core.data.InputFieldUpdate;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.AnimRes;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class CountryListFragment extends Fragment implements CountryAdapter.CountryItemListener {

    public interface Listener {
    }

    public TextView titleView;
    public CountryListFragment.Listener callback;
    public CountryAdapter countryAdapter;
    /**
     * Index of the form row that the selected option is written to; it is read from the arguments
     * in onActivityCreated.
     */
    public int position;

    public static void launch(BaseActivity activity, int position, String title, List<DataOption> list) {
        Bundle args = new Bundle();
        args.putInt("position_data", position);
        args.putString("title_data", title);
        // The cast requires the passed list to be an ArrayList at runtime; any other List type
        // throws ClassCastException here.
        args.putParcelableArrayList("list_country_data", (ArrayList) list);

        UiHelper.showFragment(activity, ResourceIds.fragmentContainer, CountryListFragment.class, args, true,
                AnimRes.enterAnimation, AnimRes.exitAnimation);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String title = getArguments().getString("title_data");
        position = getArguments().getInt("position_data");
        List<DataOption> list = getArguments().getParcelableArrayList("list_country_data");
        // Both adapter fields point to the same list object, so with no search text the full list
        // is shown.
        countryAdapter.countryList = list;
        countryAdapter.filteredList = list;
        countryAdapter.notifyDataSetChanged();
        titleView.setText(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(LayoutRes.fragmentCountryList, container, false);

        titleView = v.findViewById(ResourceIds.countryListTitle);
        // tint the icon with the primary color
        ImageView imageView = v.findViewById(ResourceIds.countryListIcon);
        imageView.setColorFilter(ThemeColors.getColor(ThemeColors.ThemeColor.PRIMARY));
        // recycle view
        RecyclerView recyclerView = v.findViewById(ResourceIds.countryRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        countryAdapter = new CountryAdapter(getContext());
        // The adapter reports taps back through this listener, which lands in onCountrySelected.
        countryAdapter.listener = this;
        recyclerView.setAdapter(countryAdapter);

        // search input
        EditText edit_search = v.findViewById(ResourceIds.countrySearchInput);
        // Both search handlers get this fragment, so they can reach the adapter it holds.
        edit_search.addTextChangedListener(new SearchTextWatcher2(this));
        edit_search.setOnEditorActionListener(new SearchActionListener(this));

        IDnowCommonUtils.setFont(getContext(), titleView, "regular");

        return v;
    }

    /**
     * A tapped option becomes the value of the user input row at position; the list closes.
     */
    @Override
    public void onCountrySelected(DataOption option) {
        // When the host is not an IDnowActivity, a tap is ignored and the list stays open.
        if (getActivity() instanceof IDnowActivity) {
            IDnowActivity activity = (IDnowActivity) getActivity();
            // The update carries the row position together with the option's value and its label.
            IDnowActivity.updateUserInputItem(activity, new InputFieldUpdate(position, option.value, option.label));
            UiHelper.hideFragment(activity, CountryListFragment.class);
        }
    }
}
