package media.icelink;

/**
 * A frame held in a batch.
 */
class BatchedFrame
{
}
