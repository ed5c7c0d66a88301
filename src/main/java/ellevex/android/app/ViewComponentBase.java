/*
 * Abstract Hilt fragment component type. Besides the Hilt fragment view-model and
 * view-with-fragment builder entry points, it implements the app's fragment, bottom-sheet and
 * fragment injector interfaces, so one component type serves all of them.
 */
package ellevex.android.app;

import dagger.hilt.android.internal.managers.ViewComponentManager;

import ellevex.android.fingerprint.BottomSheetComponent;
import ellevex.android.fingerprint.FragmentComponent;
import ellevex.android.views.HiltFragmentInjector;
import ellevex.android.views.SimpleFragmentInjector;

public abstract class ViewComponentBase implements dagger.hilt.android.components.FragmentComponent, dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, dagger.hilt.internal.GeneratedComponent, FragmentComponent, BottomSheetComponent, SimpleFragmentInjector, HiltFragmentInjector {
}
