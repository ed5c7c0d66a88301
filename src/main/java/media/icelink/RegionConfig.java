/*
 * Holds overall bounds and a list of region bounds. Setters replace null with a zero-sized Bounds
 * or an empty array, and the fields start out the same way, so the getters never return null.
 */
package media.icelink;

public class RegionConfig {

	public Bounds getBounds() {
		return bounds;
	}

	public Bounds[] getRegions() {
		return regions;
	}

	public void setBounds(Bounds bounds) {
		if (bounds == null) {
			this.bounds = new Bounds(0, 0, 0, 0);
		} else {
			this.bounds = bounds;
		}
	}

	public void setRegions(Bounds[] regions) {
		if (regions == null) {
			this.regions = new Bounds[0];
		} else {
			this.regions = regions;
		}
	}

	public void setPriority(int priority) {
	}

	public void setHandler(RegionHandler handler) {
	}

	public void setMaxCount(int maxCount) {
	}

	private Bounds bounds = new Bounds(0, 0, 0, 0);

	private Bounds[] regions = new Bounds[0];

}
