package ellevex.android.app;

/**
 * The builder of the hand-written activity-retained component; it needs no seed.
 */
public interface ActivityRetainedComponentBuilder extends dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
}
