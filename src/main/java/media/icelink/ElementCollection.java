/*
 * Typed collection of VideoFormat items that gives the base class a typed array conversion and an
 * empty-instance factory.
 */
package media.icelink;

import java.util.ArrayList;

public class ElementCollection extends CollectionBase<VideoFormat,ElementCollection> {



	@Override
	protected VideoFormat[] toArray(ArrayList<VideoFormat> formats) {
		return (VideoFormat[])formats.toArray(new VideoFormat[0]);
	}
	
	@Override
	protected ElementCollection createEmpty() {
		return new ElementCollection();
	}
}
