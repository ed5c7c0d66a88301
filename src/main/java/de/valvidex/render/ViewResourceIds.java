/*
 * Holds three int id constants: the header id is one above the container id, and the footer id is
 * not adjacent.
 */
package de.valvidex.render;

// Resource ids
public final class ViewResourceIds {

	public final static int viewContainer = 0x7f070052;
	public final static int viewHeader = 0x7f070053;
	public final static int viewFooter = 0x7f0700c8;
	
}
