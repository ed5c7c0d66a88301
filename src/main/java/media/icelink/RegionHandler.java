package media.icelink;

/**
 * Handles the regions of a region configuration.
 */
public interface RegionHandler
{
}
