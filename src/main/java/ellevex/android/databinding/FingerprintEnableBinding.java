/*
 * View binding for the fingerprint-enable layout, whose root is a LinearLayout. bind looks up
 * eight child ids in alphabetical order and throws a NullPointerException naming the first absent
 * one; otherwise it builds the binding. Only five children are kept in public fields. The divider,
 * container and description views are required by bind but held by no field.
 */
package ellevex.android.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.tipico.games.R;

public final class FingerprintEnableBinding implements androidx.viewbinding.ViewBinding {
    public final Button enableFingerprintButton;
    public final TextView enableFingerprintStatusText;
    public final ImageView fingerprintIconImage;
    public final ImageView fingerprintSuccessImage;
    public final Button secondaryButton;
    /**
     * The root view, set from the view passed to bind after it is cast to LinearLayout.
     */
    private final LinearLayout rootLayout;

    /**
     * Nine positional arguments: the root, then the eight children in lookup order. Pairs of
     * Buttons, TextViews and ImageViews share types, so swapped arguments compile but wire the
     * wrong fields.
     */
    private FingerprintEnableBinding(LinearLayout linearLayout, Button button, FrameLayout frameLayout,
                                     TextView textView, RelativeLayout relativeLayout,
                                     TextView textView2, ImageView imageView, ImageView imageView2, Button button2) {
        this.rootLayout = linearLayout;
        this.enableFingerprintButton = button;
        this.enableFingerprintStatusText = textView;
        this.fingerprintIconImage = imageView;
        this.fingerprintSuccessImage = imageView2;
        this.secondaryButton = button2;
    }

    @Override
    public LinearLayout getRoot() {
        return this.rootLayout;
    }

    public static FingerprintEnableBinding bind(View view) {
        // i tracks the id being looked up so the throw below can name it. For example, if
        // fingerprint_icon and secondary_button are both absent, the lookups stop at
        // fingerprint_icon and only that name is reported.
        int i = R.id.btn_enable_fingerprint;
        Button button = (Button) view.findViewById(R.id.btn_enable_fingerprint);
        if (button != null) {
            i = R.id.divider;
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.divider);
            if (frameLayout != null) {
                i = R.id.enable_fingerprint_status;
                TextView textView = (TextView) view.findViewById(R.id.enable_fingerprint_status);
                if (textView != null) {
                    i = R.id.fingerprint_container;
                    RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.fingerprint_container);
                    if (relativeLayout != null) {
                        i = R.id.fingerprint_description;
                        TextView textView2 = (TextView) view.findViewById(R.id.fingerprint_description);
                        if (textView2 != null) {
                            i = R.id.fingerprint_icon;
                            ImageView imageView = (ImageView) view.findViewById(R.id.fingerprint_icon);
                            if (imageView != null) {
                                i = R.id.fingerprint_success;
                                ImageView imageView2 = (ImageView) view.findViewById(R.id.fingerprint_success);
                                if (imageView2 != null) {
                                    i = R.id.secondary_button;
                                    Button button2 = (Button) view.findViewById(R.id.secondary_button);
                                    if (button2 != null) {
                                        // All eight lookups have succeeded at this point. The cast
                                        // fails with ClassCastException if the bound view is not a
                                        // LinearLayout.
                                        return new FingerprintEnableBinding((LinearLayout) view, button, frameLayout, textView, relativeLayout, textView2, imageView, imageView2, button2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only after a null lookup. getResourceName turns the int id in i into its
        // readable resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }
}
