/*
 * A base IntentService that injects its fields from the Hilt component in onCreate, before
 * super.onCreate runs. getComponentManager creates one ServiceComponentManager per instance under
 * double-checked locking on componentLock. generatedComponent forwards to that manager, and inject
 * casts its result to SplashScreensLoaderServiceInjector.
 */
package ellevex.android.service;

import android.app.IntentService;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_SplashScreensLoaderService extends IntentService implements GeneratedComponentManager<Object> {
    private final Object componentLock;
    private volatile ServiceComponentManager componentManager;
    private boolean injected;

    Hilt_SplashScreensLoaderService(String str) {
        super(str);
        this.componentLock = new Object();
        this.injected = false;
    }

    public final ServiceComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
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

    @Override // dagger.hilt.internal.GeneratedComponentManager
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    protected void inject() {
        if (!this.injected) {
            // The flag is set before injection starts, so any later call to inject returns at
            // once, even one reached while the first is still running.
            this.injected = true;
            ((SplashScreensLoaderServiceInjector) generatedComponent()).inject((SplashScreensLoaderService) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override // android.app.Service
    public void onCreate() {
        // Fields are injected before super.onCreate, so they are already set for anything that
        // call starts.
        inject();
        super.onCreate();
    }
}
