/*
 * Abstract Hilt view component type that also implements the app's ViewInjector contract.
 */
package ellevex.android.app;

import ellevex.android.views.ViewInjector;

public abstract class ViewModelComponentBase implements dagger.hilt.android.components.ViewComponent, dagger.hilt.internal.GeneratedComponent, ViewInjector {
}
