package media.icelink;

/** <summary>An object with a string identifier.</summary> */
public interface Identifiable extends IdentifiableBase
{
	/** <summary>A string holding the identifier of the object.</summary> */
	String getId();
}
