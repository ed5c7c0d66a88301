/*
 * Backs a two-page pager for document selection. Page 0 is a manual classification fragment built
 * from the document options, and page 1 is an upload fragment; both are created once in the
 * constructor with this adapter as their listener. selectDocumentType records the chosen type on
 * the activity and updates the card overlay of whichever capture screen is showing. It then sends
 * the choice, with the activity's next state and the session key, to the orchestrator.
 */
package de.valvidex.core.ui.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.dto.DocumentSelection;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.views.OverlayController;
import de.valvidex.core.util.UiSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DocumentPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter implements UploadFragment.UploadListener, ManualClassificationFragment.ClassificationListener {

   public List<DocumentType> documentTypes = new ArrayList<>();
   public String sessionKey;
   public DocumentSelectionListener parentScreen;
   public Map<String, DocumentOption> documentOptions;

   public ManualClassificationFragment classificationFragment;
   public UploadFragment uploadFragment;

   public interface DocumentSelectionListener {

   }

   public DocumentPagerAdapter(FragmentManager fm, Map<String, DocumentOption> documentOptions) {
      super(fm);
      this.documentOptions = documentOptions;
      classificationFragment = ManualClassificationFragment.newInstance(documentOptions);
      uploadFragment = UploadFragment.newInstance();
      classificationFragment.setListener(this);
      uploadFragment.setListener(this);
   }

   @Override
   public Fragment getItem(int position) {
      // The same two instances are returned on every call; any position other than 0 yields the
      // upload fragment, and getCount of 2 limits the pager to positions 0 and 1.
      if (position == 0) {
         return classificationFragment;
      } else {
         return uploadFragment;
      }
   }

   @Override
   public int getCount() {
      return 2;
   }

   public void selectDocumentType(int pos, DocumentType documentType) {
      // parentScreen must be set and be a DocumentOptionsFragment before this runs, because the
      // activity and the session key are read from it.
      DocumentOptionsFragment optionsFragment = (DocumentOptionsFragment)parentScreen;
      IDnowActivity activity = (IDnowActivity) optionsFragment.getActivity();
      String message = "Manual Classification: " + optionsFragment.sessionKey + "Type: " + documentType;

      DocumentOptionsFragment.openOptions(activity);

      activity.selectedDocumentType = documentType;
      OverlayController overlayController = activity.overlayController;
      // flag12 picks which screen gets the overlay update, and a screen that is missing or not
      // visible is left alone.
      if (UiSettings.getInstance().flag12) {
         DocumentCaptureFragment frontFragment = DocumentCaptureFragment.findFragment(overlayController.activity);
         if (frontFragment != null && frontFragment.isVisible()) {
            frontFragment.adjustOverlay(documentType);
            frontFragment.updateCardBorder();
         }
      } else {
         ScanInstructionFragment instructionFragment = ScanInstructionFragment.find(overlayController.activity);
         if (instructionFragment != null && instructionFragment.isVisible()) {
            instructionFragment.adjustCardOverlay(documentType);
            instructionFragment.drawCardCorners();
         }
      }

      // The selection is sent after the overlay update and carries the activity's nextState, the
      // options fragment's session key and the chosen type.
      DocumentSelection selectedDocument = new DocumentSelection(activity.nextState, optionsFragment.sessionKey, documentType);
      IDnowOrchestrator.getInstance().send(selectedDocument);
   }
}
