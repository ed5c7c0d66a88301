package media.icelink;

/**
 * An abstract base class.
 */
public abstract class AbstractBase {
	
	/**
	 * Only subclasses can call this constructor.
	 */
	protected AbstractBase() {}
	
}
