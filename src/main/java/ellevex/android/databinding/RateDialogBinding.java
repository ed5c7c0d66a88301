/*
 * View binding for the rate dialog layout. inflate creates the fragment_rate_dialog layout and
 * optionally attaches it. bind checks for the description text and the rating bar before keeping
 * the RatingBar and the LinearLayout root.
 */
package ellevex.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import de.tipico.games.R;

public final class RateDialogBinding implements androidx.viewbinding.ViewBinding {
    public final RatingBar ratingBar;
    private final LinearLayout rootLayout;

    private RateDialogBinding(LinearLayout linearLayout, TextView textView, RatingBar ratingBar) {
        this.rootLayout = linearLayout;
        this.ratingBar = ratingBar;
    }

    public static RateDialogBinding bind(View view) {
        int i = R.id.rate_description;
        TextView textView = (TextView) view.findViewById(R.id.rate_description);
        if (textView != null) {
            i = R.id.rating_bar;
            RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);
            if (ratingBar != null) {
                return new RateDialogBinding((LinearLayout) view, textView, ratingBar);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    public static RateDialogBinding inflate(LayoutInflater layoutInflater) {
        // Inflates without a parent, so the root gets no parent-derived layout params and is not
        // attached anywhere.
        return inflate(layoutInflater, null, false);
    }

    public static RateDialogBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        // Inflates with attachToRoot false and adds the view by hand when z is true. With z true,
        // viewGroup must be non-null, or addView throws NullPointerException.
        View inflate = layoutInflater.inflate(R.layout.fragment_rate_dialog, viewGroup, false);
        if (z) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public LinearLayout getRoot() {
        return this.rootLayout;
    }
}
