/*
 * Shows a list of transactions with their service name, date, commission and total charge, and on
 * a tap fetches that transaction's details and opens them in a dialog. Each bind gives the holder
 * a listener. The holder reports its adapter position, and the adapter looks up the transaction id
 * and calls TransactionAPI.details. The keys of the reply's data become upper-cased KeyValuePair
 * rows, and the business name is pulled out as the dialog title. showDetails then builds a dialog
 * that can share the rows as text, copy one row to the clipboard, or send them to a Bluetooth
 * printer.
 */
package com.ralrerex.digiduka.adapters;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.TransactionAPI;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.ralrerex.digiduka.model.object_class.KeyValuePair;
import com.ralrerex.digiduka.model.object_class.Printing;
import com.ralrerex.digiduka.model.object_class.Transaction;
import com.ralrerex.digiduka.ui.drawer_items.PrinterActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

public class TransCommAdapter extends RecyclerView.Adapter<TransCommAdapter.ReceiptViewHolder> {

    /**
     * The list is stored as passed in, and both the item count and the click lookup read it, so it
     * must still hold the bound transactions when a row is tapped.
     */
    ArrayList<Transaction> transactions;
    /**
     * Used after the network reply arrives, to build the details dialog, show errors and start
     * activities, so it has to be a context that can host a Dialog.
     */
    private Context context;

    public TransCommAdapter(Context context, ArrayList<Transaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }


