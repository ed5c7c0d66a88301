package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;

/**
 * The user's answer to the preview of a captured document side: whether it is kept.
 */
public class DocumentPreviewInput extends ServiceInput<DocumentPreviewInput.Options> {

    public static class Options {
        public final int side;
        public final boolean confirmed;

        public Options(int side, boolean confirmed) {
            this.side = side;
            this.confirmed = confirmed;
        }
    }

    public DocumentPreviewInput(SessionState state, int side, boolean confirmed) {
        super(state, new Options(side, confirmed));
    }
}
