package media.icelink;

/**
 * Represents a resource that is managed by the library.
 */
public interface ManagedResource extends Destroyable
{
	
}
