package de.valvidex.core.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

/**
 * A check box drawn by an animation: a click toggles it, the animation plays forward when it is
 * checked and back when it is cleared, and the listener hears of each change.
 */
public class IDnowLottieCheckBox extends LottieAnimationView {

    public interface CheckedChangeListener {
        void onCheckedChanged(IDnowLottieCheckBox checkBox, boolean isChecked);
    }

    public boolean checked;
    public CheckedChangeListener listener;

    public IDnowLottieCheckBox(Context context) {
        this(context, null);
    }

    public IDnowLottieCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setChecked(boolean checked) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        setSpeed(checked ? 1f : -1f);
        playAnimation();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    public void toggle() {
        setChecked(!checked);
    }
}
