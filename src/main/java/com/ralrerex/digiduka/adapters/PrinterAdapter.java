/*
 * Lists printers by name, each with a Bluetooth icon that is green when isStatus is true and grey
 * otherwise. Rows are built from single_printer for each PrinterClass in the list passed in.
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
import com.ralrerex.digiduka.model.object_class.PrinterClass;

import java.util.ArrayList;

public class PrinterAdapter extends BaseAdapter {
    ArrayList<PrinterClass> printers;
    Context ctx;
    public PrinterAdapter(Context ctx,ArrayList<PrinterClass> printers){
        this.printers = printers;
        this.ctx      = ctx;
    }
    @Override
    public int getCount() {
        return printers.size();
    }

    @Override
    public Object getItem(int i) {
        return printers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position in printers.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PrinterClass printer = printers.get(i);
        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Every call inflates a new row, and the recycled view is discarded.
        view = inflater.inflate(R.layout.single_printer,null);
        TextView name = view.findViewById(R.id.printerName);
        ImageView status = view.findViewById(R.id.printerStatus);
        name.setText(printer.getName());
        // The icon is chosen fresh on every call.
        if(printer.isStatus()){
            status.setImageResource(R.drawable.ic_bluetooth_connected_green_24dp);
        }else{
            status.setImageResource(R.drawable.ic_bluetooth_connected_grey_24dp);
        }
        return view;
    }
}
