/*
 * Binds a list of KeyValuePair rows to a ListView, one two-column row per pair, with both key and
 * value shown in upper case. The list is stored as passed in, and each item id is its position.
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

public class TransReceiptAdapter extends BaseAdapter {

    ArrayList<KeyValuePair> receipts;
    Context ctx;

    public TransReceiptAdapter(Context c, ArrayList<KeyValuePair> list) {
        receipts = list;
        this.ctx = c;
    }

    @Override
    public int getCount() {
        return receipts.size();
    }

    @Override
    public Object getItem(int position) {
        return receipts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        KeyValuePair model = receipts.get(position);

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // A new row view is inflated on every call. With a null parent, the root's layout
        // parameters are not resolved against the ListView.
        final View rowView = inflater.inflate(R.layout.single_transaction_details, null);

        TextView keyTv = rowView.findViewById(R.id.singleKeyValKeyTv);
        TextView valueTv = rowView.findViewById(R.id.singleKeyValValueTv);

        keyTv.setText(model.getKey().toUpperCase());
        // The value is upper-cased for display only, and the stored pair is left unchanged.
        valueTv.setText(model.getValue().toUpperCase());

        return rowView;
    }
}
