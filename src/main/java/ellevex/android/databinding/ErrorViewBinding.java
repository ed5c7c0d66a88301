/*
 * Holds typed references to the eight child views of an error screen layout, all found under one
 * root view. The static bind method looks up each view by its resource ID and stops at the first
 * one that is absent. Otherwise it hands all of them to the private constructor, so every public
 * field of a returned binding is non-null. Callers read the fields directly and use getRoot to
 * show or attach the whole layout.
 */
package ellevex.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.tipico.games.R;

public final class ErrorViewBinding implements androidx.viewbinding.ViewBinding {
    /**
     * The view passed to bind; every other field is a descendant found under it.
     */
    private final View rootView;
    public final AppCompatImageView appLogo;
    public final TextView buttonRetry;
    public final TextView buttonUpgradeRequired;
    public final TextView descriptionUpgradeRequired;
    public final ImageView icExclamationMark;
    public final CircularProgressView progressView;
    public final TextView textNoConnection;
    public final TextView versionTextView;

    private ErrorViewBinding(View rootView, AppCompatImageView appLogo, TextView buttonRetry, TextView buttonUpgradeRequired, TextView descriptionUpgradeRequired, ImageView icExclamationMark, CircularProgressView progressView, TextView textNoConnection, TextView versionTextView) {
        this.rootView = rootView;
        this.appLogo = appLogo;
        this.buttonRetry = buttonRetry;
        this.buttonUpgradeRequired = buttonUpgradeRequired;
        this.descriptionUpgradeRequired = descriptionUpgradeRequired;
        this.icExclamationMark = icExclamationMark;
        this.progressView = progressView;
        this.textNoConnection = textNoConnection;
        this.versionTextView = versionTextView;
    }

    /**
     * Looks up the views in a fixed order, with each lookup nested inside the success of the one
     * before. The variable i is set to each ID just before its lookup, so when a lookup returns
     * null, i still names that view. For example, if app_logo is found but button_retry is not, i
     * holds R.id.button_retry when control falls through. A view with the right ID but a different
     * class fails at the cast with ClassCastException, not at the null check.
     */
    public static ErrorViewBinding bind(View rootView) {
        int i = R.id.app_logo;
        AppCompatImageView appLogo = (AppCompatImageView) rootView.findViewById(R.id.app_logo);
        if (appLogo != null) {
            i = R.id.button_retry;
            TextView buttonRetry = (TextView) rootView.findViewById(R.id.button_retry);
            if (buttonRetry != null) {
                i = R.id.button_upgrade_required;
                TextView buttonUpgradeRequired = (TextView) rootView.findViewById(R.id.button_upgrade_required);
                if (buttonUpgradeRequired != null) {
                    i = R.id.description_upgrade_required;
                    TextView descriptionUpgradeRequired = (TextView) rootView.findViewById(R.id.description_upgrade_required);
                    if (descriptionUpgradeRequired != null) {
                        i = R.id.ic_exclamation_mark;
                        ImageView icExclamationMark = (ImageView) rootView.findViewById(R.id.ic_exclamation_mark);
                        if (icExclamationMark != null) {
                            i = R.id.progress_view;
                            CircularProgressView progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
                            if (progressView != null) {
                                i = R.id.text_no_connection;
                                TextView textNoConnection = (TextView) rootView.findViewById(R.id.text_no_connection);
                                if (textNoConnection != null) {
                                    i = R.id.version_textView;
                                    TextView versionTextView = (TextView) rootView.findViewById(R.id.version_textView);
                                    if (versionTextView != null) {
                                        return new ErrorViewBinding(rootView, appLogo, buttonRetry, buttonUpgradeRequired, descriptionUpgradeRequired, icExclamationMark, progressView, textNoConnection, versionTextView);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; getResourceName turns the ID into its
        // package:type/entry form so the message names the missing view.
        String resourceName = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
