package de.valvidex.core.ui.views;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.core.util.LocalizedStrings;

/**
 * The ident screen's own views around its steps: the loading animation, the status (animation,
 * title and message, e.g. while results are sent) and the bottom bar of a running step. Only one
 * of them shows at a time.
 */
public class StateViews {

    public final ConstraintLayout rootLayout;
    public final LottieAnimationView loadingAnimation;
    public final ConstraintLayout bottomLayout;
    public final LottieAnimationView statusAnimation;
    public final TextView titleText;
    public final TextView subtitleText;

    public StateViews(ConstraintLayout rootLayout, LottieAnimationView loadingAnimation,
                      ConstraintLayout bottomLayout, LottieAnimationView statusAnimation,
                      TextView titleText, TextView subtitleText) {
        this.rootLayout = rootLayout;
        this.loadingAnimation = loadingAnimation;
        this.bottomLayout = bottomLayout;
        this.statusAnimation = statusAnimation;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    /**
     * A step starts: the status and the loading animation go, the step's bottom bar shows.
     */
    public void showStep(Activity activity) {
        dismiss();
        hideLoading();
        bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A step ends or a screen of its own takes over: nothing of the step stays on the screen.
     */
    public void resetStep(Activity activity) {
        dismiss();
        titleText.setText("");
        subtitleText.setText("");
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the status with its texts; a key without a text shows the default beside it.
     */
    public void showStatus(String titleKey, String titleDefault, String messageKey, String messageDefault) {
        hideLoading();
        bottomLayout.setVisibility(View.GONE);
        titleText.setText(LocalizedStrings.getOrDefault(titleKey, titleDefault));
        subtitleText.setText(LocalizedStrings.getOrDefault(messageKey, messageDefault));
        titleText.setVisibility(View.VISIBLE);
        subtitleText.setVisibility(View.VISIBLE);
        statusAnimation.setVisibility(View.VISIBLE);
        statusAnimation.playAnimation();
    }

    public void showLoading() {
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingAnimation.playAnimation();
    }

    public void hideLoading() {
        loadingAnimation.cancelAnimation();
        loadingAnimation.setVisibility(View.GONE);
    }

    /**
     * The status goes, e.g. once the signing data that its loader waited for has arrived.
     */
    public void dismiss() {
        statusAnimation.cancelAnimation();
        statusAnimation.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        subtitleText.setVisibility(View.GONE);
    }
}
