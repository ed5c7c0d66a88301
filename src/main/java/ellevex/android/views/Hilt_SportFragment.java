/*
 * A base DialogFragment that attaches a Hilt context wrapper and injects its fields on the first
 * onAttach. Either onAttach overload calls attachContext, which builds the wrapper once and then
 * injects through HiltFragmentInjector.injectFragment. getContext returns the wrapper, so it is
 * null until attachment. Inflated layouts and the default ViewModel factory also go through Hilt.
 * The component manager is created once per instance under double-checked locking on
 * componentLock.
 */
package ellevex.android.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_SportFragment extends DialogFragment implements GeneratedComponentManager<Object> {
    private ContextWrapper contextWrapper;
    private final Object componentLock;
    private volatile FragmentComponentManager componentManager;
    private boolean injected;

    Hilt_SportFragment() {
        this.componentLock = new Object();
        this.injected = false;
    }

    private void attachContext() {
        if (this.contextWrapper == null) {
            // Wraps the real host context from super.getContext. Because this happens only while
            // the wrapper is null, inject runs once, on the first attach.
            this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
            inject();
        }
    }

    public final FragmentComponentManager getComponentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentLock) {
                if (this.componentManager == null) {
                    this.componentManager = createComponentManager();
                }
            }
        }
        return this.componentManager;
    }

    protected FragmentComponentManager createComponentManager() {
        return new FragmentComponentManager(this);
    }

    @Override // dagger.hilt.internal.GeneratedComponentManager
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    protected void inject() {
        if (!this.injected) {
            // The cast to RateDialogFragment throws ClassCastException if a different subclass
            // extends this base.
            this.injected = true;
            ((HiltFragmentInjector) generatedComponent()).injectFragment((RateDialogFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override // androidx.fragment.app.Fragment
    public Context getContext() {
        // Returns null before the fragment is attached; afterwards it returns the Hilt wrapper,
        // not the host context.
        return this.contextWrapper;
    }

    @Override // androidx.fragment.app.Fragment
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getFragmentFactory(this, super.getDefaultViewModelProviderFactory());
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Context context) {
        super.onAttach(context);
        attachContext();
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public LayoutInflater onGetLayoutInflater(Bundle bundle) {
        return LayoutInflater.from(FragmentComponentManager.createContextWrapper(super.onGetLayoutInflater(bundle), this));
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ContextWrapper contextWrapper = this.contextWrapper;
        // Re-attaching is accepted only for the activity the existing wrapper already resolves to;
        // any other activity raises IllegalStateException.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        attachContext();
    }
}
