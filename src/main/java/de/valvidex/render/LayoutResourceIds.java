/*
 * Holds a single int id constant, 0x7f030003, which callers read directly.
 */
package de.valvidex.render;

// Resource ids
public final class LayoutResourceIds {

	public final static int layoutMain  = 0x7f030003;
	
}
