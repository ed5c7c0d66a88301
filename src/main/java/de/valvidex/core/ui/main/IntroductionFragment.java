/*
 * Shows the introduction screen. onCreateView inflates the layout, sets the localized header and
 * continue texts (with defaults "Get ready" and "Continue") and wires the header, close and
 * continue clicks to separate listener classes that each receive this fragment. A layout-change
 * listener on the watcher view also gets the fragment. onActivityCreated installs a connection
 * handler on the activity that blocks the continue button while offline. It also starts an
 * analytics trace that onDestroy stops.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.data.rest.IDnowIntroItemData;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.R;

import java.util.ArrayList;
import java.util.List;

public class IntroductionFragment extends Fragment {

    /**
     * Starts empty and pageIndex starts at 0; these fields are public so the helper listener
     * classes can reach them.
     */
    public List<IDnowIntroItemData> introItems = new ArrayList<>();
    public List<IDnowIntroItemData> extraItems;
    public View layoutWatcherView;
    public Button continueButton;
    public int itemCount;
    public int pageIndex = 0;
    public IDnowIntroItemData currentItem;
    public LinearLayout contentLayout;

    public static void open(BaseActivity activity) {
        UiHelper.openFragment(activity, IntroductionFragment.class, null);
    }

    public static void openFresh(BaseActivity activity) {
        UiHelper.openFragment(activity, IntroductionFragment.class, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is captured once and cast for the handler and the snackbar, so the host
        // must be an IDnowActivity.
        Activity a = getActivity();
        ((IDnowActivity) a).networkHandler = new ConnectionListener() {
            @Override
            public void onConnectionLost() {
                // On loss, continue is disabled and the no-internet snackbar is shown; on restore,
                // it is re-enabled after 1000 ms.
                continueButton.setEnabled(false);
                ((IDnowActivity)a).showSnackbar(a.getResources().getString(R.string.idnow_warning_no_internet_snackbar));
            }

            @Override
            public void onConnectionRestored() {
                continueButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        continueButton.setEnabled(true);
                    }
                }, 1000);

            }
        };

        Analytics2.logEvent("Introduction screen shown");
        // The trace is stopped in onDestroy rather than onDestroyView, so it spans the whole
        // fragment lifetime.
        Analytics2.startTrace("TS_Introduction Screen");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container , Bundle savedInstanceState) {
        View root =  inflater.inflate(R.layout.fragment_introduction, container, false);
        RelativeLayout headerRoot = (RelativeLayout) root.findViewById(R.id.introHeader);
        contentLayout = (LinearLayout) root.findViewById(R.id.introContent);

        layoutWatcherView = (View) root.findViewById(R.id.introLayoutWatcher);

        // The listener receives the fragment itself, so it can reach the fragment's views and
        // fields whenever the watcher's layout changes.
        layoutWatcherView.addOnLayoutChangeListener(new IntroLayoutChangeListener(this));

        TextView headerTextView = (TextView) root.findViewById(R.id.introHeaderText);
        headerTextView.setText(LocalizedStrings.getStringOrDefault("idnow.platform.qes.contract.intro.header", "Get ready"));
        IDnowCommonUtils.setFont(getContext(), headerTextView, "regular");

        LottieAnimationView closeButton = (LottieAnimationView) root.findViewById(R.id.closeButton);
        UiHelper.loadAnimation(closeButton, "animation_close.json", R.raw.animation_close);
        UiHelper.applyAnimationColor(closeButton, "disabledState", ThemeColors.getColor(ThemeColors.ThemeColor.GRAY_1));
        closeButton.setContentDescription(LocalizedStrings.getString("idnow.platform.label.close"));

        continueButton = (Button) root.findViewById(R.id.introContinueButton);
        continueButton.setText(LocalizedStrings.getStringOrDefault("idnow.platform.qes.contract.intro.continueButton", "Continue"));
        // Header, close and continue each get their own listener object, built around this
        // fragment.
        headerRoot.setOnClickListener(new IntroHeaderClickListener(this));
        closeButton.setOnClickListener(new IntroCancelClickListener(this));
        continueButton.setOnClickListener(new IntroReadyClickListener(this));

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Analytics2.stopTrace("TS_Introduction Screen");
    }
}
