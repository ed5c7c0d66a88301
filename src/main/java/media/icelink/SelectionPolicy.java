package media.icelink;

/**
 * How ICE picks among candidate pairs of equal standing.
 */
public enum SelectionPolicy {
    Random
}
