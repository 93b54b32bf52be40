// Stand-in for Printooth's BluetoothPrinter: the paired printer's name and address.
package com.mazenrashed.printooth.data.model;

public class BluetoothPrinter {

    private final String name;
    private final String address;

    public BluetoothPrinter(String name, String address) {
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
