package com.ralrerex.digiduka.model.object_class;

import android.content.Context;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.mazenrashed.printooth.Printooth;
import com.mazenrashed.printooth.data.printable.Printable;
import com.mazenrashed.printooth.data.printable.TextPrintable;

import java.util.ArrayList;

/**
 * Lays out a receipt for a 58 mm (32 character) Bluetooth printer: the title centred, then one
 * "KEY value" line a row, the value right-aligned, or on its own line when both don't fit. The
 * lines go to the printer saved on the printer screen.
 */
public class Printing {

    static final int LINE_WIDTH = 32;

    public Printing(Context context) {
    }

    public void printerText(ArrayList<KeyValuePair> rows, String title) {
        ArrayList<Printable> printables = new ArrayList<>();
        printables.add(text(center(title), 2));
        for (KeyValuePair row : rows) {
            printables.add(text(row(row.getKey().toUpperCase(), String.valueOf(row.getValue())), 1));
        }
        printables.add(text("", 3));

        Printooth.INSTANCE.setPrinter(
                ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_NAME, ""),
                ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_ADDRESS, ""));
        Printooth.INSTANCE.printer().print(printables);
    }

    static String center(String title) {
        int pad = Math.max(0, (LINE_WIDTH - title.length()) / 2);
        return spaces(pad) + title;
    }

    static String row(String key, String value) {
        int gap = LINE_WIDTH - key.length() - value.length();
        return gap >= 1 ? key + spaces(gap) + value : key + "\n" + value;
    }

    private static String spaces(int count) {
        return new String(new char[count]).replace('\0', ' ');
    }

    private static Printable text(String text, int newLinesAfter) {
        return new TextPrintable.Builder().setText(text).setNewLinesAfter(newLinesAfter).build();
    }
}
