package ellevex.android.app;

public abstract class FragmentComponentBase implements dagger.hilt.android.components.b, dagger.hilt.android.internal.managers.a.a_2, dagger.hilt.android.internal.managers.b.d, dagger.hilt.internal.a {
}
