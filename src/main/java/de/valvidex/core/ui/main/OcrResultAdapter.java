/*
 * RecyclerView adapter that lists OCR results as label and value rows and also wires the proceed
 * and redo buttons found in the container passed in. The constructor stores its inputs and then
 * calls setupButtons, which needs container and listener to be set already. Each button casts the
 * listener to OcrResultFragment, shows its loading layer and animation, and sends the host
 * IDnowActivity a confirmation: true to proceed, false to redo. Rows are bound by position from
 * the public results list, and the adapter never fills or refreshes that list itself.
 */
package de.valvidex.core.ui.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valvidex.ai.websocket.OcrResult;
import de.valvidex.core.data.easyrs.UiHelper;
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

import java.util.ArrayList;
import java.util.List;

public class OcrResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty; getItemCount and onBindViewHolder both read it directly.
     */
    public List<OcrResult> results = new ArrayList<>();
    public final OcrResultListener listener;
    public LayoutInflater inflater;
    public Context context;
    public IDnowPrimaryButton proceedButton;
    public IDnowGhostButton redoButton;
    public LinearLayout container;

    public OcrResultAdapter(Context context, OcrResultListener listener, LinearLayout container) {
        this.inflater = LayoutInflater.from(context);
        // Every field is assigned before setupButtons runs, since it reads container and listener.
        this.listener = listener;
        this.container = container;
        this.context = context;
        setupButtons();
    }

    public final void setupButtons() {
        container.setBackgroundColor(ThemeColors.resolveColor(ThemeColors.ThemeColor.WHITE));
        redoButton = container.findViewById(ResourceIds.redoButton);
        redoButton.setText(LocalizedStrings.localize("idnow.platform.ocr.v2.checkscreen.redoButton"));
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click needs the listener to be an OcrResultFragment whose activity is an
                // IDnowActivity; any other type fails these casts.
                OcrResultFragment f = (OcrResultFragment) listener;
                Analytics2.logEvent("OCR_Result_Retry button");
                // The fragment's rootLayout is made visible and the loading animation loaded
                // before the false confirmation is sent.
                f.rootLayout.setVisibility(View.VISIBLE);
                UiHelper.loadAnimation(f.animationView, "animation_loading.json", RawRes.loadingAnimation);
                ((IDnowActivity) f.activity).sendConfirmation(false);
            }
        });
        proceedButton = container.findViewById(ResourceIds.proceedButton);
        proceedButton.setText(LocalizedStrings.localize("idnow.platform.ocr.v2.checkscreen.proceedButton"));

        // Specs are matched in order, so a pressed button gets PRIMARY_DARK before the enabled row
        // is checked, and an enabled, unpressed button gets PRIMARY.
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_enabled},
                },
                new int[]{
                        ThemeColors.resolveColor(ThemeColors.ThemeColor.PRIMARY_DARK),
                        ThemeColors.resolveColor(ThemeColors.ThemeColor.PRIMARY)
                }
        );
        // The two-color list is applied as the proceed button's tint.
        IDnowCommonUtils.setButtonTint(proceedButton, colorStateList);

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OcrResultFragment f = (OcrResultFragment) listener;
                Analytics2.logEvent("OCR_Result_Continue button");
                f.rootLayout.setVisibility(View.VISIBLE);
                UiHelper.loadAnimation(f.animationView, "animation_loading.json", RawRes.loadingAnimation);
                ((IDnowActivity) f.activity).sendConfirmation(true);
            }
        });
    }

    /**
     * Every row uses this one layout, matching the single constant type returned by
     * getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v1 = inflater.inflate(LayoutRes.ocrResultItemLayout, parent, false);
        return new OcrResultViewHolder(v1);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        OcrResultViewHolder viewHolder = (OcrResultViewHolder) holder;
        // position stays below results.size because getItemCount reports that size.
        OcrResult item = results.get(position);

        // A null item or the MRZ field leaves the recycled holder's old label and value in place;
        // only the divider is updated for such rows.
        if (UiHelper.isNotNull(item) && !"idnow.platform.ocr.checkscreenLabel.mrz".equals(item.getFieldType())) {
            String fieldName = results.get(position).getFieldType();
            // The field type doubles as the localization key for the row's label.
            String fieldStringRep = LocalizedStrings.localize(fieldName);
            String textValue = results.get(position).getPlainText();

            // Street and city values may wrap to 5 lines, and every other value is cut to 1; the
            // key comparison ignores case.
            if (
                    fieldName.equalsIgnoreCase("idnow.platform.ocr.checkscreenLabel.addressStreet")
                            || fieldName.equalsIgnoreCase("idnow.platform.ocr.checkscreenLabel.addressCity")
            ) {
                viewHolder.valueView.setMaxLines(5);
            } else {
                viewHolder.valueView.setMaxLines(1);
            }
            viewHolder.labelView.setText(fieldStringRep);
            viewHolder.valueView.setText(textValue);
        }

        // Only the last row hides its divider: with 4 results, position 3 is GONE and positions 0
        // to 2 are VISIBLE.
        if (position == (getItemCount() - 1)) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return UiHelper.isEmptyCollection(results) ? 0 : results.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Declares no methods; the button handlers cast the listener to OcrResultFragment instead.
     */
    public interface OcrResultListener {

    }

    /**
     * An inner, non-static class, so the constructor can read the adapter's context to set the
     * fonts.
     */
    public class OcrResultViewHolder extends
            RecyclerView.ViewHolder {
        public TextView labelView;
        public TextView valueView;
        public View divider;

        public OcrResultViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(ResourceIds.label);
            valueView = itemView.findViewById(ResourceIds.value);
            divider = itemView.findViewById(ResourceIds.divider);

            Context context = OcrResultAdapter.this.context;
            IDnowCommonUtils.setFont(context, labelView, "regular");
            IDnowCommonUtils.setFont(context, valueView, "regular");
        }
    }
}
