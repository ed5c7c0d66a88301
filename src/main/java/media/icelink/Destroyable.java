package media.icelink;

/**
 * An object that releases what it holds when destroyed.
 */
public interface Destroyable {

    /**
     * Destroys this object.
     *
     * @return Whether this call destroyed it (false if it already was).
     */
    boolean destroy();
}
