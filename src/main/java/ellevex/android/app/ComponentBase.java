package ellevex.android.app;

public abstract class ComponentBase implements dagger.hilt.android.components.g, dagger.hilt.internal.a {
}
