package media.icelink;

/**
 * An entry of a candidate set; the set takes entries without reading them.
 */
class StreamEntry
{
}
