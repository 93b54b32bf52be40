// Stand-in for the CountryCodePicker view (com.rilixtech.widget.countrycodepicker), which no
// reachable registry serves: a TextView showing the chosen country's ISO and dial code (from
// libphonenumber); a tap opens a list of all regions and a pick is handed to the listener.
// The registered phone-number view is only kept: no number formatting is done on it.
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the selected country as its ISO code and dial code, for example "KE +254". Unlike the
 * library, which shows a flag and opens its own searchable dialog, this stub lists every
 * libphonenumber region in a plain dialog sorted by English name. It never formats the registered
 * number view, and a null or unknown name code leaves the current default as it was.
 */
public class CountryCodePicker extends AppCompatTextView {

    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }

    private Country defaultCountry;
    private Country selectedCountry;
    private TextView phoneNumberView;
    private OnCountryChangeListener listener;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
    }

    public void registerPhoneNumberTextView(TextView textView) {
        phoneNumberView = textView;
    }

    public void setDefaultCountryUsingNameCode(String nameCode) {
        Country country = nameCode == null ? null : Country.forIso(nameCode);
        if (country == null) return;
        defaultCountry = country;
        select(country);
    }

    public String getDefaultCountryName() {
        return defaultCountry == null ? "" : defaultCountry.getName();
    }

    public String getDefaultCountryNameCode() {
        return defaultCountry == null ? "" : defaultCountry.getIso();
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        this.listener = listener;
    }

    private void select(Country country) {
        selectedCountry = country;
        setText(country.getIso() + " +" + country.getPhoneCode());
    }

    private void showPicker() {
        final List<Country> countries = new ArrayList<>();
        for (String region : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            Country c = Country.forIso(region);
            if (c != null) countries.add(c);
        }
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return a.getName().compareTo(b.getName());
            }
        });
        String[] labels = new String[countries.size()];
        for (int i = 0; i < labels.length; i++)
            labels[i] = countries.get(i).getName() + " (+" + countries.get(i).getPhoneCode() + ")";
        new AlertDialog.Builder(getContext()).setItems(labels, (dialog, which) -> {
            select(countries.get(which));
            if (listener != null) listener.onCountrySelected(selectedCountry);
        }).show();
    }
}
