/*
 * Shows OCR results for the user to check, with a greeting built from the first-name result, a
 * list of all results and two action buttons. Callers hand the results over through
 * showWithResults, which puts the list into the static resultStore and passes only its Long key in
 * the arguments. onActivityCreated reads the list back by that key, and onDestroy removes the
 * entry unless onSaveInstanceState set the retained flag first. onActivityCreated also installs a
 * network handler on the host activity that disables both buttons while the connection is lost and
 * enables them when it returns.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.store.ResultStore;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowGhostButton;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.ResourceIds;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class OcrResultFragment extends Fragment implements OcrResultAdapter.OcrResultListener {

    /**
     * Takes this screen off the activity.
     */
    public static void hide(BaseActivity activity) {
        UiHelper.hideFragment(activity, OcrResultFragment.class);
    }

    // Holds the OCR results outside the saved instance state, keyed by a Long passed in the arguments.
    // Entries are removed on destroy unless the instance state was saved.
    public static ResultStore resultStore = new ResultStore();

    public LottieAnimationView animationView;
    public ConstraintLayout rootLayout;
    public OcrResultAdapter resultAdapter;
    public List<OcrResult> ocrResults;
    public LinearLayout buttonContainer;

    public IDnowGhostButton ghostButton;
    public IDnowPrimaryButton primaryButton;

    public TextView nameTextView;
    public View dividerView;
    public TextView instructionsView;

    /**
     * Removes this fragment from the activity, making the same call that hide makes.
     */
    public static void show(final BaseActivity baseActivity) {
        UiHelper.hideFragment(baseActivity, OcrResultFragment.class);
    }

    public static void showWithResults(final BaseActivity baseActivity, final List<OcrResult> ocrResults) {
        final Bundle bundle = new Bundle();
        // The key returned by the store is what onActivityCreated and onDestroy read back from the
        // arguments.
        bundle.putLong("ocr_result_data_key", resultStore.store(ocrResults));
        UiHelper.openFragment(baseActivity, OcrResultFragment.class, bundle);
    }

    public Activity activity;

    public RecyclerView recyclerView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(LayoutRes.layoutOcrResult, container, false);

        rootLayout = rootView.findViewById(ResourceIds.ocrResultRoot);
        animationView = rootView.findViewById(ResourceIds.ocrResultAnimation);
        final LottieAnimationView buttonView = rootView.findViewById(ResourceIds.closeButton);
        UiHelper.loadAnimation(buttonView, "animation_close.json", RawRes.rawCloseAnimation);
        final RelativeLayout overlayLayout = rootView.findViewById(ResourceIds.ocrResultOverlay);
        recyclerView = rootView.findViewById(ResourceIds.ocrResultList);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout of itself on updates.
        recyclerView.setHasFixedSize(true);

        buttonView.setContentDescription(LocalizedStrings.get("idnow.platform.label.close"));

        final LinearLayoutManager llm = new LinearLayoutManager(activity);
        final RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(itemAnimator);

        buttonContainer = rootView.findViewById(ResourceIds.ocrResultButtons);
        ghostButton = buttonContainer.findViewById(ResourceIds.redoButton);
        primaryButton = buttonContainer.findViewById(ResourceIds.proceedButton);

        nameTextView = rootView.findViewById(ResourceIds.ocrResultGreeting);
        IDnowCommonUtils.setFont(getContext(), nameTextView, "bold");
        dividerView = rootView.findViewById(ResourceIds.ocrResultDivider);
        instructionsView = rootView.findViewById(ResourceIds.ocrResultInstructions);

        overlayLayout.setOnClickListener(new EmptyClickListener(this));

        rootLayout.setOnClickListener(new NoOpClickListener(this));

        buttonView.setOnClickListener(new OcrCancelClickListener(this));

        IDnowCommonUtils.setFont(getContext(), instructionsView, "regular");
        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        final Bundle arguments = getArguments();
        // Bundle.getLong yields 0 when the key is absent; the value is boxed to Long for the map
        // lookup.
        final Long dataKey = arguments.getLong("ocr_result_data_key");

        ocrResults = (List<OcrResult>) resultStore.entries.get(dataKey);
        // A missing entry, for example one already removed, gives an empty list, so the screen
        // shows no rows and the plain greeting.
        if (ocrResults == null) {
            ocrResults = new ArrayList<>();
        }

        ((IDnowActivity) activity).networkHandler = new ConnectionListener() {
            // The handler replaces any earlier one on the activity, so the last fragment to set it
            // receives connection events. primaryButton is null after onDestroyView, so events
            // arriving then are ignored.
            @Override
            public void onConnectionLost() {
                if (OcrResultFragment.this.primaryButton == null) {
                    return;
                }
                final OcrResultAdapter adapter = OcrResultFragment.this.resultAdapter;
                OcrResultFragment.this.primaryButton.setEnabled(false);
                OcrResultFragment.this.ghostButton.setEnabled(false);
            }

            @Override
            public void onConnectionRestored() {
                if (OcrResultFragment.this.primaryButton == null) {
                    return;
                }
                final OcrResultAdapter adapter = OcrResultFragment.this.resultAdapter;
                OcrResultFragment.this.primaryButton.setEnabled(true);
                OcrResultFragment.this.ghostButton.setEnabled(true);
            }
        };


        // The localized text plus a trailing space is used as a MessageFormat pattern whose
        // argument is the first name; as with any MessageFormat pattern, single quotes in it quote
        // text and braces mark arguments.
        final String taskName = LocalizedStrings.get("idnow.platform.ocr.v2.checkscreen.hello") + " ";

        String greeting = null;

        for (final OcrResult result : ocrResults) {
            // This is a substring test, so any field type containing firstname matches; break
            // keeps the first match in list order.
            if (result.getFieldType().contains("firstname")) {
                greeting = MessageFormat.format(taskName, result.getPlainText());
                break;
            }
        }

        // Without a match the pattern is formatted with an empty name and a comma is appended, so
        // a pattern like Hello {0} plus the trailing space yields Hello followed by two spaces and
        // a comma.
        nameTextView.setText(greeting == null ? MessageFormat.format(taskName, "") + "," : greeting);
        instructionsView.setText(LocalizedStrings.get("idnow.platform.ocr.v2.checkscreen.instructions"));

        nameTextView.setTextColor(ThemeColors.resolveColor(ThemeColors.ThemeColor.PRIMARY_HEADER));
        dividerView.setBackgroundColor(ThemeColors.resolveColor(ThemeColors.ThemeColor.PRIMARY_HEADER));
        instructionsView.setTextColor(ThemeColors.resolveColor(ThemeColors.ThemeColor.PRIMARY_HEADER));

        // The adapter receives the button container. The result list is assigned after setAdapter,
        // and notifyDataSetChanged makes the list bind it.
        resultAdapter = new OcrResultAdapter(activity, OcrResultFragment.this, buttonContainer);
        recyclerView.setAdapter(resultAdapter);
        resultAdapter.results = ocrResults;
        resultAdapter.notifyDataSetChanged();

        recyclerView.addOnScrollListener(new OcrScrollListener(this));

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new OcrLayoutListener(this));

        Analytics2.logEvent("OCR_Result screen shown");
        // Paired with endScreen in onDestroy.
        Analytics2.startScreen("TS_OCR result Screen");
    }

    @Override
    public void onDestroy() {
        final Bundle arguments = getArguments();
        final Long dataKey = arguments.getLong("ocr_result_data_key");
        // The entry is removed only if no instance state was saved, so it survives a recreation.
        // The flag is reset afterwards so later destroys remove their entries again.
        if (!resultStore.retained) {
            resultStore.entries.remove(dataKey);
        }
        resultStore.retained = false;
        Analytics2.endScreen("TS_OCR result Screen");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Views are dropped here while the fragment instance may live on; the network handler
        // tests primaryButton to detect this state.
        super.onDestroyView();

        buttonContainer = null;

        rootLayout = null;
        animationView = null;

        primaryButton = null;
        ghostButton = null;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // resultStore is static, so this flag is shared by every instance and is consumed by
        // whichever onDestroy runs next.
        resultStore.retained = true;
    }
}
