package de.valvidex.core.ui.main;

import de.valvidex.ai.websocket.DocumentType;

/**
 * Takes the document the user picked by hand on the document options screen.
 */
public interface DocumentSelectionHandler {
    void selectDocumentType(int position, DocumentType documentType);
}
