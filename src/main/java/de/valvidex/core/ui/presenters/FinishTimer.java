package de.valvidex.core.ui.presenters;

import android.os.CountDownTimer;

/**
 * Holds the sending-results screen for the rest of its time, then lets the presenter finish.
 */
public class FinishTimer extends CountDownTimer {

    public final FinishPresenter presenter;

    public FinishTimer(FinishPresenter presenter, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.presenter = presenter;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        presenter.finish();
    }
}
