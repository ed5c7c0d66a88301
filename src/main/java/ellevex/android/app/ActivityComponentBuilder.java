package ellevex.android.app;

/**
 * The builder of the hand-written Activity component: Hilt's builder, whose seed method returns this type.
 */
public interface ActivityComponentBuilder extends dagger.hilt.android.internal.builders.ActivityComponentBuilder {
    @Override
    ActivityComponentBuilder activity(android.app.Activity seed);
}
