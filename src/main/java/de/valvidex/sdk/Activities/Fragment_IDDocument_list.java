/*
 * Lists the document names from the documents string array as simple one-line rows. A click logs
 * the event and passes the clicked name to the hosting video ident screen through
 * onDocumentSelected.
 */
package de.valvidex.sdk.Activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import de.valvidex.sdk.R;
import de.valvidex.sdk.util.Util_CustomLogData;

/**
 * The documents the user can show the agent for the chosen country; a click hands the chosen one
 * to the video ident screen.
 */
public class Fragment_IDDocument_list extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, since the fragment manager
        // attaches the returned view itself.
        View view = inflater.inflate(R.layout.idnow_fragment_document_list, container, false);
        ListView documents = view.findViewById(R.id.list_documents);
        documents.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.idnow_documents)));
        documents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // The cast below assumes the fragment sits in the video ident screen; any other
                // host activity throws ClassCastException. The item is the String from the array
                // at the clicked position.
                Util_CustomLogData.recordEvent("Manual Document Classification screen - document clicked");
                ((Activities_VideoLiveStreamActivity_Super) requireActivity())
                        .onDocumentSelected((String) parent.getItemAtPosition(position));
            }
        });
        return view;
    }
}
