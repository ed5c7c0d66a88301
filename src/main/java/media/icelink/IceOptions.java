package media.icelink;

/**
 * The ICE option set that a connection keeps and hands to its gatherers. No file reads a
 * member of it, so it is written without members.
 */
public class IceOptions {
}
