package ellevex.android.app;

public abstract class LifecycleComponentBase implements dagger.hilt.android.components.f, dagger.hilt.android.internal.lifecycle.c.b, dagger.hilt.internal.a {
}
