/*
 * Identified two-argument callback, registered and replaced by its id.
 */
package media.icelink;

public interface IdentifiedBiCallback<TFirst, TSecond> extends BiAction<TFirst, TSecond>, IdentifiableBase
{
}
