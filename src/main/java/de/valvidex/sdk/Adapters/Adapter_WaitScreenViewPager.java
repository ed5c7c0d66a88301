/*
 * Feeds a ViewPager one wait-screen page per Enum_WaitScreens constant, building each page's
 * fragment from its position; with three constants, pages 0, 1 and 2 each come from
 * Fragment_WaitScreenItem.newInstance with that index.
 */
package de.valvidex.sdk.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.valvidex.sdk.Fragment_WaitScreenItem;
import de.valvidex.sdk.util.Enum_WaitScreens;

public class Adapter_WaitScreenViewPager extends FragmentPagerAdapter {

    public Adapter_WaitScreenViewPager(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return Enum_WaitScreens.values().length;
    }

    @Override
    public Fragment getItem(int position)
    {
        return Fragment_WaitScreenItem.newInstance(position);
    }
}
