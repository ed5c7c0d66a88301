/*
 * Lets the user confirm or correct the phone number used for receiving the signing code.
 * onCreateView binds the header, message, country spinner, prefix and number fields and the
 * confirm button. onActivityCreated then prefills them from the session's mobile number, picks the
 * matching spinner entry and installs a connection listener on the activity. Spinner picks update
 * the stored prefix and ISO code. The confirm button opens a dialog whose positive answer stores
 * prefix, number and country code in SessionFrameHolder's street, city and nationality fields,
 * then continues with the mobile number input state.
 */
package de.valvidex.core.ui.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.CountryCode;
import de.valvidex.core.data.easyrs.UiHelper;
import de.valvidex.core.dto.SessionFrameHolder;
import de.valvidex.core.network.ConnectionListener;
import de.valvidex.core.ui.BaseActivity;
import de.valvidex.core.ui.IDnowActivity;
import de.valvidex.core.ui.ThemeColors;
import de.valvidex.core.ui.component.IDnowPrimaryButton;
import de.valvidex.core.util.Analytics2;
import de.valvidex.core.util.IDnowCommonUtils;
import de.valvidex.core.util.LocalizedStrings;
import de.valvidex.render.LayoutRes;
import de.valvidex.render.RawRes;
import de.valvidex.render.ResourceIds;
import de.valvidex.render.StringRes;

import java.util.Arrays;

