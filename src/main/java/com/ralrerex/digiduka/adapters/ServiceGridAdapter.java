/*
 * Supplies image tiles for an AdapterView from a list of ServiceClass entries. Each tile shows the
 * service's bitmap and carries its name as content description.
 */
package com.ralrerex.digiduka.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.utility.local_static.ServiceClass;

import java.util.ArrayList;

/**
 * Grid of service tiles (single_service_grid) in list order, so a position indexes the same list.
 */
public class ServiceGridAdapter extends BaseAdapter {
    Context context;
    ArrayList<ServiceClass> services;

    public ServiceGridAdapter(Context context, ArrayList<ServiceClass> services) {
        this.context = context;
        this.services = services;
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
        // Returns the service's own id rather than the position, so item-click callbacks receive
        // that id.
        return services.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled tile is reused, and only its image and description are reset.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.single_service_grid, viewGroup, false);
        }
        ImageView image = view.findViewById(R.id.singleServiceGridImageView);
        image.setImageBitmap(services.get(i).getImage());
        // The name doubles as the accessibility label for a tile that has no text.
        image.setContentDescription(services.get(i).getName());
        return view;
    }
}
