package fm.icelink.sdp;

/**
 * How an attribute behaves when media descriptions are bundled: Transport and Identical attributes
 * are shared by the bundle and can be inherited.
 */
public enum AttributeScope {
	Normal,
	Transport,
	Identical,
	Caution
}
