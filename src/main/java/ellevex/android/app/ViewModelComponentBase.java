package ellevex.android.app;

import ellevex.android.views.ViewInjector;

public abstract class ViewModelComponentBase implements dagger.hilt.android.components.e, dagger.hilt.internal.a, ViewInjector {
}
