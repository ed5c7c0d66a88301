package ellevex.android.app;

/**
 * The builder of the hand-written Service component: Hilt's builder, whose seed method returns this type.
 */
public interface ServiceComponentBuilder extends dagger.hilt.android.internal.builders.ServiceComponentBuilder {
    @Override
    ServiceComponentBuilder service(android.app.Service seed);
}
