// Stand-in for Printooth's Printing (the library's print job sender, not the app's own Printing).
// With a paired printer it keeps the job's text in the list Printooth.getPrinted() reads and logs
// it; without one it reports a failed connection.
package com.mazenrashed.printooth.utilities;

import android.util.Log;

import com.mazenrashed.printooth.data.model.BluetoothPrinter;
import com.mazenrashed.printooth.data.printable.Printable;

import java.util.ArrayList;
import java.util.List;

public class Printing {

    private final BluetoothPrinter printer;
    private final List<String> printed;
    private PrintingCallback printingCallback;

    public Printing(BluetoothPrinter printer, List<String> printed) {
        this.printer = printer;
        this.printed = printed;
    }

    public void setPrintingCallback(PrintingCallback callback) {
        printingCallback = callback;
    }

    public void print(ArrayList<Printable> printables) {
        if (printer == null) {
            Log.w("Printooth", "no paired printer");
            if (printingCallback != null) printingCallback.connectionFailed("No paired printer");
            return;
        }
        StringBuilder job = new StringBuilder();
        for (Printable p : printables) job.append(p.getText());
        printed.add(job.toString());
        Log.i("Printooth", "printed on " + printer.getName() + " (" + printer.getAddress() + "):\n" + job);
        if (printingCallback != null) printingCallback.printingOrderSentSuccessfully();
    }
}
