/*
 * Holds three int id constants whose literals run one apart, from 0x7f02001b to 0x7f02001d.
 */
package de.valvidex.render;

// Resource ids
public final class IconResourceIds {

	public static final int iconPrimary  = 0x7f02001b;
	public static final int iconSecondary  = 0x7f02001c;
	public static final int iconTertiary  = 0x7f02001d;

}
