// Stand-in for the Printooth Bluetooth printing library (com.mazenrashed.printooth.Printooth), which
// no reachable registry serves. No printer is driven: the pairing is kept in memory and each print
// job's text is kept in getPrinted() and logged, so tests can read what would have been printed.
package com.mazenrashed.printooth;

import android.content.Context;

import com.mazenrashed.printooth.data.model.BluetoothPrinter;
import com.mazenrashed.printooth.utilities.Printing;

import java.util.ArrayList;
import java.util.List;

public class Printooth {

    public static final Printooth INSTANCE = new Printooth();

    private Context context;
    private BluetoothPrinter pairedPrinter;
    private final List<String> printed = new ArrayList<>();

    private Printooth() {
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setPrinter(String name, String address) {
        pairedPrinter = new BluetoothPrinter(name, address);
    }

    public boolean hasPairedPrinter() {
        return pairedPrinter != null;
    }

    public BluetoothPrinter getPairedPrinter() {
        return pairedPrinter;
    }

    public void removeCurrentPrinter() {
        pairedPrinter = null;
    }

    public Printing printer() {
        if (context == null) throw new IllegalStateException("Printooth.init(context) was not called");
        return new Printing(pairedPrinter, printed);
    }

    /** The text of each job sent to the printer, oldest first. */
    public List<String> getPrinted() {
        return printed;
    }
}
