/*
 * Names the one dimension resource used as padding for spinner rows.
 */
package de.valvidex.render;

/**
 * The SDK's dimensions.
 */
public final class DimenRes {

    public static final int spinner_item_padding = R.dimen.idnow_spinner_item_padding;

    private DimenRes() {
    }
}
