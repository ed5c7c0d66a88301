/*
 * A base RelativeLayout that injects its fields as soon as its constructor runs. It asks a lazily
 * created ViewComponentManager for the component, casts it to ViewInjector and casts this view to
 * SplashView.
 */
package ellevex.android.views;

import android.content.Context;
import android.widget.RelativeLayout;

import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_RelativeLayoutView extends RelativeLayout implements GeneratedComponentManager<Object> {
    private ViewComponentManager componentManager;
    private boolean injected;

    Hilt_RelativeLayoutView(Context context) {
        super(context);
        // Runs after super(context), so the injected fields are already set when a subclass
        // constructor body runs.
        inject();
    }

    public final ViewComponentManager getComponentManager() {
        if (this.componentManager == null) {
            // Built on the first call and reused after. Unlike the service and fragment bases,
            // this one takes no lock.
            this.componentManager = createComponentManager();
        }
        return this.componentManager;
    }

    protected ViewComponentManager createComponentManager() {
        return new ViewComponentManager(this, false);
    }

    @Override // dagger.hilt.internal.GeneratedComponentManager
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    protected void inject() {
        if (!this.injected) {
            this.injected = true;
            ((ViewInjector) generatedComponent()).inject((SplashView) UnsafeCasts.unsafeCast(this));
        }
    }
}
