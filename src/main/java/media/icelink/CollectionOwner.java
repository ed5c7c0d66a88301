package media.icelink;

/**
 * The owner of a buffer collection (the frame it belongs to).
 */
public interface CollectionOwner {
}
