/*
 * Holds the options of a space-separated ICE options attribute. parse turns each token into an
 * IceOption, buildValue rejoins their text with single spaces, and hasTrickle and setTrickle find
 * and change entries by option type rather than by text. For example, parsing trickle foo yields a
 * TrickleOption and an UnknownOption holding foo, which build back to trickle foo.
 */
package fm.icelink.sdp.ice;

import media.icelink.Collections2;
import media.icelink.Lists;
import media.icelink.Strings;
import fm.icelink.sdp.AttributeScope;
import fm.icelink.sdp.AttributeType;
import fm.icelink.sdp.SdpAttribute;

import java.util.ArrayList;

public class IceOptionsAttribute extends SdpAttribute {
	private ArrayList<IceOption> options;
	
	private IceOptionsAttribute() {
		this.options = new ArrayList<IceOption>();
		this.setAttributeType(AttributeType.IceOptionsAttribute);
		this.setAttributeScope(AttributeScope.Normal);
	}
	
	public static IceOptionsAttribute parse(String value) {
		String[] optionsStrings = Strings.split(value, new char[] { ' ' });
		ArrayList<IceOption> iceOptions = new ArrayList<IceOption>();
		for (String option : optionsStrings) {
			IceOption parsedOption = IceOption.parse(option);
			if (parsedOption != null) {
				iceOptions.add(parsedOption);
			}
		}
		IceOptionsAttribute attribute = new IceOptionsAttribute();
		attribute.setOptions(iceOptions);
		return attribute;
	}
	
	@Override
	protected String buildValue() {
		String str = "";
		// A null list, which setOptions can store, builds an empty value instead of failing.
		if (this.getOptions() == null) {
			return str;
		}
		String[] lines = new String[Lists.size(this.getOptions())];
		for (int i = 0; i < Lists.size(this.getOptions()); i ++) {
			Lists.identity(this.getOptions());
			lines[i] = this.getOptions().get(i).toString();
		}
		return Strings.join(" ", lines);
	}
	
	public ArrayList<IceOption> getOptions() {
		return this.options;
	}
	
	public boolean hasTrickle() {
		for (IceOption option : this.getOptions()) {
			if (Collections2.areEqual(option.getType(), IceOptionType.Trickle)) {
				return true;
			}
		}
		return false;
	}
	
	public void setOptions(ArrayList<IceOption> options) {
		this.options = options;
	}
	
	/**
	 * Enabling adds a TrickleOption only when none exists, so repeated calls never duplicate it;
	 * disabling removes only the last Trickle entry found, so a list that parsed two of them keeps
	 * one.
	 */
	public void setTrickle(boolean trickle) {
		if (trickle) {
			for (IceOption option : this.getOptions()) {
				if (Collections2.areEqual(option.getType(), IceOptionType.Trickle)) {
					return;
				}
			}
			this.getOptions().add(new TrickleOption());
		} else {
			IceOption foundOption = null;
			for (IceOption option : this.getOptions()) {
				if (Collections2.areEqual(option.getType(), IceOptionType.Trickle)) {
					foundOption = option;
				}
			}
			
			this.getOptions().remove(foundOption);
		}
	}
	
	public IceOptionsAttribute(ArrayList<IceOption> options) {
		this();
		
		// A null argument becomes an empty list so hasTrickle and setTrickle can iterate it.
		if (options == null) {
			options = new ArrayList<IceOption>();
		}
		
		this.setOptions(options);
	}
}
