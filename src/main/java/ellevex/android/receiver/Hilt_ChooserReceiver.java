/*
 * A base receiver that fills its fields from the Hilt component on the first broadcast. onReceive
 * calls inject with the delivered Context, so a subclass must call super.onReceive before it uses
 * those fields.
 */
package ellevex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ChooserReceiver extends BroadcastReceiver {
    private volatile boolean injected = false;
    private final Object lock = new Object();

    protected void inject(Context context) {
        if (!this.injected) {
            synchronized (this.lock) {
                // Checked again inside the lock so that two broadcasts arriving together inject
                // only once. Because injected is volatile, the unlocked check sees the write.
                if (!this.injected) {
                    ((ChooserReceiverInjector) BroadcastReceiverComponentManager.generatedComponent(context)).inject((ChooserReceiver) UnsafeCasts.unsafeCast(this));
                    this.injected = true;
                }
            }
        }
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        inject(context);
    }
}
