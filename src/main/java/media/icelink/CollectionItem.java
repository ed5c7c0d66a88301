package media.icelink;

/**
 * The base of the items that a TypedCollection holds; no file reads a member of it.
 */
public abstract class CollectionItem
{
}
