package media.icelink;

/**
 * Orders two frames: invoke(a, b) returns the Comparison of a to b.
 */
interface FrameComparator extends BinaryFunction<Object, Object, Object> {
}