public class ConfirmNumberFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

   public TextView headerView;
   public TextView messageView;
   public AppCompatSpinner countrySpinner;
   public EditText phoneNumberInput;
   public EditText phoneNumberSuffixInput;
   public String selectedPrefix;
   public String selectedCountryCode;
   public IDnowPrimaryButton confirmButton;

   public static void replaceScreen(BaseActivity baseActivity) {
      UiHelper.hideFragment(baseActivity, ConfirmNumberFragment.class);
   }

   public static void replaceScreenWithoutArgs(BaseActivity baseActivity) {
      UiHelper.openFragment(baseActivity, ConfirmNumberFragment.class, null);
   }

   @Override
   public void onActivityCreated(Bundle bundle) {
      super.onActivityCreated(bundle);

      headerView.setText(LocalizedStrings.getString("idnow.platform.qes.contract.confirmNumber.header", "Confirm number"));
      messageView.setText(LocalizedStrings.getString("idnow.platform.qes.contract.confirmNumber.message", "To start the signing process, please enter or confirm your phone number for receiving the signing code."));

      // The number the start response gave is the candidate phone number.
      String possibleNumber = SessionFrameHolder.getInstance().mobileNumber;
      selectedPrefix = CountryCode.findCountryPrefix(possibleNumber);
      phoneNumberInput.setText(selectedPrefix);

      // adapterIndex stays 0 when the prefix is empty or no dial code matches; otherwise it is the
      // position of the first country whose dial code equals the prefix.
      int adapterIndex = 0;
      if (!TextUtils.isEmpty(selectedPrefix)) {
         CountryCode[] countryCodes = CountryCode.countries;
         // Sorting works on CountryCode.countries itself, so the shared array stays in comparator
         // order afterwards, and the index found below refers to that order.
         Arrays.sort(countryCodes, new CountryCode.DocumentTypeComparator());
         for (int i = 0; i < countryCodes.length; i++) {
            if (selectedPrefix.equals(countryCodes[i].dialCode)) {
               adapterIndex = i;
               break;
            }
         }
      }

      // A blank number selects the empty first entry and leaves the number field untouched.
      if (UiHelper.isBlank(possibleNumber)) {
         countrySpinner.setSelection(0);
      } else {
         // With the number "+491701234567" and prefix "+49", the suffix becomes "1701234567"; the
         // cut is made by length, so it takes the prefix to be the number's leading characters.
         String suffix = possibleNumber.substring(selectedPrefix.length());
         phoneNumberSuffixInput.setText(suffix);
         // the spinner's first entry is the empty choice, which stays when no prefix matched
         countrySpinner.setSelection(TextUtils.isEmpty(selectedPrefix) ? 0 : adapterIndex + 1);
      }

      // The lookup assumes OptionSpinnerAdapter.sortedEntries is in the same order as the array
      // sorted above; when nothing matched, index 0 supplies the ISO code of the first sorted
      // entry.
      selectedCountryCode = OptionSpinnerAdapter.sortedEntries[adapterIndex].isoCode;

      confirmButton.setText(LocalizedStrings.getString("idnow.platform.qes.contract.confirmNumber.confirmButton", "Confirm"));

      // Assigning networkHandler replaces the activity's previous listener; connection loss then
      // disables the confirm button and shows the network error, and restoring the connection
      // re-enables it.
      final Activity hostActivity = getActivity();
      ((IDnowActivity) hostActivity).networkHandler = new ConnectionListener() {
         @Override
         public void onConnectionLost() {
            confirmButton.setEnabled(false);
            ((IDnowActivity) hostActivity).showError(hostActivity.getResources().getString(StringRes.networkError));
         }

         @Override
         public void onConnectionRestored() {
            confirmButton.setEnabled(true);
         }
      };

      Analytics2.trackEvent("Confirm number screen shown");
      Analytics2.trackScreen("TS_Confirm name Screen");
   }

   @Override
   public void onClick(View view) {
      final IDnowActivity activity = (IDnowActivity) getActivity();
      if (view.getId() == ResourceIds.confirmButton) {
         // Without a prefix the dialog is never shown: the error asks for a country and the method
         // returns.
         if (UiHelper.isBlank(selectedPrefix)) {
            activity.showError(LocalizedStrings.getString("idnow.platform.qes.contract.confirmNumber.alert.chooseCountry.message", "Please pick your country first!"));
            return;
         }

         // The number is trimmed and captured at tap time; the prefix field's text is never read,
         // because the prefix comes from selectedPrefix.
         final String suffix = phoneNumberSuffixInput.getText().toString().trim();
         androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(activity);
         // The dialog title shows the full number as prefix, a space and the number, for example
         // "+49 1701234567".
         alertDialog.setTitle(selectedPrefix + " " + suffix);
         alertDialog.setMessage(LocalizedStrings.getString("idnow.platform.qes.contract.confirmNumber.alert.message", "Please confirm this phone number is correct."));
         alertDialog.setPositiveButton(LocalizedStrings.getString("idnow.platform.qes.contract.confirmNumber.alert.confirm", "Confirm"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
               Analytics2.trackEvent("Confirm number_Confirm Button");
               // All three values are stored in the shared holder before onContinueClicked hands
               // ESIGNING_INPUT_MOBILE_NUMBER to the activity.
               SessionFrameHolder.getInstance().street = selectedPrefix;
               SessionFrameHolder.getInstance().city = suffix;
               SessionFrameHolder.getInstance().nationality = selectedCountryCode;
               activity.onContinueClicked(SessionState.ESIGNING_INPUT_MOBILE_NUMBER);
            }
         });
         alertDialog.setNegativeButton(LocalizedStrings.getString("idnow.platform.qes.contract.confirmNumber.alert.cancel", "Cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               // Cancel only closes the dialog: nothing is stored and the confirm button stays
               // enabled.
               dialog.dismiss();
            }
         });
         alertDialog.create().show();
      } else if (view.getId() == ResourceIds.toolbarClose) {
         NavigationHelper.navigateBack(activity);
      }
   }

   @Override
   public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
      View view = layoutInflater.inflate(LayoutRes.confirmNumber, viewGroup, false);
      headerView = view.findViewById(ResourceIds.confirmNumberHeader);
      IDnowCommonUtils.setFont(getContext(), headerView, "regular");
      messageView = view.findViewById(ResourceIds.confirmNumberMessage);
      IDnowCommonUtils.setFont(getContext(), messageView, "regular");
      countrySpinner = view.findViewById(ResourceIds.countrySpinner);
      OptionSpinnerAdapter optionSpinnerAdapter = new OptionSpinnerAdapter(getContext());
      countrySpinner.setAdapter(optionSpinnerAdapter);
      countrySpinner.setOnItemSelectedListener(this);
      // The field named phoneNumberInput is bound to the prefix view, and phoneNumberSuffixInput
      // is bound to the number view.
      phoneNumberInput = view.findViewById(ResourceIds.phonePrefixInput);
      IDnowCommonUtils.setFont(getContext(), phoneNumberInput, "regular");
      phoneNumberSuffixInput = view.findViewById(ResourceIds.phoneNumberInput);
      IDnowCommonUtils.setFont(getContext(), phoneNumberSuffixInput, "regular");
      confirmButton = view.findViewById(ResourceIds.confirmButton);
      confirmButton.setOnClickListener(this);
      LottieAnimationView closeButton = view.findViewById(ResourceIds.toolbarClose);
      UiHelper.loadAnimation(closeButton, "animation_close.json", RawRes.closeAnimation);
      UiHelper.applyAnimationColor(closeButton, "disabledState", ThemeColors.colorOf(ThemeColors.ThemeColor.BUTTON_GREY));
      closeButton.setContentDescription(LocalizedStrings.getText("idnow.platform.label.close"));
      closeButton.setOnClickListener(this);
      return view;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Uses the same screen name as the trackScreen call in onActivityCreated.
      Analytics2.endScreen("TS_Confirm name Screen");
   }

   @Override
   public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Position 0 is the spinner's empty entry and changes nothing; any other position maps to
      // the item one place earlier, so position 3 reads item 2.
      if (position == 0) {
         return;
      }
      CountryCode countryCode = (CountryCode)parent.getItemAtPosition(position - 1);
      selectedCountryCode = countryCode.isoCode;
      selectedPrefix = countryCode.dialCode;
      // The prefix field shows the chosen dial code, and the number field is left as typed.
      phoneNumberInput.setText(selectedPrefix);

      Analytics2.trackEvent("Confirm number_Country Picker clicked");
   }

   /**
    * Leaves the previous prefix and ISO code in place.
    */
   @Override
   public void onNothingSelected(AdapterView<?> parent) {

   }

   @Override
   public void onResume() {
      super.onResume();
      // Only the offline case is handled; re-enabling comes from the connection listener.
      if (!IDnowCommonUtils.isNetworkConnected(getContext())) {
         confirmButton.setEnabled(false);
      }
   }
}
