/*
 * A base FirebaseMessagingService that injects its fields from the Hilt component in onCreate,
 * before super.onCreate. generatedComponent asks a ServiceComponentManager, which
 * getComponentManager creates once per instance under double-checked locking on componentLock.
 * inject casts that component to FirebaseMessagingServiceInjector.
 */
package ellevex.android.systemservices.firebase;

import com.google.firebase.messaging.FirebaseMessagingService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_TipicoFirebaseMessagingService extends FirebaseMessagingService implements GeneratedComponentManager<Object> {
    private final Object componentLock;
    private volatile ServiceComponentManager componentManager;
    private boolean injected;

    Hilt_TipicoFirebaseMessagingService() {
        this.componentLock = new Object();
        this.injected = false;
    }

    @Override // dagger.hilt.internal.GeneratedComponentManager
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    @Override // android.app.Service
    public void onCreate() {
        inject();
        super.onCreate();
    }

    public final ServiceComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                // The second check inside the lock keeps two threads from both building a manager.
                // The volatile field makes the stored reference visible to the unlocked first
                // check.
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    protected ServiceComponentManager createComponentManager() {
        return new ServiceComponentManager(this);
    }

    protected void inject() {
        if (!this.injected) {
            // Setting the flag first turns any later inject call into a no-op, including one
            // reached again during injection.
            this.injected = true;
            ((FirebaseMessagingServiceInjector) generatedComponent()).inject((TipicoFirebaseMessagingService) UnsafeCasts.unsafeCast(this));
        }
    }
}
