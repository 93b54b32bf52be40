/*
 * Supplies the rows of the navigation drawer menu. Each NavDrawerItem gives a title for the custom
 * semi-bold text view and an icon for the image view.
 */
package com.ralrerex.digiduka.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.common.widgets_views.InterSemiBoldTextView;
import com.ralrerex.digiduka.model.object_class.NavDrawerItem;

import java.util.ArrayList;

public class NavDrawerAdapter extends BaseAdapter {
    ArrayList<NavDrawerItem> items;
    Context context;
    public NavDrawerAdapter(Context context,ArrayList<NavDrawerItem> items){
        this.context = context;
        this.items = items;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so callers can index items directly with it.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        NavDrawerItem item = items.get(i);
        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the layout's root parameters are not applied by a
        // container.
        view = layoutInflater.inflate(R.layout.single_left_nav_item,null);
        InterSemiBoldTextView title = view.findViewById(R.id.singleLeftNavTitle);
        ImageView image = view.findViewById(R.id.singleLeftNavImage);
        title.setText(item.getTitle());
        // getImage is used as a drawable resource id here, not a bitmap as in the other adapters.
        image.setImageResource(item.getImage());
        return  view;
    }
}
