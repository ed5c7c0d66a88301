/*
 * Shows a list of input fields for the user to fill, built from SessionFrameHolder data, with a
 * continue button. onCreateView binds the title, list, button and overlay views. onActivityCreated
 * then turns the holder's userInputFields into DocumentField items and hands them to a
 * UserInputAdapter, whose ListEnableCallback is given this fragment. It also attaches a
 * SubmitClickListener to the continue button and installs a connection listener as the host's
 * network handler. onDestroyView ends the analytics timing and removes that listener if the host
 * still holds it.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.additionalDocument.UserInputField;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.core.data.DocumentField;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.AnimRes;
import de.valvidex.render.ColorRes;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.ResourceIds;

import java.util.ArrayList;
import de.valvidex.ai.websocket.SessionState;

import java.util.List;

public class UserInputFragment extends Fragment {

    /**
     * Takes this screen off the activity.
     */
    public static void hide(BaseActivity activity) {
        UiHelper.hideFragment(activity, UserInputFragment.class);
    }
    public TextView titleText;
    public List<DocumentField> items = new ArrayList<>();
    public List<UserInputResult> results = new ArrayList<>();
    public String screenTitleKey;
    public UserInputAdapter adapter;
    public RecyclerView recyclerView;
    public IDnowPrimaryButton continueButton;
    public UserInputListener listener;
    public ConstraintLayout rootLayout;
    public LottieAnimationView animationView;
    private ConnectionListener connectionListener;

    /**
     * Looks the fragment up by its simple class name as tag and returns null when none is added.
     */
    public static UserInputFragment find(BaseActivity baseActivity) {
        Fragment fragment = baseActivity.getSupportFragmentManager().findFragmentByTag(UserInputFragment.class.getSimpleName());

        if (fragment != null) {
            return (UserInputFragment) fragment;
        } else {
            return null;
        }
    }

    public static void show(BaseActivity baseActivity) {
        UiHelper.hideFragment(baseActivity, UserInputFragment.class);
    }

    /**
     * Shows this screen in fragmentContainer with the fragment_enter and fragment_exit animations
     * and no argument bundle.
     */
    public static void showWithDefaults(BaseActivity baseActivity) {
        int animIn = AnimRes.fragment_enter;
        int animOut = AnimRes.fragment_exit;
        UiHelper.showFragment(baseActivity, ResourceIds.fragmentContainer, UserInputFragment.class, null, true, animIn, animOut);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The holder's token serves as the localization key of the title, resolved through
        // LocalizedStrings.resolveKey.
        screenTitleKey = SessionFrameHolder.getInstance().token;

        // Clearing first keeps a re-run of onActivityCreated from duplicating fields; a null
        // userInputFields leaves the list empty.
        items.clear();
        List<UserInputField> userInputFields = SessionFrameHolder.getInstance().userInputFields;
        if (userInputFields != null) {
            for (UserInputField field : userInputFields) {
                DocumentField documentField = new DocumentField(field);
                items.add(documentField);
            }
        }

        titleText.setText(LocalizedStrings.get(LocalizedStrings.resolveKey(screenTitleKey)));
        continueButton.setText(LocalizedStrings.get("idnow.platform.documentcapture.v2.userInput.continueButton"));

        adapter = new UserInputAdapter(getActivity());
        adapter.listener = new ListEnableCallback(this);
        // setHasFixedSize tells RecyclerView that adapter changes do not alter its own size, so it
        // can skip relayout of the list view itself.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The adapter gets the same list object, not a copy, so later changes to items show after
        // the next notify.
        adapter.items = items;
        adapter.notifyDataSetChanged();

        continueButton.setOnClickListener(new SubmitClickListener(this));

        final IDnowActivity activity = (IDnowActivity) getActivity();
        connectionListener = new ConnectionListener() {
            @Override
            public void onConnectionRestored() {
                // Re-enables one second after reconnecting, and only if the view still exists,
                // since the fragment may have lost its view during the delay.
                continueButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getView() != null) {
                            continueButton.setEnabled(true);
                        }
                    }
                }, 1000);
            }

            @Override
            public void onConnectionLost() {
                // Disables at once, unlike the delayed re-enable.
                continueButton.setEnabled(false);
            }
        };
        // Replaces whichever handler the host held before; onDestroyView undoes this only while
        // the host still holds this listener.
        activity.networkHandler = connectionListener;
        Analytics2.logEvent("User_Input screen shown");
        Analytics2.startTiming("TS_User input Screen");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_user_input, container, false);
        titleText = view.findViewById(ResourceIds.user_input_title);
        titleText.setTextColor(getContext().getResources().getColor(ColorRes.title_text));
        recyclerView = view.findViewById(ResourceIds.user_input_list);
        continueButton = view.findViewById(ResourceIds.user_input_continue_button);
        rootLayout = view.findViewById(ResourceIds.overlay_layout);
        animationView = view.findViewById(ResourceIds.overlay_animation);

        IDnowCommonUtils.setFont(getContext(), titleText, "regular");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Analytics2.stopTiming("TS_User input Screen");
        // instanceof is false for a detached fragment's null activity, so no cast is attempted
        // then; the identity check keeps a later screen's listener in place.
        if (getActivity() instanceof IDnowActivity
                && ((IDnowActivity) getActivity()).networkHandler == connectionListener) {
            ((IDnowActivity) getActivity()).networkHandler = null;
        }
        connectionListener = null;
    }

    public interface UserInputListener {
        /**
         * The state whose step takes the entered values.
         */
        SessionState getNextState();
    }
}
