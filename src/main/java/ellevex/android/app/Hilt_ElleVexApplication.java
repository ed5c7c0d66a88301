package ellevex.android.app;

public abstract class Hilt_ElleVexApplication extends AbstractApplication implements dagger.hilt.internal.b {
    @Override
    public final Object c() {
        return componentManager().c();
    }

    private final dagger.hilt.android.internal.managers.d componentManager = new dagger.hilt.android.internal.managers.d(new dagger.hilt.android.internal.managers.f() {
        @Override
        public Object get() {
            ElleVexAppComponent.Builder builder = ElleVexAppComponent.builder();
            builder.applicationContextModule(new dagger.hilt.android.internal.modules.a(Hilt_ElleVexApplication.this));
            return builder.build();
        }
    });

    public final dagger.hilt.android.internal.managers.d componentManager() {
        return componentManager;
    }

    @Override
    public void onCreate() {
        ApplicationInjector injector = ((ApplicationInjector) c());
        dagger.hilt.internal.d.a(this);
        injector.injectApplication((ElleVexApplication) this);
        super.onCreate();
    }
}
