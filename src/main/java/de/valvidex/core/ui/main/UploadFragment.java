/*
 * Lists the documents that can be chosen in an expandable list of up to three groups (ID card,
 * driver's license, residence permit) and passes a tapped document to the listener. showDocuments
 * rebuilds a grouped map and an ordered key list, which the inner adapter reads directly, then
 * refreshes the list if its view exists. A tap on a document row logs it, turns the page off
 * through the enabled flag and passes the group position and document on. Only the next
 * showDocuments turns the page back on. Group taps go to a separate click listener that receives
 * this fragment.
 */
package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Page 1 of the document options: the documents of the chosen country, grouped by kind (ID card,
 * driver's license, residence permit). A group with one document is chosen by tapping the group;
 * otherwise it opens and a document in it is tapped. One choice per showing: the page then turns
 * itself off.
 */
public class UploadFragment extends Fragment {

    /** Whoever takes the documents picked on this page. */
    public interface ItemActionListener {
    }

    /** The pager's side: a picked document goes to its selectDocumentType. */
    public interface UploadListener extends ItemActionListener, DocumentSelectionHandler {
    }

    /**
     * Set through setListener. A child tap casts it to DocumentSelectionHandler, so it must be an
     * UploadListener by then.
     */
    public ItemActionListener listener;
    /**
     * Cleared by the first document tap and set again by showDocuments. While it is false, child
     * taps are consumed without effect.
     */
    public boolean enabled = true;
    /**
     * Maps each group name to its documents in insertion order, so groups show in the order
     * showDocuments adds them.
     */
    public LinkedHashMap<String, List<DocumentType>> groupedDocuments = new LinkedHashMap<>();
    /**
     * Holds the same keys as groupedDocuments in the same order, so a list position maps to a
     * group. Both are replaced together.
     */
    public List<String> groupKeys = new ArrayList<>();
    public ExpandableListView groupList;
    public DocumentGroupAdapter groupAdapter;

    public static UploadFragment newInstance() {
        return new UploadFragment();
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must itself be the ExpandableListView, because it is returned as this
        // fragment's view.
        groupList = (ExpandableListView) inflater.inflate(LayoutRes.uploadDocuments, container, false);
        // The adapter is created only here, so data given to showDocuments earlier is shown when
        // the list first binds.
        groupAdapter = new DocumentGroupAdapter(inflater);
        groupList.setAdapter(groupAdapter);
        groupList.setOnGroupClickListener(new DocumentGroupClickListener(this));
        groupList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (!enabled) {
                    return true;
                }
                // A single-document group has no child rows, so this path runs only for groups of
                // two or more documents.
                DocumentType type = groupedDocuments.get(groupKeys.get(groupPosition)).get(childPosition);
                Analytics2.logEvent("ID_Selection document clicked", type.name());
                // The page is disabled before handing on, so a second quick tap cannot select
                // another document during this showing.
                enabled = false;
                ((DocumentSelectionHandler) listener).selectDocumentType(groupPosition, type);
                return true;
            }
        });
        return groupList;
    }

    /**
     * Offers these documents, grouped by kind; groups without a document are left out.
     */
    public void showDocuments(List<DocumentType> documentTypes) {
        DocumentTypeFilter filter = new DocumentTypeFilter(documentTypes);
        LinkedHashMap<String, List<DocumentType>> groups = new LinkedHashMap<>();
        // The group names also serve as suffixes of the localized group titles; for example,
        // idcard gives idnow.platform.classification.idselection.idcard in getGroupView.
        filter.putIfNotEmpty(groups, filter.filterInto(new ArrayList<DocumentType>(), DocumentType.IDCARD, DocumentType.IDCARD_PAPER), "idcard");
        filter.putIfNotEmpty(groups, filter.filterInto(new ArrayList<DocumentType>(), DocumentType.DRIVERS_LICENSE_PAPER, DocumentType.DRIVERS_LICENSE_PAPER), "driverslicense");
        filter.putIfNotEmpty(groups, filter.filterInto(new ArrayList<DocumentType>(), DocumentType.RESIDENCE_PERMIT_PAPER, DocumentType.RESIDENCE_PERMIT_PAPER), "residencepermit");
        // The map and the key list are replaced together before the refresh, which keeps positions
        // and groups in step.
        groupedDocuments = groups;
        groupKeys = new ArrayList<>(groups.keySet());
        enabled = true;
        // This is null until onCreateView has run. In that case the stored data is picked up when
        // the adapter first binds.
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The groups and their documents, as two-level rows with the SDK's texts.
     */
    public class DocumentGroupAdapter extends BaseExpandableListAdapter {
        public final LayoutInflater inflater;

        public DocumentGroupAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getGroupCount() {
            return groupKeys.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            List<DocumentType> documents = groupedDocuments.get(groupKeys.get(groupPosition));
            // A single document is chosen from its group row, so it needs no row of its own.
            return documents.size() == 1 ? 0 : documents.size();
        }

        @Override
        public String getGroup(int groupPosition) {
            return groupKeys.get(groupPosition);
        }

        @Override
        public DocumentType getChild(int groupPosition, int childPosition) {
            return groupedDocuments.get(groupKeys.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids repeat across groups. Because hasStableIds returns false, the list does
            // not rely on them.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView row = row(convertView, parent);
            row.setText(LocalizedStrings.get("idnow.platform.classification.idselection." + getGroup(groupPosition)));
            return row;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TextView row = row(convertView, parent);
            // The leading spaces indent documents under their group. For example, IDCARD_PAPER
            // looks up idnow.platform.documenttype.idcard_paper, lowercased with Locale.ROOT so
            // the key does not change with the device language.
            row.setText("    " + LocalizedStrings.get("idnow.platform.documenttype."
                    + getChild(groupPosition, childPosition).name().toLowerCase(Locale.ROOT)));
            return row;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        TextView row(View convertView, ViewGroup parent) {
            // Group and child rows share the countryItem layout, so a recycled view is reused as
            // is and must be a TextView.
            return (TextView) (convertView != null ? convertView : inflater.inflate(LayoutRes.countryItem, parent, false));
        }
    }
}
