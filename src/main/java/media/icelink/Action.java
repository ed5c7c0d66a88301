package media.icelink;

/**
 * Represents a callback with no arguments.
 */
public interface Action
{

	/**
	 * Invokes an action.
	 */
	public void invoke();

}
