/*
 * Click listener with an empty onClick: attaching it makes a view's clicks do nothing.
 */
package de.valvidex.core.ui.main;

import android.view.View;

public class NavigationNoOpClickListener implements View.OnClickListener {
    public NavigationNoOpClickListener(NavigationHelper anyIDnowActivity) {
    }

    @Override
    public void onClick(View view) {
        //do nothing
    }
}
