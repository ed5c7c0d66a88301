package media.icelink;

/**
 * A callback with an id, so that an equal-id instance removes the registered one.
 */
public interface IdentifiedCallback<T> extends Callback2<T>, IdentifiableBase {
}
