package de.valvidex.core.data;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import de.valvidex.render.DrawableResourceIds;

/**
 * A country of the phone number picker: ISO code, dialling prefix ("+49"), name in the device's
 * language and flag. The countries are those the phone number library knows.
 */
public class CountryCode {

    /**
     * Every country, shared by the picker's adapter and the screen that pre-selects from it.
     */
    public static final CountryCode[] countries = load();

    public final String isoCode;
    public final String dialCode;
    public final String label;
    public final int iconResId;

    public CountryCode(String isoCode, String dialCode, String label, int iconResId) {
        this.isoCode = isoCode;
        this.dialCode = dialCode;
        this.label = label;
        this.iconResId = iconResId;
    }

    public static CountryCode[] load() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<CountryCode> list = new ArrayList<>();
        for (String region : util.getSupportedRegions()) {
            list.add(new CountryCode(region, "+" + util.getCountryCodeForRegion(region),
                    new Locale("", region).getDisplayCountry(), DrawableResourceIds.countryFlag));
        }
        return list.toArray(new CountryCode[0]);
    }

    /**
     * The longest dialling prefix the number starts with ("+4930..." gives "+49"), or "" when none
     * does.
     */
    public static String findCountryPrefix(String number) {
        String found = "";
        if (number != null) {
            for (CountryCode country : countries) {
                if (number.startsWith(country.dialCode) && country.dialCode.length() > found.length()) {
                    found = country.dialCode;
                }
            }
        }
        return found;
    }

    /**
     * Orders countries by their shown name.
     */
    public static class DocumentTypeComparator implements Comparator<CountryCode> {
        @Override
        public int compare(CountryCode a, CountryCode b) {
            return a.label.compareToIgnoreCase(b.label);
        }
    }
}
