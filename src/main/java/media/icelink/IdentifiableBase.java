package media.icelink;

/**
 * An object with a string identifier, by which a registered instance is found again.
 */
public interface IdentifiableBase {
    String getId();
}
