package media.icelink;

/** <summary>An action with a string identifier.</summary> */
public interface Identifiable extends IdentifiableBase, Action
{
	/** <summary>A string holding the identifier of the object.</summary> */
	String getId();
}
