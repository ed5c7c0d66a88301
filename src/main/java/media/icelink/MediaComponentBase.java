package media.icelink;

/**
 * An abstract base media component which has an enabled state.
 */
public abstract class MediaComponentBase extends BaseElement implements Toggleable
{
	/**
	 * Instantiates an object that represents an abstract base media component which has an enabled state.
	 */
	protected MediaComponentBase()
	{
	}

	/**
	 * Also the default label of the buffers that a component takes without one.
	 */
	private String id = CommonUtils.generateUuid();

	/**
	 * Unique ID of the component.
	 */
	public String getId()
	{
		return id;
	}

}
