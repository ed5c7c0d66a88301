package ellevex.android.app;

/**
 * The builder of the hand-written View component: Hilt's builder, whose seed method returns this type.
 */
public interface ViewComponentBuilder extends dagger.hilt.android.internal.builders.ViewComponentBuilder {
    @Override
    ViewComponentBuilder view(android.view.View seed);
}
