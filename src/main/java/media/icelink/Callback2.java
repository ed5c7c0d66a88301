package media.icelink;

/**
 * A callback that takes one argument: the {@link Handler2} under the name that some callers use.
 */
public interface Callback2<T> extends Handler2<T> {
}
