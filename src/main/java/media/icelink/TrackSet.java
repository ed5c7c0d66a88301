/*
 * Adds no members beyond those inherited from Destroyable.
 */
package media.icelink;

public interface TrackSet extends Destroyable
{



}
