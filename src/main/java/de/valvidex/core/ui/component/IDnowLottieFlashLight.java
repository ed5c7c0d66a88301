package de.valvidex.core.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

/**
 * The torch switch drawn by an animation: it shows the torch on (animation at its end) or off
 * (at its start); a click switches it.
 */
public class IDnowLottieFlashLight extends LottieAnimationView {

    /**
     * Told when the user switched the torch.
     */
    public interface Callback {
        default void onTorchSwitched(boolean on) {
        }
    }

    public boolean torchOn;

    public IDnowLottieFlashLight(Context context) {
        this(context, null);
    }

    public IDnowLottieFlashLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlashLightOnClick(final Callback callback) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (torchOn) {
                    showTorchOff();
                } else {
                    showTorchOn();
                }
                callback.onTorchSwitched(torchOn);
            }
        });
    }

    public void showTorchOn() {
        torchOn = true;
        setProgress(1f);
    }

    public void showTorchOff() {
        torchOn = false;
        setProgress(0f);
    }
}
