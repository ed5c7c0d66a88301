/*
 * Builds the end screen of an identification that failed from the shared info layout. It sets a
 * finish animation and localized title, message and button texts, with English defaults for
 * missing strings. FinishClickListener, which gets this fragment, handles the button.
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
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.ResourceIds;

/**
 * The end of an identification that did not succeed; its button reports the error to the host
 * and closes the ident screen.
 */
public class FinishFragment extends Fragment {

    public TextView titleView;
    public TextView messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the general info layout, so the views are found by their info ids.
        View view = inflater.inflate(LayoutRes.infoLayout, container, false);
        LottieAnimationView animation = view.findViewById(ResourceIds.infoAnimation);
        titleView = view.findViewById(ResourceIds.infoTitle);
        messageView = view.findViewById(ResourceIds.infoMessage);
        TextView button = view.findViewById(ResourceIds.infoButton);
        UiHelper.loadAnimation(animation, "animation_finished.json", RawRes.animation_finished);
        titleView.setText(LocalizedStrings.getOrDefault("idnow.platform.finish.title", "Identification ended"));
        messageView.setText(LocalizedStrings.getOrDefault("idnow.platform.finish.unsuccessful",
                "The identification was not successful."));
        button.setText(LocalizedStrings.getOrDefault("idnow.platform.label.close", "Close"));
        // The button is made visible explicitly, so this screen does not depend on the layout's
        // own visibility for it.
        button.setVisibility(View.VISIBLE);
        // The listener gets the fragment itself, not the activity, so it can reach its host from
        // there when tapped.
        button.setOnClickListener(new FinishClickListener(this));
        // Fonts are applied after the texts are set: bold for the title, regular for the message.
        IDnowCommonUtils.setFont(getContext(), titleView, "bold");
        IDnowCommonUtils.setFont(getContext(), messageView, "regular");
        return view;
    }
}
