/*
 * Adapter whose Filter narrows the shown services to those whose name contains the query, ignoring
 * case. Filtering runs on the Filter's worker thread over allServices and builds a new list.
 * publishResults then swaps that list into services on the main thread, so getCount, getItem and
 * getView read the last published result.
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
import com.ralrerex.digiduka.utility.local_static.ServiceClass;

import java.util.ArrayList;

/**
 * Service list that can be narrowed by name, like CountrySearchAdapter. services is what is shown;
 * allServices keeps the full list that every query searches.
 */
public class ServiceSearchAdapter extends BaseAdapter implements Filterable {
    ArrayList<ServiceClass> services, allServices;
    Context ctx;

    public ServiceSearchAdapter(Context ctx, ArrayList<ServiceClass> services) {
        this.ctx = ctx;
        this.services = services;
        // Both fields start as the same list. Filtering only ever reassigns services, so
        // allServices keeps the full set.
        this.allServices = services;
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int i) {
        return services.get(i);
    }

    @Override
    public long getItemId(int i) {
        // This is the position in the current filtered list, so the same service gets a different
        // id after a query.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ServiceClass service = services.get(i);
        // A new row is inflated on every call, and the recycled view argument is not reused.
        view = LayoutInflater.from(ctx).inflate(R.layout.single_service, viewGroup, false);
        ((ImageView) view.findViewById(R.id.singleServiceImage)).setImageBitmap(service.getImage());
        ((TextView) view.findViewById(R.id.singleServiceName)).setText(service.getName());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                ArrayList<ServiceClass> found = new ArrayList<>();
                // A null constraint becomes an empty string, which every name contains, so
                // clearing the query restores the full list. For example, "air" becomes "AIR" and
                // matches "Airtime Top-up".
                String input = constraint == null ? "" : constraint.toString().toUpperCase();
                for (ServiceClass service : allServices) {
                    if (service.getName().toUpperCase().contains(input)) {
                        found.add(service);
                    }
                }
                FilterResults results = new FilterResults();
                results.count = found.size();
                results.values = found;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                services = (ArrayList<ServiceClass>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