    @Override
    public ReceiptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_trans_comm, parent, false);
        return new ReceiptViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ReceiptViewHolder holder, int position) {

        // Any failure while reading or formatting the fields is only logged, so views set before
        // the failure keep their new text and the later ones keep what they showed before.
        try {

            Transaction transaction = transactions.get(position);
            holder.nameTV.setText(transaction.getService_name());
            // Keeps the first 16 characters of the timestamp, year through minutes, and turns the
            // T separator into a space before AppConstants reformats it; a shorter string throws
            // and ends in the catch below.
            String date = transaction.getCreated_at().substring(0, 16).replace("T", " ");
            date = AppConstants.changeStringFormat(date);
            holder.dateTV.setText(date);
            // The amount and the currency code are joined with no space between them.
            holder.tvComm.setText(transaction.getUser_commission() + transaction.getCurrency());
            holder.amtTV.setText(transaction.getTotal_charge() + transaction.getCurrency());
        } catch (Exception e) {

            Log.e("Error", e.getMessage());
        }

        // A new listener is set on every bind. Its position parameter comes from the holder's
        // getAdapterPosition at click time, not from the position that was bound.
        holder.setClicklistener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                try {
                    getTransactionDetails(transactions.get(position).getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /**
     * On success, every key in response.data becomes one display row whose value Gson reads as a
     * String, and the rows are added in the order the key set iterates. On failure, the error is
     * shown through AppConstants.
     */
    private void getTransactionDetails(String trans_id) throws JSONException {


        TransactionAPI.details(trans_id, new Response.Listener<NetworkSearchQueryResponse>() {
            @Override
            public void onResponse(NetworkSearchQueryResponse response) {
                Gson gson = new Gson();
                Iterator<String> keys = response.data.keySet().iterator();
                ArrayList<KeyValuePair> list = new ArrayList<>();
                String agentName = "";
                while (keys.hasNext()) {
                    String key = keys.next();
                    // The business name becomes the dialog title instead of a row
                    if (key.equalsIgnoreCase("business_name")) {
                        // Taken out of the rows and passed to showDetails as the dialog title; if
                        // the key is absent, the title stays empty.
                        agentName = response.data.has("business_name") ? gson.fromJson(response.data.get("business_name"), String.class) : "";
                        continue;
                    }
                    // The date row is cut to 16 characters with the T replaced, like the list
                    // date, but it is not passed through changeStringFormat.
                    if (key.equalsIgnoreCase("date")) {

                        list.add(new KeyValuePair("" + key.replaceAll("_", " ").toUpperCase(),
                                response.data.has(key) ? gson.fromJson(response.data.get(key), String.class).substring(0, 16).replace("T", " ") : ""));
                        continue;
                    }
                    // The message key is left out of the rows.
                    if (key.equalsIgnoreCase("message")) {
                        continue;
                    }
                    // The label comes from the key with underscores turned into spaces and letters
                    // upper-cased, so total_charge becomes TOTAL CHARGE.
                    list.add(new KeyValuePair("" + key.replaceAll("_", " ").toUpperCase(), response.data.has(key) ? gson.fromJson(response.data.get(key), String.class) : ""));

                }

                showDetails(context, agentName, list);
                AppConstants.hideDialog();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // hideDialog is called on this path only if displaying the error throws.
                try {
                    AppConstants.displayVolleyError(context, error);
                } catch (Exception e) {
                    AppConstants.hideDialog();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds and shows a cancelable dialog titled with agentName that lists the rows through
     * TransReceiptAdapter. The same keyValuePairs list feeds the share text, the clipboard copy
     * and the printer.
     */
    private void showDetails(Context ctx, final String agentName, final ArrayList<KeyValuePair> keyValuePairs) {
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.transaction_details_layout);
        dialog.setCancelable(true);
        final ListView detailsList = dialog.findViewById(R.id.transReceiptDetailsList);
        final TextView titleTV = dialog.findViewById(R.id.transReceiptDetailsTitle);
        final ImageView closeIcon = dialog.findViewById(R.id.transReceiptDetailsClose);
        final Button sendButton = dialog.findViewById(R.id.transReceiptDetailsSend);
        final ImageView shareIcon = dialog.findViewById(R.id.receiptDetailsTopShareIcon);
        // The send button shows only when the printer-settings preference is true, and that
        // preference defaults to true; INVISIBLE keeps the button's space in the layout.
        if (ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_SETTINGS, true)) {
            sendButton.setVisibility(View.VISIBLE);
        } else {
            sendButton.setVisibility(View.INVISIBLE);
        }

        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The share text is the agent name, a blank line, then one "KEY value" line per
                // row, then a fixed footer; for example, agent Shop with the row AMOUNT and 500
                // gives "Shop", an empty line, "AMOUNT 500", then the footer.
                String text = agentName + "\n\n";
                for (KeyValuePair model : keyValuePairs) {
                    text += model.getKey().toUpperCase() + " " + model.getValue() + "\n";
                }
                text += "\n\nPowered by : Sampleware";
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.setType("text/plain");
                // A chooser with a null title makes the user pick the sharing app each time.
                Intent shareIntent = Intent.createChooser(intent, null);
                ctx.startActivity(shareIntent);

            }
        });
        titleTV.setText(agentName);
        detailsList.setAdapter(new TransReceiptAdapter(ctx, keyValuePairs));
        detailsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press copies the row's value, uses its key as the clip label, then
                // vibrates and shows a centered toast naming the copied key.
                ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                KeyValuePair model = keyValuePairs.get(position);
                ClipData clip = ClipData.newPlainText(model.getKey(), model.getValue());
                clipboard.setPrimaryClip(clip);
                Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrate for 50 milliseconds
                vibrator.vibrate(50);
                AppConstants.getToastCenter(ctx, model.getKey().toUpperCase() + " COPIED");
                return false;
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // PrinterActivity opens when Bluetooth is off or when no printer name or address
                // is saved. Otherwise Printing prints the rows under the upper-cased agent name.
                // The dialog is cancelled in every case.
                String deviceName = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_NAME, "");
                String deviceMacAddress = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_ADDRESS, "");
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    ctx.startActivity(new Intent(ctx, PrinterActivity.class));
                } else {
                    if (deviceName.equals("") || deviceMacAddress.equals("")) {
                        ctx.startActivity(new Intent(ctx, PrinterActivity.class));
                    } else {
                        Printing printing = new Printing(ctx);
                        printing.printerText(keyValuePairs, agentName.toUpperCase());
                    }
                }

                dialog.cancel();

            }
        });
        dialog.show();
    }

    /**
     * Callback through which a holder reports a tap together with its adapter position.
     */
    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * Caches the four row TextViews and passes taps on the whole row to the listener that
     * onBindViewHolder sets.
     */
    public static class ReceiptViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameTV, dateTV, amtTV, tvComm;
        private ItemClickListener clickListener;

        public ReceiptViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            nameTV = itemView.findViewById(R.id.singReceiptNameCF);
            dateTV = itemView.findViewById(R.id.singReceiptDateCF);
            amtTV = itemView.findViewById(R.id.singReceiptAmtCF);
            tvComm = itemView.findViewById(R.id.singReceiptCommCF);

        }

        public void setClicklistener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            // The null check covers a tap that arrives before a listener has been set.
            if (clickListener != null) clickListener.onClick(view, getAdapterPosition());
        }
    }
}
