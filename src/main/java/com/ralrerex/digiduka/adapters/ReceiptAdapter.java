/*
 * Binds one Transaction per single_receipt row: the service name, the amount with its currency,
 * and the creation time reformatted. The adapter owns the tap listener and copies it into each
 * holder on bind, and the holder reports the row's position back through ItemClickListener. A
 * listener set after rows are bound therefore reaches those rows only when they are bound again.
 */
package com.ralrerex.digiduka.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.model.object_class.Transaction;

import java.util.ArrayList;

/**
 * Lists the receipts of one day. The list given to the constructor is kept, not copied, so pages
 * added to it later show after notifyDataSetChanged.
 */
public class ReceiptAdapter extends RecyclerView.Adapter<ReceiptAdapter.ReceiptViewHolder> {

    /**
     * Package-private and the caller's own list, so getItemCount reads its current size.
     */
    ArrayList<Transaction> transactions;
    private Context context;
    private ItemClickListener clickListener;

    public ReceiptAdapter(Context context, ArrayList<Transaction> transactions) {
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public ReceiptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_receipt, parent, false);
        return new ReceiptViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReceiptViewHolder holder, int position) {
        try {
            Transaction transaction = transactions.get(position);
            holder.nameTV.setText(transaction.getService_name());
            // The amount and the currency are joined with no separator between them.
            holder.amtTV.setText(transaction.getTotal_charge() + transaction.getCurrency());
            // The first 16 characters hold the date and the minutes of the ISO-style time, and the
            // T becomes a space before AppConstants reformats it. A null or shorter value throws,
            // the catch logs it, and the date text is left as it was.
            holder.dateTV.setText(AppConstants.changeStringFormat(transaction.getCreated_at().substring(0, 16).replace("T", " ")));
        } catch (Exception e) {
            Log.e("Error", "" + e.getMessage());
        }
        // This sits outside the try, so a row whose data failed to bind still reports taps.
        holder.setClicklistener(clickListener);
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    /** The listener that a tapped row reports its position to. */
    public void setClicklistener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemClickListener {
        void onClick(View view, int position);
    }

    public static class ReceiptViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameTV, dateTV, amtTV;
        private ItemClickListener clickListener;

        public ReceiptViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            nameTV = itemView.findViewById(R.id.singleReceiptName);
            dateTV = itemView.findViewById(R.id.singleReceiptDate);
            amtTV = itemView.findViewById(R.id.singleReceiptAmount);
        }

        public void setClicklistener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or before layout, and that value is passed on unchanged.
            if (clickListener != null) clickListener.onClick(view, getAdapterPosition());
        }
    }
}
