package fm.icelink.sdp;

import java.util.ArrayList;

/**
 * This class represents a bundle group of Media Description objects, and adds additional
 * bundle-specific data.
 */
public class BundleGroup {
	public BundleGroup(GroupSemantic groupSemantic) {
		configure(groupSemantic);
	}

	private boolean bundleOnly;

	private void setBundleOnly(boolean value) {
		bundleOnly = value;
	}

	private ArrayList<MediaDescription> mediaDescriptions = new ArrayList<MediaDescription>();
	private ArrayList<String> mids = new ArrayList<String>();

	/**
	 * Add a Media Description to the group. The first one added becomes the primary.
	 * @param mediaDescription The Media Description to add.
	 */
	public void addMediaDescription(MediaDescription mediaDescription) {
		mediaDescriptions.add(mediaDescription);

		if (getPrimary() == null)
			setPrimary(mediaDescription);

		MediaStreamIdAttribute msid = mediaDescription.getMediaStreamId();
		if (msid == null) {
			throw new RuntimeException(new Exception("SDP Media Stream Identifier Attribute missing for media description in bundle group."));
		}

		mids.add(msid.getIdentifier());
		if (mediaDescription.hasBundleOnly()) {
			setBundleOnly(true);
		}
	}

	/**
	 * Gets a boolean value that indicates whether any Media Description
	 * in this bundle group is "bundle-only".
	 */
	public boolean isBundleOnly() {
		return bundleOnly;
	}

	/**
	 * Gets the MIDs of the Media Descriptions in this bundle.
	 * @return The MIDs.
	 */
	public String[] getMids() {
		return mids.toArray(new String[0]);
	}

	/**
	 * Gets the primary (first) Media Description object of the bundle.
	 */
	private MediaDescription primary;

	public MediaDescription getPrimary() {
		return primary;
	}

	public void setPrimary(MediaDescription value) {
		primary = value;
	}

	private void configure(GroupSemantic groupSemantic) {}
}
