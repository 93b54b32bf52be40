/*
 * Shows named items with a bitmap image, one single_list row per ItemClass in the list passed to
 * the constructor.
 */
package com.ralrerex.digiduka.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.model.object_class.ItemClass;

import java.util.ArrayList;

public class ListItemAdapter extends BaseAdapter {
    ArrayList<ItemClass> items;
    Context ctx;
    public ListItemAdapter(Context ctx,ArrayList<ItemClass> items){
        this.items = items;
        this.ctx = ctx;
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
        // The position is used as the id, matching getItem's indexing.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemClass item = items.get(i);
        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, and the incoming view is overwritten rather than
        // recycled.
        view = inflater.inflate(R.layout.single_list,null);
        ImageView img  = view.findViewById(R.id.itemImg);
        TextView  name = view.findViewById(R.id.itemName);
        img.setImageBitmap(item.getImage());
        name.setText(item.getName());
        return view;
    }
}
