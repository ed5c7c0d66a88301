/*
 * Abstract Hilt component type for views that host fragments.
 */
package ellevex.android.app;

public abstract class ComponentBase implements dagger.hilt.android.components.ViewWithFragmentComponent, dagger.hilt.internal.GeneratedComponent {
}
