package de.valvidex.render;

/**
 * The identity SDK's texts, by the names its screens use.
 */
public final class StringRes {

    public static final int error_ident_start = R.string.idnow_error_ident_start;
    public static final int connectionLostMessage = R.string.idnow_connection_lost;
    public static final int networkError = R.string.idnow_network_error;
    public static final int networkLost = R.string.idnow_network_lost;
    public static final int dialogButton = R.string.idnow_dialog_button;

    private StringRes() {
    }
}
