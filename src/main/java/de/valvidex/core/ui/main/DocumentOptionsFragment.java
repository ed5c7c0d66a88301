package de.valvidex.core.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import de.valvidex.ai.websocket.DocumentOption;
import de.valvidex.ai.websocket.DocumentType;
import de.valvidex.core.IDnowOrchestrator;
import de.valvidex.core.store.ResultStore;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Manual choice of the document when the server could not classify it: page 0 lists the issuing
 * countries the server offers (searchable), page 1 the documents of the chosen country. The choice
 * goes to the server through DocumentPagerAdapter.selectDocumentType.
 */
public class DocumentOptionsFragment extends Fragment implements DocumentPagerAdapter.DocumentSelectionListener {

    public static final String TAG = DocumentOptionsFragment.class.getSimpleName();

    /**
     * Holds the server's options while the screen shows; the arguments carry only the key.
     */
    public static ResultStore optionStore = new ResultStore();

    public String sessionKey;
    public Map<String, DocumentOption> documentOptions;
    public DocumentPagerAdapter manualPage;
    public ViewPager viewPager;
    public View countryList;
    public EditText searchField;
    public ImageView flagImage;
    public IDnowPrimaryButton nextButton;
    public TextView titleView;
    public String selectedCountry = "";
    public String nextLabel;

    /**
     * Leaves the document options once a document is chosen: the capture screen under them shows
     * again.
     */
    public static void openOptions(IDnowActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(TAG);
        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long key = getArguments() != null ? getArguments().getLong("document_option_data") : 0L;
        documentOptions = (Map<String, DocumentOption>) optionStore.entries.get(key);
        sessionKey = IDnowOrchestrator.getInstance().sessionKey;
        nextLabel = LocalizedStrings.get("idnow.platform.classification.idselection.continue");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.documentOptions, container, false);
        titleView = root.findViewById(R.id.documentOptionsTitle);
        flagImage = root.findViewById(R.id.documentOptionsFlag);
        searchField = root.findViewById(R.id.documentOptionsSearch);
        countryList = root.findViewById(R.id.documentOptionsCountry);
        viewPager = root.findViewById(R.id.documentOptionsPager);
        nextButton = root.findViewById(R.id.documentOptionsNext);

        manualPage = new DocumentPagerAdapter(getChildFragmentManager(), documentOptions);
        manualPage.parentScreen = this;
        manualPage.sessionKey = sessionKey;
        viewPager.setAdapter(manualPage);

        IssuingCountryPageListener pageListener = new IssuingCountryPageListener(this);
        viewPager.addOnPageChangeListener(pageListener);
        pageListener.onPageSelected(0);

        searchField.addTextChangedListener(new SearchTextWatcher(this));
        nextButton.setOnClickListener(new IdSelectionContinueListener(this));
        root.findViewById(R.id.documentOptionsClose).setOnClickListener(new CloseClickListener(this));
        Analytics2.logEvent("ID_Selection screen shown");
        return root;
    }

    /**
     * The user picked an issuing country on page 0: page 1 offers its documents. A country with a
     * single document chooses it at once.
     */
    public void selectCountry(String country) {
        selectedCountry = country;
        List<DocumentType> types = documentTypesOf(country);
        manualPage.documentTypes = types;
        manualPage.uploadFragment.showDocuments(types);
        if (types.size() == 1) {
            manualPage.selectDocumentType(0, types.get(0));
        }
    }

    /**
     * The documents the server offers for a country; without a list, every type.
     */
    public List<DocumentType> documentTypesOf(String country) {
        DocumentOption option = documentOptions != null ? documentOptions.get(country) : null;
        if (option == null || option.documentTypes == null || option.documentTypes.isEmpty()) {
            return new ArrayList<>(Arrays.asList(DocumentType.values()));
        }
        return new ArrayList<>(option.documentTypes);
    }

    /**
     * A country's name in the user's language when the key is a country code, else the key.
     */
    public static String countryName(String key) {
        if (key != null && key.length() == 2) {
            String name = new java.util.Locale("", key).getDisplayCountry();
            if (!name.isEmpty() && !name.equalsIgnoreCase(key)) {
                return name;
            }
        }
        return key;
    }

    @Override
    public void onDestroy() {
        if (getArguments() != null && isRemoving()) {
            optionStore.entries.remove(getArguments().getLong("document_option_data"));
        }
        super.onDestroy();
    }
}
