/*
 * RecyclerView adapter that shows a list of reason strings as single-choice radio rows.
 * onBindViewHolder checks only the row at selectedPosition and attaches a click handler. That
 * handler records the new selection, rebinds every row and then updates the ReasonFragment stored
 * in listener. The last reason is the free-text option that reveals the fragment's input field.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.ResourceIds;

import java.util.ArrayList;

public class ReasonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final LayoutInflater inflater;
    public Context context;
    /**
     * A value of -1 means nothing is selected, so no radio button is checked.
     */
    public int selectedPosition = -1;

    public ArrayList<String> reasons = new ArrayList<>();
    public ReasonSelectionListener listener;

    public ReasonAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return UiHelper.safeSize(reasons);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        ReasonViewHolder holder = (ReasonViewHolder) viewHolder;
        holder.reasonText.setText(reasons.get(i));
        if (selectedPosition == i) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            // Position is captured when the row is bound; notifyDataSetChanged rebinds all rows,
            // which refreshes it.
            int position;

            {
                position = holder.getAdapterPosition();
            }

            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // Rebinding every row unchecks the previously selected radio button.
                notifyDataSetChanged();
                if (listener != null) {
                    String reason = reasons.get(position);
                    // Example: with 4 reasons, clicking position 3 picks the free-text option,
                    // while positions 0 to 2 store their text as selectedReason.
                    boolean otherReasonClicked = position == reasons.size() - 1;
                    // The listener must be a ReasonFragment; any other implementation makes this
                    // cast throw.
                    ReasonFragment reasonFragment = (ReasonFragment) listener;
                    String logMessage = "onReasonItemClicked reason: " + reason;
                    reasonFragment.reasonSelected = true;
                    if (otherReasonClicked) {
                        // The last entry lets the user type a reason
                        reasonFragment.otherReasonSelected = true;
                        reasonFragment.otherReasonInput.setVisibility(View.VISIBLE);
                        reasonFragment.otherReasonInput.requestFocus();
                        IDnowCommonUtils.showKeyboard(reasonFragment.getContext(), reasonFragment.otherReasonInput);
                    } else {
                        reasonFragment.otherReasonSelected = false;
                        // INVISIBLE hides the field but keeps its layout space.
                        reasonFragment.otherReasonInput.setVisibility(View.INVISIBLE);
                        IDnowCommonUtils.hideKeyboard(reasonFragment.getContext(), reasonFragment.otherReasonInput);
                        reasonFragment.selectedReason = reason;
                    }
                    reasonFragment.updateContinueButton();
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = inflater.inflate(LayoutRes.item_reason, viewGroup, false);
        return new ReasonViewHolder(itemView);
    }

    /**
     * Inner rather than static, so it can use the adapter's context for the font.
     */
    public class ReasonViewHolder extends RecyclerView.ViewHolder {

        public TextView reasonText;
        public RadioButton radioButton;

        public ReasonViewHolder(View itemView) {
            super(itemView);
            reasonText = itemView.findViewById(ResourceIds.reason_text);
            radioButton = itemView.findViewById(ResourceIds.reason_radio);
            IDnowCommonUtils.setFont(context, reasonText, "regular");
        }
    }

    /**
     * Declares no methods; the click handler casts it to ReasonFragment to reach that screen's
     * fields.
     */
    public interface ReasonSelectionListener {
    }
}
