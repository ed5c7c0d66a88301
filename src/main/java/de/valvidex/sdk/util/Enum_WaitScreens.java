package de.valvidex.sdk.util;

import de.valvidex.sdk.R;

/**
 * The pages shown while the user waits for the agent, in their order: each with its title and text.
 */
public enum Enum_WaitScreens {
    DOCUMENT(R.string.idnow_wait_document_title, R.string.idnow_wait_document_text),
    LIGHT(R.string.idnow_wait_light_title, R.string.idnow_wait_light_text),
    QUIET(R.string.idnow_wait_quiet_title, R.string.idnow_wait_quiet_text);

    public final int title;
    public final int text;

    Enum_WaitScreens(int title, int text) {
        this.title = title;
        this.text = text;
    }
}
