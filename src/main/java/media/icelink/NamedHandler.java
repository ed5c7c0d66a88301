package media.icelink;

/**
 * A handler with an id, so that an equal-id instance removes the registered one.
 */
public interface NamedHandler<T> extends Handler2<T>, IdentifiableBase {
}
