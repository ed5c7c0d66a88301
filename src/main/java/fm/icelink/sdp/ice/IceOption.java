/*
 * Base for entries of the ICE options attribute: parse maps the trickle keyword to a TrickleOption
 * and keeps any other token as an UnknownOption, and each subclass sets its type and supplies
 * toString.
 */
package fm.icelink.sdp.ice;

import media.icelink.Collections2;

public abstract class IceOption {
	private IceOptionType type;
	
	protected IceOption() {
	}
	
	public static IceOption parse(String value) {
		if (Collections2.areEqual(value, IceOption.getTrickleKeyword())) {
			return new TrickleOption();
		} else {
			return new UnknownOption(value);
		}
	}

	@Override
	public abstract String toString();

	public IceOptionType getType() {
		return this.type;
	}

	protected void setType(IceOptionType type) {
		this.type = type;
	}

	public static String getTrickleKeyword() {
		return "trickle";
	}
}
