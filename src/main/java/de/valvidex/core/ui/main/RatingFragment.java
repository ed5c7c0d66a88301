/*
 * Rating prompt screen: it fills a title, a message and two buttons with localized texts and theme
 * colors, and hands clicks to separate listeners, one for declining and one for rating now.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.ResourceIds;

public class RatingFragment extends Fragment {

    public static final String fragmentTag = RatingFragment.class.getName();

    public static void show(final BaseActivity baseActivity) {
        // Opened with no argument bundle; the view reads nothing from arguments.
        UiHelper.openFragment(baseActivity, RatingFragment.class, null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(LayoutRes.layoutRating, container, false);
        final TextView titleView = rootView.findViewById(ResourceIds.ratingTitle);
        titleView.setText(LocalizedStrings.get("idnow.platform.rating.title"));
        // The title uses the primary header color and the message uses gray; both are resolved
        // from the theme each time the view is created.
        titleView.setTextColor(ThemeColors.resolveColor(ThemeColors.ThemeColor.PRIMARY_HEADER));
        final TextView messageView = rootView.findViewById(ResourceIds.ratingMessage);
        messageView.setText(LocalizedStrings.get("idnow.platform.rating.message"));
        messageView.setTextColor(ThemeColors.resolveColor(ThemeColors.ThemeColor.GRAY_1));

        final TextView dismissButton = rootView.findViewById(ResourceIds.ratingNoThanksButton);
        dismissButton.setText(LocalizedStrings.get("idnow.platform.rating.button.nothanks"));
        // Both listeners receive this fragment as their only constructor argument.
        dismissButton.setOnClickListener(new ResultNavigationListener(this));
        final TextView rateAppButton = rootView.findViewById(ResourceIds.ratingRateNowButton);
        rateAppButton.setText(LocalizedStrings.get("idnow.platform.rating.button.ratenow"));
        rateAppButton.setOnClickListener(new RateAppClickListener(this));

        // Fonts are set on the title, the message and the rate button; the no-thanks button keeps
        // the font from the layout.
        IDnowCommonUtils.setFont(getContext(), titleView, "regular");
        IDnowCommonUtils.setFont(getContext(), messageView, "regular");
        IDnowCommonUtils.setFont(getContext(), rateAppButton, "regular");
        return rootView;
    }
}
