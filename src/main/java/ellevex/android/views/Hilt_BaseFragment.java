/*
 * A base DialogFragment that swaps in a Hilt context and injects its fields when it is first
 * attached. Both onAttach overloads call attachContext, which wraps the host context once and then
 * calls inject. getContext returns that wrapper, so it is null until attachment. The layout
 * inflater and the default ViewModel factory are also routed through Hilt. The fragment's
 * component comes from a FragmentComponentManager that getComponentManager creates once under
 * double-checked locking.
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

public abstract class Hilt_BaseFragment extends DialogFragment implements GeneratedComponentManager<Object> {
    private ContextWrapper contextWrapper;
    private final Object componentLock;
    private volatile FragmentComponentManager componentManager;
    private boolean injected;

    Hilt_BaseFragment() {
        this.componentLock = new Object();
        this.injected = false;
    }

    private void attachContext() {
        if (this.contextWrapper == null) {
            // super.getContext is the host's own context. The wrapper is built only when none
            // exists yet, so inject runs on the first attach alone.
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
            // The explicit cast to ChoiceDialogFragment throws ClassCastException for any other
            // subclass of this base.
            this.injected = true;
            ((SimpleFragmentInjector) generatedComponent()).inject((ChoiceDialogFragment) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override // androidx.fragment.app.Fragment
    public Context getContext() {
        // Returns null before the first onAttach, and after it the Hilt wrapper rather than the
        // host context.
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
        // A repeated attach passes only if the wrapper already points at this same activity; a
        // different activity fails with IllegalStateException.
        Preconditions.checkState(contextWrapper == null || FragmentComponentManager.findActivity(contextWrapper) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        attachContext();
    }
}
