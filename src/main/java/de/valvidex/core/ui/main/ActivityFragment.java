package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.ResourceIds;

/**
 * The capture screen's guide over the camera. A user feedback pauses the capture here; the
 * toolbar's close button starts the session again.
 */
public class ActivityFragment extends Fragment {

    public View guideView;

    public static ActivityFragment find(FragmentManager fragmentManager) {
        return (ActivityFragment) fragmentManager.findFragmentByTag(ActivityFragment.class.getSimpleName());
    }

    /**
     * Holds back the server's answers (they are queued) and hides the camera preview until the
     * session is started again.
     */
    public void pauseCapture() {
        IDnowActivity activity = (IDnowActivity) getActivity();
        if (activity != null) {
            activity.sessionPaused = true;
            IDnowActivity.setStepCancelled(activity, true);
            activity.overlayController.updateVisibility(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.activityLayout, container, false);
        guideView = view.findViewById(ResourceIds.activityGuide);
        LottieAnimationView closeView = view.findViewById(ResourceIds.activityToolbarClose);
        UiHelper.loadAnimation(closeView, "animation_close.json", RawRes.closeAnimation);
        closeView.setContentDescription(LocalizedStrings.getLabel("idnow.platform.label.close"));
        closeView.setOnClickListener(new ToolbarCloseClickListener(this));
        return view;
    }
}
