package de.valvidex.core.dto;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.ai.websocket.SessionState;

/**
 * The document the user picked by hand, for the session it was offered in.
 */
public class DocumentSelection extends ServiceInput<DocumentSelection.Selection> {

    public static class Selection {
        public final String sessionKey;
        public final DocumentType documentType;

        public Selection(String sessionKey, DocumentType documentType) {
            this.sessionKey = sessionKey;
            this.documentType = documentType;
        }
    }

    public DocumentSelection(SessionState state, String sessionKey, DocumentType documentType) {
        super(state, new Selection(sessionKey, documentType));
    }
}
