/*
 * Reacts to page changes in the document options pager by updating the fragment's country list,
 * flag image, next button and title; only page selection matters, and the scroll callbacks do
 * nothing.
 */
package de.valvidex.core.ui.main;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.DrawableResourceIds;

public class IssuingCountryPageListener implements ViewPager.OnPageChangeListener {
    public final DocumentOptionsFragment classificationScreen;

    public IssuingCountryPageListener(final DocumentOptionsFragment classificationScreen) {
        this.classificationScreen = classificationScreen;
    }

    @Override
    public void onPageScrolled(final int arg0, final float arg1, final int arg2) {

    }

    @Override
    public void onPageSelected(final int position) {
        // Page 0 shows the country list but disabled, enables the next button with empty text and
        // clears selectedCountry; any other position hides the list and disables the button,
        // labelling it with nextLabel.
        if (position == 0) {
            classificationScreen.countryList.setVisibility(View.VISIBLE);
            classificationScreen.flagImage.setImageResource(DrawableResourceIds.firstPageImage);
            classificationScreen.nextButton.setEnabled(true);
            classificationScreen.nextButton.setText("");
            classificationScreen.countryList.setEnabled(false);
            classificationScreen.titleView.setText(LocalizedStrings.get("idnow.platform.classification.idselection.select.issuing.country"));
            classificationScreen.selectedCountry = "";
        } else {
            // selectedCountry is left as it was on these pages.
            classificationScreen.countryList.setVisibility(View.INVISIBLE);
            classificationScreen.flagImage.setImageResource(DrawableResourceIds.secondPageImage);
            classificationScreen.nextButton.setEnabled(false);
            classificationScreen.nextButton.setText(classificationScreen.nextLabel);
            classificationScreen.titleView.setText(LocalizedStrings.get("idnow.platform.classification.idselection.issuing.country"));
        }
    }

    @Override
    public void onPageScrollStateChanged(final int arg0) {

    }
}
