// Stand-in for Printooth's PrintingCallback: told how a print job went.
package com.mazenrashed.printooth.utilities;

public interface PrintingCallback {

    void printingOrderSentSuccessfully();

    void connectionFailed(String error);
}
