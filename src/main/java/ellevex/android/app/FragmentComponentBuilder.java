package ellevex.android.app;

/**
 * The builder of the hand-written Fragment component: Hilt's builder, whose seed method returns this type.
 */
public interface FragmentComponentBuilder extends dagger.hilt.android.internal.builders.FragmentComponentBuilder {
    @Override
    FragmentComponentBuilder fragment(androidx.fragment.app.Fragment seed);
}
