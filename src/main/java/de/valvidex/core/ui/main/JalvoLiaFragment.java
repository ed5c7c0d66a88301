package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.R;

/**
 * The get-ready screen of the 3D face scan. Its start hands over to the activity, which closes
 * this screen and launches the face SDK's session; its close offers to abort the ident. While the
 * screen is attached the activity initializes the face SDK, and onSdkInitialized shows whether the
 * SDK took its licence.
 */
public class JalvoLiaFragment extends Fragment {

    public SessionState sessionState;
    public int fragmentType;
    public TextView titleView;
    public TextView messageView;
    public TextView statusView;
    public IDnowPrimaryButton startButton;
    /** null until the face SDK answered its initialization. */
    public Boolean sdkInitialized;

    public static Fragment find(BaseActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(JalvoLiaFragment.class.getSimpleName());
    }

    /**
     * Closes the screen at once, so that a session result that follows finds it gone and shows it
     * again.
     */
    public static void close(BaseActivity activity) {
        UiHelper.hideFragment(activity, JalvoLiaFragment.class);
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.jalvoliaLayout, container, false);
        Bundle args = getArguments();
        if (args != null) {
            sessionState = (SessionState) args.getSerializable("session_state");
            fragmentType = args.getInt("fragment_type");
        }
        titleView = root.findViewById(R.id.jalvoliaTitle);
        messageView = root.findViewById(R.id.jalvoliaMessage);
        statusView = root.findViewById(R.id.jalvoliaStatus);
        startButton = root.findViewById(R.id.jalvoliaStart);
        titleView.setText(LocalizedStrings.get("idnow.platform.jalvolia.getready.title"));
        messageView.setText(LocalizedStrings.get("idnow.platform.jalvolia.getready.message"));
        startButton.setText(LocalizedStrings.getString("idnow.platform.jalvolia.getready.button", "Start"));
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics2.logEvent("Video_selfie start clicked");
                if (getActivity() instanceof IDnowActivity) {
                    IDnowActivity activity = (IDnowActivity) getActivity();
                    activity.onContinueClicked(sessionState != null ? sessionState : activity.nextState);
                }
            }
        });
        root.findViewById(R.id.jalvoliaClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof IDnowActivity) {
                    AbortDialogFragment.show((IDnowActivity) getActivity());
                }
            }
        });
        if (sdkInitialized != null) {
            onSdkInitialized(sdkInitialized);
        }
        return root;
    }

    /**
     * The face SDK's answer to its initialization. Without it the scan can't run: the screen says
     * so, and a start ends in the session's not-initialized result.
     */
    public void onSdkInitialized(boolean initialized) {
        sdkInitialized = initialized;
        if (statusView == null) {
            return;
        }
        statusView.setVisibility(initialized ? View.GONE : View.VISIBLE);
        statusView.setText(initialized ? "" : LocalizedStrings.getString(
                "idnow.platform.jalvolia.notInitialized", "The face scan is not available on this device."));
    }
}
