package com.ralrerex.digiduka.model.object_class;

/**
 * A bonded Bluetooth device in the printer list; status marks the one saved as the printer.
 */
public class PrinterClass {

    private String address;
    private String name;
    private boolean status;

    public PrinterClass(String address, String name, boolean status) {
        this.address = address;
        this.name = name;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
