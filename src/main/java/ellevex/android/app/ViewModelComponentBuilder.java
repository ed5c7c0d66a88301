package ellevex.android.app;

/**
 * The builder of the hand-written ViewModel component: Hilt's builder, whose seed method returns this type.
 */
public interface ViewModelComponentBuilder extends dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
    @Override
    ViewModelComponentBuilder savedStateHandle(androidx.lifecycle.SavedStateHandle seed);
}
