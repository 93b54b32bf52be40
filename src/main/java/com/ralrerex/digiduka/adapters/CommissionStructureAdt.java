/*
 * Shows a list of label/amount pairs, one row per KeyValuePair, with the key in the title text and
 * the value in the amount text. The adapter reads straight from the list it was given, so the row
 * count and contents follow that list.
 */
package com.ralrerex.digiduka.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.model.object_class.KeyValuePair;

import java.util.ArrayList;

public class CommissionStructureAdt extends BaseAdapter{
    /**
     * The caller's list is held by reference, not copied. Changes the caller makes to it appear
     * after notifyDataSetChanged.
     */
    ArrayList<KeyValuePair> keyValuePairs;
    Context ctx;
    public CommissionStructureAdt(Context ctx,ArrayList<KeyValuePair> keyValuePairs){
        this.keyValuePairs = keyValuePairs;
        this.ctx = ctx;
    }
    @Override
    public int getCount() {
        return keyValuePairs.size();
    }

    @Override
    public Object getItem(int i) {
        return keyValuePairs.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so ids are stable only while the list order is
        // unchanged.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        KeyValuePair keyValuePair = keyValuePairs.get(i);
        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The recycled view argument is not reused; every call inflates a fresh row from
        // single_commission_structure with no parent.
        View row = inflater.inflate(R.layout.single_commission_structure,null);
        TextView title   = row.findViewById(R.id.commStructureTitle);
        TextView amount  = row.findViewById(R.id.commStructureAmount);
        title.setText(keyValuePair.getKey());
        amount.setText(keyValuePair.getValue());
        return row;
    }
}
