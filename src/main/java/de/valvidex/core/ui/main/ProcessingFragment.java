/*
 * Fills the shared info layout with a looping loading animation, a bold title and a regular
 * message, each text looked up by key with an English default. The screen is opened through
 * UiHelper without arguments and has no timer or button of its own.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.ResourceIds;

/**
 * Shows that the results are being sent and processed.
 */
public class ProcessingFragment extends Fragment {

    public static void show(BaseActivity activity) {
        UiHelper.openFragment(activity, ProcessingFragment.class, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is the same layout and animation as RestartFragment; only the texts differ.
        View view = inflater.inflate(LayoutRes.infoLayout, container, false);
        LottieAnimationView animation = view.findViewById(ResourceIds.infoAnimation);
        TextView title = view.findViewById(ResourceIds.infoTitle);
        TextView message = view.findViewById(ResourceIds.infoMessage);
        UiHelper.loadAnimation(animation, "animation_loading.json", RawRes.loadingAnimation);
        title.setText(LocalizedStrings.getOrDefault("idnow.platform.sendingResults.header", "Processing"));
        message.setText(LocalizedStrings.getOrDefault("idnow.platform.FinishIdent.sendingResult",
                "Your data is being sent. Please wait."));
        IDnowCommonUtils.setFont(getContext(), title, "bold");
        IDnowCommonUtils.setFont(getContext(), message, "regular");
        return view;
    }
}
