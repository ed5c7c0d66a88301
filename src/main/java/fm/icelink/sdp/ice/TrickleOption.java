/*
 * Represents the trickle ICE option, whose text is always the trickle keyword.
 */
package fm.icelink.sdp.ice;

public class TrickleOption extends IceOption {
	public TrickleOption() {
		this.setType(IceOptionType.Trickle);
	}
	
	@Override
	public String toString() {
		return IceOption.getTrickleKeyword();
	}
}
