/*
 * Lets the user choose one paired Bluetooth device as the printer, turn printing on or off and
 * print a test page, keeping each choice through ApplicationController preferences under
 * AppConstants keys. The paired-device list is built in three places with the same steps: onCreate
 * when Bluetooth is already on, the find button, and onActivityResult after the user agrees to
 * turn Bluetooth on. Each build replaces the devices field and the adapter, and marks the one row
 * whose name and address equal the saved pair. The ACTION_FOUND receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.ralrerex.digiduka.ui.drawer_items;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.adapters.PrinterAdapter;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.object_class.KeyValuePair;
import com.ralrerex.digiduka.model.object_class.PrinterClass;
import com.ralrerex.digiduka.model.object_class.Printing;

import java.util.ArrayList;
import java.util.Set;

public class PrinterActivity extends AppCompatActivity {

    Button findDevice, testDevice;
    ListView printerListView;
    ImageView backBtn;
    Switch printerSwitch;

    /**
     * Replaced by a new adapter on every list build; the row click handlers call
     * notifyDataSetChanged on whichever adapter is current.
     */
    PrinterAdapter printerAdapter;

    /**
     * Loaded from preferences with empty-string defaults before each build, and compared against
     * each paired device to decide which row starts out selected.
     */
    String savedPrinterName, savedPrinterAddress;

    BluetoothAdapter bluetoothAdapter;
    /**
     * Passed with every enable-Bluetooth request and checked in onActivityResult, so only replies
     * to that request rebuild the list.
     */
    private final int REQUEST_ENABLE_BT = 100;
    ProgressDialog pd;
    /**
     * Rebuilt as a new list on each build; the click handlers read this field rather than a local
     * copy, so a clicked position always indexes the list the adapter is showing.
     */
    ArrayList<PrinterClass> devices;

    SharedPreferences prefs;
    Printing printing;
    /**
     * Overwritten in onCreate from the stored setting, so this initial value is never shown.
     */
    Boolean printState = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_printer);

        printerListView = this.findViewById(R.id.printerListView);
        printerSwitch = this.findViewById(R.id.selectPrinterSwitch);
        findDevice = this.findViewById(R.id.printerAddDeviceBtn);
        testDevice = this.findViewById(R.id.printerTextPrinteBtn);
        backBtn = this.findViewById(R.id.printerActBackBtn);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Default true means printing counts as switched on until the user turns it off.
        printState = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_SETTINGS, true);
        printerSwitch.setChecked(printState);

        // Each toggle is written straight to preferences; there is no separate save step.
        printerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_PRINTER_SETTINGS, isChecked);
            }
        });


        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Only an error dialog is shown and setup continues; every later use of the adapter checks
        // for null first.
        if (bluetoothAdapter == null) {
            AppConstants.displayErrorDialog(PrinterActivity.this, "Device doesn't support Bluetooth");
        }

        //Register receiver for discovered Bluetooth devices
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Registered whether or not Bluetooth exists, which is why onDestroy always tries to
        // unregister.
        registerReceiver(receiver, filter);


        // With Bluetooth off, the list is not built here; it is built in onActivityResult once the
        // user accepts the system prompt.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);

        } else if (bluetoothAdapter != null) {
            savedPrinterName = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_NAME, "");
            savedPrinterAddress = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_ADDRESS, "");
            devices = new ArrayList<>();

            // Only already-bonded devices are listed; nothing here scans for new ones.
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

            // With no bonded devices no adapter is set, so the list stays empty.
            if (pairedDevices.size() > 0) {
                // There are paired devices. Get the name and address of each paired device.
                for (BluetoothDevice device : pairedDevices) {
                    String deviceName = device.getName();
                    String deviceHardwareAddress = device.getAddress(); // MAC address


                    // Both name and address must match, so a saved printer whose name has since
                    // changed is shown unselected, as is every row when nothing has been saved
                    // yet.
                    if (savedPrinterName.equals(deviceName) && savedPrinterAddress.equals(deviceHardwareAddress)){
                        devices.add(new PrinterClass(deviceHardwareAddress, deviceName, true));
                    }else {
                        devices.add(new PrinterClass(deviceHardwareAddress, deviceName, false));
                    }
                }

                //Display devices in list
                if (devices.size() > 0) {
                    printerAdapter = new PrinterAdapter(PrinterActivity.this, devices);
                    printerListView.setAdapter(printerAdapter);
                    printerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            //Save printer selected by user
                            for (int x = 0; x < devices.size(); x ++){
                                devices.get(x).setStatus(false);
                            }

                            // Saving name and address lets every later build mark this same device
                            // again.
                            ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_PRINTER_NAME, devices.get(position).getName());
                            ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_PRINTER_ADDRESS, devices.get(position).getAddress());

                            devices.get(position).setStatus(true);

                            AppConstants.getToastCenter(PrinterActivity.this,"Device " +devices.get(position).getName()+" selected");
                            // Redraws the rows so the new selection flag shows.
                            printerAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }


        // Rebuilds the list from the current bonded set, for example after the user paired a
        // printer in system settings and came back.
        findDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bluetoothAdapter == null) {
                    AppConstants.getToastCenter(PrinterActivity.this, "Device doesn't support Bluetooth");
                    // Device doesn't support Bluetooth
                } else {
                    // Same enable request as onCreate; the list is then built in onActivityResult.
                    if (!bluetoothAdapter.isEnabled()) {
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);

                        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);


                    }else {

                        savedPrinterName = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_NAME, "");
                        savedPrinterAddress = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_ADDRESS, "");
                        devices = new ArrayList<>();

                        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

                        if (pairedDevices.size() > 0) {
                            // There are paired devices. Get the name and address of each paired device.
                            for (BluetoothDevice device : pairedDevices) {
                                String deviceName = device.getName();
                                String deviceHardwareAddress = device.getAddress(); // MAC address


                                if (savedPrinterName.equals(deviceName) && savedPrinterAddress.equals(deviceHardwareAddress)){
                                    devices.add(new PrinterClass(deviceHardwareAddress, deviceName, true));
                                }else {
                                    devices.add(new PrinterClass(deviceHardwareAddress, deviceName, false));
                                }

                            }



                            //Display devices in list
                            if (devices.size() > 0) {
                                printerAdapter = new PrinterAdapter(PrinterActivity.this, devices);
                                printerListView.setAdapter(printerAdapter);
                                printerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                        //Save printer selected by user
                                        for (int x = 0; x < devices.size(); x ++){
                                            devices.get(x).setStatus(false);
                                        }

                                        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_PRINTER_NAME, devices.get(position).getName());
                                        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_PRINTER_ADDRESS, devices.get(position).getAddress());

                                        devices.get(position).setStatus(true);

                                        AppConstants.getToastCenter(PrinterActivity.this,"Device " +devices.get(position).getName()+" selected");
                                        printerAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } else {
                            // No device paired any more: drop the rows of the earlier listing.
                            printerListView.setAdapter(null);
                        }

                        // Shown after every rebuild, even when the list came out empty.
                        AppConstants.getToastCenter(PrinterActivity.this, "List of Paired Bluetooth Device");
                    }
                }
            }
        });


        // Only checks that a Bluetooth adapter exists; whether it is on and which printer is used
        // are left to Printing.
        testDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bluetoothAdapter == null) {
                    AppConstants.getToastCenter(PrinterActivity.this, "Device doesn't support Bluetooth");
                } else{
                    //Print test page
                    ArrayList<KeyValuePair> testText = new ArrayList<>();
                    // Builds a one-entry list of key and text, then passes it with the text
                    // "DIGIDUKA" to Printing.printerText.
                    testText.add(new KeyValuePair("TEST PAGE", "This is a print test page for Digiduka Kiosk app!"));

                    Printing printing = new Printing(PrinterActivity.this);
                    printing.printerText(testText, "DIGIDUKA");
                }
            }
        });

    }


    /**
     * True only when an adapter exists, is on and reports the headset profile as connected; the &&
     * order stops the later calls from running on a null adapter.
     */
    public static boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled()
                && bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET)
                == BluetoothHeadset.STATE_CONNECTED;
    }

    //On activity result listener
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);     //Lists paired devices once Bluetooth has been turned on

        // A cancelled prompt or any other request code leaves the list as it was.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK){
            // Any exception during the rebuild is only printed to the log, so the user sees no
            // message and the list may be left part-built.
            try {
                savedPrinterName = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_NAME, "");
                savedPrinterAddress = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_ADDRESS, "");
                devices = new ArrayList<>();

                Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

                if (pairedDevices.size() > 0) {
                    // There are paired devices. Get the name and address of each paired device.
                    for (BluetoothDevice device : pairedDevices) {
                        String deviceName = device.getName();
                        String deviceHardwareAddress = device.getAddress(); // MAC address


                        if (savedPrinterName.equals(deviceName) && savedPrinterAddress.equals(deviceHardwareAddress)){
                            devices.add(new PrinterClass(deviceHardwareAddress, deviceName, true));
                        }else {
                            devices.add(new PrinterClass(deviceHardwareAddress, deviceName, false));
                        }

                    }



                    //Display devices in list
                    if (devices.size() > 0) {
                        printerAdapter = new PrinterAdapter(PrinterActivity.this, devices);
                        printerListView.setAdapter(printerAdapter);
                        printerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                //Save printer selected by user
                                for (int x = 0; x < devices.size(); x ++){
                                    devices.get(x).setStatus(false);
                                }

                                ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_PRINTER_NAME, devices.get(position).getName());
                                ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_PRINTER_ADDRESS, devices.get(position).getAddress());

                                devices.get(position).setStatus(true);

                                // Persists the choice exactly as the click handlers in onCreate
                                // and the find button do, only with a different toast text.
                                AppConstants.getToastCenter(PrinterActivity.this, devices.get(position).getName()+" device selected!");
                                printerAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    // No bonded devices remain, so rows from an earlier build are removed.
                    printerListView.setAdapter(null);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    //BroadCast Receiver
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String deviceName = device.getName();
                String deviceHardwareAddress = device.getAddress(); // MAC address


            }
        }
    };


    @Override
    protected void onResume() {
        // Reads the stored setting again on every return to this screen; if that changes the
        // switch, its listener writes back the same value it was given.
        super.onResume();
        boolean retrievedPrinterState = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_SETTINGS, true);
        printerSwitch.setChecked(retrievedPrinterState);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws when the receiver is not registered, so the failure is caught
        // and logged instead of crashing teardown.
        try{
            unregisterReceiver(receiver);
        }catch (Exception e){
            Log.e("Printer Error", e.getMessage());
        }
    }
}
