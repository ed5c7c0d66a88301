/*
 * Intro screen fragment, opened and removed through UiHelper by its static helpers. onCreateView
 * inflates the layout, sets the localized title, close icon and ready button, and wires the close
 * and ready click listeners plus a layout-change listener on the scroll indicator.
 * onActivityCreated installs a ConnectionListener on the host IDnowActivity that disables the
 * ready button when the connection drops and re-enables it one second after it returns.
 * onDestroyView nulls the view fields, and those connection callbacks check readyButton before
 * they touch it.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.data.rest.IDnowIntroItemData;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.StringRes;

import java.util.ArrayList;
import java.util.List;

public class IntroFragment extends Fragment {
    public List<IDnowIntroItemData> introItems = new ArrayList<>();
    public int currentIndex = 0;
    public Button readyButton;
    public LinearLayout bottomLayout;
    public LinearLayout contentLayout;
    public View overlay;

    public int pageIndex;

    public static void removeIntroFragment(BaseActivity baseActivity) {
        UiHelper.hideFragment(baseActivity, IntroFragment.class);
    }

    /**
     * Opens the fragment with no argument Bundle; removeIntroFragment hides it by the same class.
     */
    public static void showIntroFragment(BaseActivity baseActivity) {
        UiHelper.openFragment(baseActivity, IntroFragment.class, null);
    }

    @Override
    public void onActivityCreated(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be an IDnowActivity, otherwise this cast throws.
        IDnowActivity hostActivity = (IDnowActivity) getActivity();
        // Assigning replaces any networkHandler the host held before, so connection events from
        // then on reach this screen's button.
        hostActivity.networkHandler = new ConnectionListener() {
            @Override
            public void onConnectionLost() {
                // readyButton is null once onDestroyView has run, so a connection event that
                // arrives without a view is ignored.
                if (readyButton == null) {
                    return;
                }
                // The button stays disabled until onConnectionRestored enables it again.
                readyButton.setEnabled(false);
                hostActivity.showMessage(getResources().getString(StringRes.connectionLostMessage));
            }

            @Override
            public void onConnectionRestored() {
                if (readyButton == null) {
                    return;
                }
                // Re-enabling waits 1000 ms, and the view may be destroyed in that time, so the
                // runnable checks readyButton again before using it.
                readyButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (readyButton != null) {
                            readyButton.setEnabled(true);
                        }
                    }
                }, 1000);
            }
        };
        // The screen-shown events logged here pair with the screen end that onDestroy logs.
        Analytics2.logEvent("Introduction screen shown");
        Analytics2.logScreenView("TS_Introduction Screen");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the fragment manager attaches the returned view to container.
        View view = inflater.inflate(LayoutRes.introLayout, container, false);
        LottieAnimationView closeIcon;
        contentLayout = view.findViewById(ResourceIds.contentLayout);
        overlay = view.findViewById(ResourceIds.scrollIndicator);
        // Layout changes of the scroll indicator go to IntroLayoutListener, which is given this
        // fragment.
        overlay.addOnLayoutChangeListener(new IntroLayoutListener(this));

        TextView description = view.findViewById(ResourceIds.title);
        description.setText(LocalizedStrings.localize("idnow.platform.intro.header"));
        IDnowCommonUtils.setFont(getContext(), description, "regular");

        closeIcon = view.findViewById(ResourceIds.close_button);
        UiHelper.loadAnimation(closeIcon, "animation_close.json", RawRes.closeAnimation);
        // The close animation's disabledState layer is tinted with the theme's GRAY_1 color.
        UiHelper.applyAnimationColor(closeIcon, "disabledState", ThemeColors.resolveColor(ThemeColors.ThemeColor.GRAY_1));
        closeIcon.setContentDescription(LocalizedStrings.localize("idnow.platform.label.close"));

        readyButton = view.findViewById(ResourceIds.readyButton);
        readyButton.setText(LocalizedStrings.localize("idnow.platform.intro.button.ready"));

        closeIcon.setOnClickListener(new CloseClickListener(this));
        readyButton.setOnClickListener(new IntroReadyClickListener2(this));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Analytics2.logScreenEnd("TS_Introduction Screen");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the view fields are cleared here to let the
        // callbacks above see that the view is gone.
        readyButton = null;
        bottomLayout = null;
        contentLayout = null;
        overlay = null;
    }
}
