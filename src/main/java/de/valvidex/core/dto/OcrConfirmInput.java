package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;

/**
 * The user's answer to the OCR result: whether the read data is right.
 */
public class OcrConfirmInput extends ServiceInput<OcrConfirmInput.OcrConfirmOptions> {

    public static class OcrConfirmOptions {
        public final boolean confirmed;

        public OcrConfirmOptions(boolean confirmed) {
            this.confirmed = confirmed;
        }
    }

    public OcrConfirmInput(SessionState state, boolean confirmed) {
        super(state, new OcrConfirmOptions(confirmed));
    }
}
