package ellevex.android.app;

import dagger.hilt.android.internal.managers.ViewComponentManager;

import ellevex.android.activities.ActivityCallbacks;

public abstract class ActivityComponentBase implements dagger.hilt.android.components.a, dagger.hilt.android.internal.lifecycle.a.a_2, dagger.hilt.android.internal.managers.g.a, ViewComponentManager.a, dagger.hilt.internal.a, ActivityCallbacks {
}
