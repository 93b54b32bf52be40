/*
 * Binds notifications into a RecyclerView. Each row shows the icon of its service, looked up in
 * the local database, the HTML-rendered message, and a shortened creation time, and tapping it
 * starts MainActivity with the transaction id. getTransactionDetails fetches a transaction through
 * TransactionAPI and flattens its JSON fields into KeyValuePair rows. It then hands them to
 * showDetails, which opens a dialog with share, copy-on-long-press, close and Bluetooth print
 * actions. The progress dialog from AppConstants is hidden only after the details dialog is shown.
 */
package com.ralrerex.digiduka.adapters;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.TransactionAPI;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.ralrerex.digiduka.model.object_class.KeyValuePair;
import com.ralrerex.digiduka.model.object_class.NotifyClass;
import com.ralrerex.digiduka.model.object_class.Printing;
import com.ralrerex.digiduka.ui.drawer_items.PrinterActivity;
import com.ralrerex.digiduka.utility.local_static.DatabaseHelper;
import com.ralrerex.digiduka.utility.local_static.ServiceClass;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>{
    Context ctx;
    ArrayList<NotifyClass> notifications;

    public NotificationAdapter(Context ctx,ArrayList<NotifyClass> notifications){
        this.ctx = ctx;
        this.notifications = notifications;
    }
    @NonNull
    @Override
    public NotificationAdapter.NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflating with the parent and attachToRoot false gives the row RecyclerView layout
        // params without adding it twice.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_notify,viewGroup,false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder notificationViewHolder, int i) {
        try {
            final NotifyClass notifyClass = notifications.get(i);
            // A new DatabaseHelper is created on every bind. The numeric service id is turned into
            // a String for the lookup, and a null result falls back to the app logo.
            ServiceClass serviceClass = new DatabaseHelper(ctx).getServiceById(notifyClass.getService_id() + "");
            if (serviceClass != null) {
                notificationViewHolder.image.setImageBitmap(serviceClass.getImage());
            } else {
                notificationViewHolder.image.setImageResource(R.drawable.ic_app_logo);
            }
            // From API 24 the flag-taking fromHtml is used with compact mode, and older versions
            // use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notificationViewHolder.title.setText(Html.fromHtml(notifyClass.getMessage(), Html.FROM_HTML_MODE_COMPACT));
            } else {
                notificationViewHolder.title.setText(Html.fromHtml(notifyClass.getMessage()));
            }
            String date = notifyClass.getCreated_at();
            // As with coupons, the first 16 characters keep date and minutes and the "T" becomes a
            // space. A shorter string throws and is caught below.
            String shortDate = date.substring(0,16).replace("T"," ");
            notificationViewHolder.date.setText(AppConstants.changeStringFormat(shortDate));
            // This listener replaces the holder itself, which the constructor had set, so the
            // holder's empty onClick does not run once a row is bound.
            notificationViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, MainActivity.class);
                    // MainActivity receives the extra "TRANS" with the same string as its value,
                    // plus the transaction id under "TRANS_ID".
                    intent.putExtra("TRANS", "TRANS");
                    intent.putExtra("TRANS_ID", notifyClass.getTransaction_id());
                    ctx.startActivity(intent);
                }
            });
        }catch (Exception e){
            Log.e("Error",e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public static class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView image;
        private TextView title;
        private TextView date;
        private ItemClickListener clickListener;

        public NotificationViewHolder(@NonNull View itemView) {
            super(itemView);
            // Runs before any bind, and onBindViewHolder later overrides it with its own listener.
            itemView.setOnClickListener(this);
            title = itemView.findViewById(R.id.notiMess);
            date  = itemView.findViewById(R.id.notiTime);
            image = itemView.findViewById(R.id.notiImage);
        }

        public void setClicklistener(ItemClickListener itemClickListener){
            this.clickListener = itemClickListener;
        }
        @Override
        public void onClick(View v) {

        }


    }
    /**
     * A callback taking the clicked view and its adapter position.
     */
    public interface ItemClickListener{
        void onClick(View view,int position);
    }
    private void getTransactionDetails(String trans_id) throws JSONException {
        // On success every key of response.data is visited. "business_name" becomes the dialog
        // title, "message" is skipped, "date" is shortened, and every other key becomes a row.
        TransactionAPI.details(trans_id, new Response.Listener<NetworkSearchQueryResponse>() {
            @Override
            public void onResponse(NetworkSearchQueryResponse response) {
                ArrayList<KeyValuePair> keyValuePairs = new ArrayList<>();
                String agentName = "";
                Gson gson = new Gson();
                for (String key: response.data.keySet()) {
                    if(key.equalsIgnoreCase("business_name")){
                        if(response.data.has("business_name"))
                            agentName = gson.fromJson(response.data.get("business_name"), String.class);
                    }else if (key.equalsIgnoreCase("message")){
                        // the message is not listed in the details
                    }else if (key.equalsIgnoreCase("date")) {
                        String value = response.data.has(key) ? gson.fromJson(response.data.get(key), String.class) : "";

                        // The date is cut to its first 16 characters with "T" turned into a space,
                        // the same format the rows above use.
                        value = value.substring(0,16).replace("T"," ");
                        keyValuePairs.add(new KeyValuePair("" + (key.replaceAll("_", " ").toUpperCase()), value));
                    }else{
                        String value = response.data.has(key) ? gson.fromJson(response.data.get(key), String.class) : "";
                        // Underscores become spaces and the key is upper-cased, so
                        // "transaction_id" becomes "TRANSACTION ID". The value goes through Gson
                        // as a String.
                        keyValuePairs.add(new KeyValuePair("" + (key.replaceAll("_", " ").toUpperCase()), value));
                    }

                }
                // The details dialog is shown first and the progress dialog hidden afterwards.
                showDetails(ctx,agentName,keyValuePairs);
                AppConstants.hideDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The progress dialog is hidden here only when displayVolleyError itself
                    // throws.
                    AppConstants.displayVolleyError(ctx, error);
                } catch (Exception e) {
                    AppConstants.hideDialog();
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds a cancelable dialog from transaction_details_layout. It lists the pairs through
     * TransReceiptAdapter and wires the share, long-press copy, close and print actions, each of
     * which reads the same keyValuePairs list and agentName.
     */
    private void showDetails(final Context ctx, final String agentName, final ArrayList<KeyValuePair> keyValuePairs){
        final Dialog dialog = new Dialog(ctx);
        dialog.setContentView(R.layout.transaction_details_layout);
        dialog.setCancelable(true);

        ListView list = dialog.findViewById(R.id.transReceiptDetailsList);
        TextView title = dialog.findViewById(R.id.transReceiptDetailsTitle);
        ImageView close = dialog.findViewById(R.id.transReceiptDetailsClose);
        Button send     = dialog.findViewById(R.id.transReceiptDetailsSend);

        ImageView shareIcon = dialog.findViewById(R.id.receiptDetailsTopShareIcon);
        // The print button shows only when the printer-settings preference is true, which it is by
        // default. INVISIBLE keeps its space in the layout.
        if(ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_SETTINGS, true))
            send.setVisibility(View.VISIBLE);
        else
            send.setVisibility(View.INVISIBLE);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shared text is the agent name and a blank line, then one "KEY value" line
                // per pair, then the footer. For example, the pair ("amount", "500") gives the
                // line "AMOUNT 500".
                String shareText = agentName+"\n\n";
                for (KeyValuePair keyValuePair : keyValuePairs) {
                    shareText += keyValuePair.getKey().toUpperCase()+" "+keyValuePair.getValue()+"\n";
                }
                shareText += "\n\nPowered by : Sampleworks";
                Intent sendingIntent = new Intent();
                sendingIntent.setAction(Intent.ACTION_SEND);
                sendingIntent.putExtra(Intent.EXTRA_TEXT,shareText);
                sendingIntent.setType("text/plain");
                // A chooser with no title lets the user pick the app that receives the plain text.
                Intent shareIntent = Intent.createChooser(sendingIntent,null);
                ctx.startActivity(shareIntent);
            }
        });
        title.setText(agentName);
        TransReceiptAdapter adapter = new TransReceiptAdapter(ctx,keyValuePairs);
        list.setAdapter(adapter);
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ClipboardManager clipboardManager = (ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE);
                KeyValuePair keyValuePair = keyValuePairs.get(position);
                // The key becomes the clip label and the value the copied text.
                ClipData clipData = ClipData.newPlainText(keyValuePair.getKey(),keyValuePair.getValue());
                clipboardManager.setPrimaryClip(clipData);
                Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(50);
                AppConstants.getToastCenter(ctx,keyValuePair.getKey().toUpperCase()+" COPIED");
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_NAME, "");
                String address = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_PRINTER_ADDRESS, "");
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Printing proceeds only when Bluetooth is on and both the saved printer name and
                // address are non-empty. Otherwise PrinterActivity is opened, and in every branch
                // the dialog is then cancelled.
                if(bluetoothAdapter.isEnabled() == false){
                    ctx.startActivity(new Intent(ctx, PrinterActivity.class));
                }else if(!(name.equals("")) && !(address.equals(""))){
                    Printing printing = new Printing(ctx);
                    // The agent name, upper-cased, is passed as the printout heading along with
                    // all rows.
                    printing.printerText(keyValuePairs,agentName.toUpperCase());
                }else{
                    ctx.startActivity(new Intent(ctx, PrinterActivity.class));
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
