/*
 * Counts down a timeout and ignores ticks. When it expires while its owner is still active, it
 * resets the orchestrator and disconnects the web socket client.
 */
package de.valvidex.core.ui.presenters;

import android.os.CountDownTimer;

import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.network.NetworkCallback;
import de.valvidex.core.network.WebSocketClient;

/**
 * Timer
 */
public class TimeoutTimer extends CountDownTimer {

    public final TimeoutOwner owner;

    public TimeoutTimer(TimeoutOwner owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }


    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        if (owner.active) {
            IDnowOrchestrator instance = IDnowOrchestrator.getInstance();
            // The client is read before reset() so the disconnect reaches the client in use when
            // the timer expired; when there is none, only the reset happens.
            NetworkCallback webSocketCallback = IDnowOrchestrator.getInstance().socketClient;
            instance.reset();
            if (webSocketCallback != null) {
                ((WebSocketClient) webSocketCallback).disconnect();
            }
        }
    }

}
