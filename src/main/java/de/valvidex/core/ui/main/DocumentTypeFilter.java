/*
 * Picks document types out of a fixed list and groups them under keys in an ordered map, leaving
 * out any group that has no entries.
 */
package de.valvidex.core.ui.main;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.data.easyrs.UiHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DocumentTypeFilter {

    public List<DocumentType> documentTypes = new ArrayList<>();

    public DocumentTypeFilter(List<DocumentType> documentTypes) {
        this.documentTypes = documentTypes;
    }

    /**
     * LinkedHashMap keeps insertion order, so categories appear in the order callers add them; an
     * empty collection leaves the map unchanged.
     */
    public final void putIfNotEmpty(LinkedHashMap<String, List<DocumentType>> categories, List<DocumentType> collection, String key) {
        if (!UiHelper.isEmptyCollection(collection)) {
            categories.put(key, collection);
        }
    }

    /**
     * Appends to toCollection each entry equal to first or second, in the order of documentTypes,
     * and returns that same list; repeated entries are appended again.
     */
    public final List<DocumentType> filterInto(List<DocumentType> toCollection, DocumentType first, DocumentType second) {
        for (DocumentType documentType : documentTypes) {
            if (documentType.equals(first) || documentType.equals(second)) {
                toCollection.add(documentType);
            }
        }
        return toCollection;
    }
}
