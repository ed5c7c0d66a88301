/*
 * Abstract Hilt view-model component type that also exposes the Hilt view-model factory entry
 * point.
 */
package ellevex.android.app;

public abstract class LifecycleComponentBase implements dagger.hilt.android.components.ViewModelComponent, dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint, dagger.hilt.internal.GeneratedComponent {
}
