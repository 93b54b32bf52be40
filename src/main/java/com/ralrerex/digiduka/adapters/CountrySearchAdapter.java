/*
 * Feeds countries, each a bitmap and a name, to a list widget and lets a text query narrow them.
 * The Filter from getFilter does the work in two steps. performFiltering builds a new match list
 * from allCountries, and publishResults assigns that list to countries and calls
 * notifyDataSetChanged. The list views then read the new list.
 */
package com.ralrerex.digiduka.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.utility.local_static.Country;

import java.util.ArrayList;

/**
 * Country list that can be narrowed by name. countries is what getCount, getItem and getView show.
 * allCountries keeps the full list, and every query searches that, not the previous result.
 */
public class CountrySearchAdapter extends BaseAdapter implements Filterable {
     ArrayList<Country> countries,allCountries;
     Context ctx;
     public CountrySearchAdapter(Context ctx, ArrayList<Country> countries){
         this.ctx = ctx;
         this.countries = countries;
         // Both fields point at the same list object until a filter result is published. An empty
         // query later restores that same object.
         this.allCountries = countries;
     }

    @Override
    public int getCount() {
         return countries.size();
    }

    @Override
    public Object getItem(int i) {
        return countries.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
         // The view argument is replaced by a newly inflated row, so recycled rows are never
         // reused.
         Country country = countries.get(i);
        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.single_country,null);
        ImageView image = view.findViewById(R.id.singleCountryImage);
        TextView name   = view.findViewById(R.id.singleCountryName);
        image.setImageBitmap(country.getImage());
        name.setText(country.getName());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint is treated like an empty one, and both fall through to the
                // else branch that returns the full list.
                String input = constraint != null ? constraint.toString() : null;
                if(input != null && input.length() > 0){
                    ArrayList<Country> searchCountries = new ArrayList<>();
                    for(Country country : allCountries){
                        // Both sides are upper-cased, so the match is a case-insensitive substring
                        // test. For example, the query "ken" becomes "KEN" and matches "Kenya",
                        // which becomes "KENYA". A query that matches nothing yields an empty list
                        // with count 0.
                        if(country.getName().toUpperCase().contains(input.toUpperCase())){
                            searchCountries.add(country);
                        }
                    }
                    filterResults.count = searchCountries.size();
                    filterResults.values = searchCountries;

                }else{
                    filterResults.count = allCountries.size();
                    // The full list itself is returned, not a copy, so after publishing, countries
                    // and allCountries are again the same object.
                    filterResults.values = allCountries;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This unchecked cast holds because both branches of performFiltering put an
                // ArrayList<Country> in values.
                countries = (ArrayList<Country>)results.values;
                notifyDataSetChanged();
            }
        };
    }
}
