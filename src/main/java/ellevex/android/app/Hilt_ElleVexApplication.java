/*
 * Base application class that builds the app-wide dependency component and injects the application
 * before its own startup runs. The component manager creates ElleVexAppComponent through a
 * supplier that gives it this application as context. onCreate fetches that component as an
 * ApplicationInjector and injects fields before it calls super.onCreate.
 */
package ellevex.android.app;

public abstract class Hilt_ElleVexApplication extends AbstractApplication implements dagger.hilt.internal.GeneratedComponentManager<Object> {
    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * Hilt's ApplicationComponentManager calls this supplier on the first request and keeps the
     * result, so later generatedComponent calls return the same component.
     */
    private final dagger.hilt.android.internal.managers.ApplicationComponentManager componentManager = new dagger.hilt.android.internal.managers.ApplicationComponentManager(new dagger.hilt.android.internal.managers.ComponentSupplier() {
        @Override
        public Object get() {
            ElleVexAppComponent.Builder builder = ElleVexAppComponent.builder();
            builder.applicationContextModule(new dagger.hilt.android.internal.modules.ApplicationContextModule(Hilt_ElleVexApplication.this));
            return builder.build();
        }
    });

    public final dagger.hilt.android.internal.managers.ApplicationComponentManager componentManager() {
        return componentManager;
    }

    @Override
    public void onCreate() {
        ApplicationInjector injector = ((ApplicationInjector) generatedComponent());
        dagger.hilt.internal.UnsafeCasts.unsafeCast(this);
        // Injection has to come before super.onCreate so that the injected fields are already set
        // while AbstractApplication.onCreate runs.
        injector.injectApplication((ElleVexApplication) this);
        super.onCreate();
    }
}
