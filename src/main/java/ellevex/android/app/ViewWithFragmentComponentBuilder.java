package ellevex.android.app;

/**
 * The builder of the hand-written ViewWithFragment component: Hilt's builder, whose seed method returns this type.
 */
public interface ViewWithFragmentComponentBuilder extends dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder {
    @Override
    ViewWithFragmentComponentBuilder view(android.view.View seed);
}
