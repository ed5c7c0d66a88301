package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.ResourceIds;

/**
 * Asks whether the identification is to be cancelled. Yes goes on to the abort reasons when they
 * are enabled, else tells the listener TRUE; no tells it FALSE. The host activity sets the
 * listener when the fragment is attached.
 */
public class AbortDialogFragment extends Fragment {

    public ConsentListener listener;

    public static void show(BaseActivity activity) {
        UiHelper.openFragment(activity, AbortDialogFragment.class, null);
    }

    /**
     * Shows the dialog in the given container of a screen other than the ident screen.
     */
    public static void showDialog(BaseActivity activity, int container) {
        UiHelper.showFragment(activity, container, AbortDialogFragment.class, null, true, 0, 0);
    }

    public static void hide(BaseActivity activity) {
        UiHelper.hideFragment(activity, AbortDialogFragment.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.abortDialog, container, false);
        TextView title = view.findViewById(ResourceIds.abortDialogTitle);
        TextView message = view.findViewById(ResourceIds.abortDialogMessage);
        TextView yesButton = view.findViewById(ResourceIds.abortYesButton);
        TextView noButton = view.findViewById(ResourceIds.abortNoButton);
        title.setText(LocalizedStrings.getOrDefault("idnow.platform.abort.popup.title", "Cancel identification?"));
        message.setText(LocalizedStrings.getOrDefault("idnow.platform.abort.popup.message",
                "Do you really want to cancel the identification?"));
        yesButton.setText(LocalizedStrings.getOrDefault("idnow.platform.abort.popup.yes", "Yes, cancel"));
        noButton.setText(LocalizedStrings.getOrDefault("idnow.platform.abort.popup.no", "No, continue"));
        IDnowCommonUtils.setFont(getContext(), title, "bold");
        IDnowCommonUtils.setFont(getContext(), message, "regular");
        yesButton.setOnClickListener(new AbortYesClickListener(this));
        noButton.setOnClickListener(new AbortPopupNoListener(this));
        Analytics2.logEvent("Abort_popup shown");
        return view;
    }

    public interface ConsentListener {
        void onResult(Boolean consented);
    }
}
