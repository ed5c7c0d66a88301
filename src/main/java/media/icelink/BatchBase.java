package media.icelink;

/**
 * Base of the batches of frames.
 */
abstract class BatchBase
{
}
