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
 * Service list that can be narrowed by name, as CountrySearchAdapter does for countries. services
 * is what is shown; servicesFiltered keeps the full list that every query searches.
 */
public class ServiceSearchAdapter extends BaseAdapter implements Filterable {
    ArrayList<ServiceClass> services, servicesFiltered;
    Context ctx;

    public ServiceSearchAdapter(Context ctx, ArrayList<ServiceClass> services) {
        this.ctx = ctx;
        this.services = services;
        this.servicesFiltered = services;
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ServiceClass service = services.get(i);
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.single_list, null);
        ImageView image = (ImageView) view.findViewById(R.id.itemImg);
        TextView name = (TextView) view.findViewById(R.id.itemName);
        image.setImageBitmap(service.getImage());
        name.setText(service.getName());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                String input = constraint.toString();
                ArrayList<ServiceClass> found = new ArrayList<>();
                for (ServiceClass service : servicesFiltered) {
                    if (service.getName().toUpperCase().contains(input.toUpperCase())) {
                        found.add(service);
                    }
                }
                filterResults.count = found.size();
                filterResults.values = found;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                services = (ArrayList<ServiceClass>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
