/*
 * Declares an abstract Hilt activity component type that also exposes the view-model factory entry
 * point, the fragment and view builder entry points, and the app's ActivityCallbacks contract.
 */
package ellevex.android.app;

import dagger.hilt.android.internal.managers.ViewComponentManager;

import ellevex.android.activities.ActivityCallbacks;

public abstract class ActivityComponentBase implements dagger.hilt.android.components.ActivityComponent, dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint, dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, dagger.hilt.internal.GeneratedComponent, ActivityCallbacks {
}
