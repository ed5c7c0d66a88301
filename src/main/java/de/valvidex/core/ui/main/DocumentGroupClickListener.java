/*
 * Group-click handler for the UploadFragment document list. While the panel is disabled, every
 * group click is consumed and nothing happens. When it is enabled and the clicked group's key maps
 * to exactly one DocumentType, that type is selected directly through the panel's listener and the
 * click is consumed. Any other group returns false, so ExpandableListView expands or collapses it
 * as usual.
 */
package de.valvidex.core.ui.main;

import android.view.View;
import android.widget.ExpandableListView;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.data.easyrs.UiHelper;

public class DocumentGroupClickListener implements ExpandableListView.OnGroupClickListener {

    public final UploadFragment parentPanel;

    public DocumentGroupClickListener(UploadFragment parentPanel) {
        this.parentPanel = parentPanel;
    }

    @Override
    public boolean onGroupClick(android.widget.ExpandableListView parent, View v, int groupPosition, long id) {
        boolean consumed = false;
        if (!parentPanel.enabled) {
            consumed = true;
        } else if (!UiHelper.isNull(parentPanel.groupedDocuments) && !parentPanel.groupedDocuments.isEmpty()
                && !UiHelper.isEmptyCollection(parentPanel.groupKeys)
                && (parentPanel.groupedDocuments.get(parentPanel.groupKeys.get(groupPosition)).size() == 1)) {
            // groupPosition indexes groupKeys, and that key looks up the group's list; for a
            // one-entry group, entry 0 is passed on with the position, and the listener must be a
            // DocumentSelectionHandler.
            UploadFragment.ItemActionListener listener = parentPanel.listener;

            DocumentType source = parentPanel.groupedDocuments.get(parentPanel.groupKeys.get(groupPosition)).get(0);
            ((DocumentSelectionHandler) listener).selectDocumentType(groupPosition, source);

            consumed = true;
        }

        return consumed;
    }
}
