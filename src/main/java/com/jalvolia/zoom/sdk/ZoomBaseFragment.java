package com.jalvolia.zoom.sdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A screen of the SDK: logo, title, message, version and one action button, in the guidance
 * customization's colors. The button proceeds; the activity's back button cancels.
 */
public abstract class ZoomBaseFragment extends Fragment {
    public ImageView logoView;
    public TextView titleView;
    public TextView messageView;
    public TextView versionView;
    public ZoomButton actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zoom_base_fragment, container, false);
        logoView = view.findViewById(R.id.zoomLogo);
        titleView = view.findViewById(R.id.zoomTitle);
        messageView = view.findViewById(R.id.zoomMessage);
        versionView = view.findViewById(R.id.zoomVersion);
        actionButton = view.findViewById(R.id.zoomActionButton);
        UiStyler.applyGuidanceBackground(view);
        UiStyler.applyTextForegroundColor(titleView);
        UiStyler.applyTextForegroundColor(messageView);
        UiStyler.applyTextForegroundColor(versionView);
        actionButton.setEnabled(actionButton.isEnabled());
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProceed();
            }
        });
        view.post(new Runnable() {
            @Override
            public void run() {
                onLayoutReady();
            }
        });
        return view;
    }

    public void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    /** The screen's views are laid out. */
    public abstract void onLayoutReady();

    /** The user cancels the screen. */
    public abstract void cancelAndExit();

    /** The user goes on from the screen. */
    public abstract void onProceed();

    /** Shows that the SDK's version is outdated; a screen that can show it overrides this. */
    public void showVersionWarning() {
    }
}
