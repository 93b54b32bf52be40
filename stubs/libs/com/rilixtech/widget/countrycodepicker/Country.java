// Stand-in for CountryCodePicker's Country (com.rilixtech.widget.countrycodepicker), which no
// reachable registry serves: a region's ISO code, dial code and English name.
package com.rilixtech.widget.countrycodepicker;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class Country {

    private final String iso;
    private final String phoneCode;
    private final String name;

    public Country(String iso, String phoneCode, String name) {
        this.iso = iso;
        this.phoneCode = phoneCode;
        this.name = name;
    }

    /** The country for an ISO 3166 region code, or null when libphonenumber has no dial code for it. */
    static Country forIso(String iso) {
        String code = iso.toUpperCase(Locale.ENGLISH);
        int dial = PhoneNumberUtil.getInstance().getCountryCodeForRegion(code);
        if (dial == 0) return null;
        return new Country(code, String.valueOf(dial), new Locale("", code).getDisplayCountry(Locale.ENGLISH));
    }

    public String getIso() {
        return iso;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getName() {
        return name;
    }
}
