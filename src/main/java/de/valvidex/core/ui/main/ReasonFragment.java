package de.valvidex.core.ui.main;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import de.valvidex.core.util.LocalizedStrings;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen with a single-choice list of reasons (ReasonAdapter), the last of which lets the user
 * type one. The adapter sets the choice here; updateContinueButton keeps the chosen reasons and
 * the continue button in step with it.
 */
public abstract class ReasonFragment extends Fragment implements ReasonAdapter.ReasonSelectionListener {

    public boolean reasonSelected;
    public boolean otherReasonSelected;
    public String selectedReason;
    public EditText otherReasonInput;
    /**
     * The reasons given so far: the chosen entry, or the typed text for "other".
     */
    public final List<String> reasonList = new ArrayList<>();
    public boolean hasReason;

    /**
     * The reasons offered, by their text keys, with "other" last.
     */
    public static List<String> defaultReasons() {
        List<String> reasons = new ArrayList<>();
        reasons.add(LocalizedStrings.getOrDefault("idnow.platform.abort.reason.noDocument", "I don't have my ID document with me"));
        reasons.add(LocalizedStrings.getOrDefault("idnow.platform.abort.reason.technical", "I have technical problems"));
        reasons.add(LocalizedStrings.getOrDefault("idnow.platform.abort.reason.later", "I want to continue later"));
        reasons.add(LocalizedStrings.getOrDefault("idnow.platform.abort.reason.other", "Other reason"));
        return reasons;
    }

    /**
     * Keeps the reasons up to date while an "other" reason is typed.
     */
    public void watchOtherReason(EditText input) {
        otherReasonInput = input;
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateContinueButton();
            }
        });
    }

    public void updateContinueButton() {
        reasonList.clear();
        String reason = otherReasonSelected ? otherReasonInput.getText().toString().trim() : selectedReason;
        if (reasonSelected && reason != null && !reason.isEmpty()) {
            reasonList.add(reason);
        }
        hasReason = !reasonList.isEmpty();
        onReasonChanged(hasReason);
    }

    /**
     * Updates the screen's continue button once the reasons changed.
     */
    public abstract void onReasonChanged(boolean hasReason);
}
