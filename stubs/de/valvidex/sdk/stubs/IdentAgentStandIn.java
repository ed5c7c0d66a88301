// Stand-in for the ident service's agent at the far end of the video call: that server can't be
// reached here. It takes the call for a transaction once the user has chosen the country and the
// document, keeps the user on the wait screens for the agent's wait, then takes the call's snapshot:
// the ident succeeds when a picture came from the camera, else it fails with the agent's reason.
// A call hung up before then ends with no answer.
package de.valvidex.sdk.stubs;

import android.os.Handler;
import android.os.Looper;

import de.valvidex.sdk.icelink3.LocalMedia;
import de.valvidex.sdk.util.Util_Log;

public class IdentAgentStandIn {
    public static final long AGENT_WAIT_MILLIS = 5000;

    public interface Listener {
        void onIdentSucceeded();

        void onIdentFailed(String reason);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public void call(String transactionToken, String country, String document, final LocalMedia media,
                     final Listener listener) {
        Util_Log.i("IdentAgent", "call for " + transactionToken + ": " + document + " of " + country);
        hangUp();
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                if (media.getLastVideoFrame() != null) {
                    listener.onIdentSucceeded();
                } else {
                    listener.onIdentFailed("no picture came from the camera");
                }
            }
        };
        handler.postDelayed(pending, AGENT_WAIT_MILLIS);
    }

    public void hangUp() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
