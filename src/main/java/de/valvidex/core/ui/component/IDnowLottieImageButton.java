package de.valvidex.core.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

/**
 * A button drawn by an animation; disabled, it is faded and takes no clicks.
 */
public class IDnowLottieImageButton extends LottieAnimationView {

    public IDnowLottieImageButton(Context context) {
        this(context, null);
    }

    public IDnowLottieImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableButton() {
        setEnabled(true);
        setAlpha(1f);
    }

    public void disableButton() {
        setEnabled(false);
        setAlpha(0.4f);
    }
}
