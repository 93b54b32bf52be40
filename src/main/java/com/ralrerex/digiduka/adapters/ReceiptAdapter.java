package com.ralrerex.digiduka.adapters;

import android.content.Context;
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
 * Lists receipts from the list given to the constructor, kept by reference so later pages appended
 * to it show after notifyDataSetChanged. Money received is signed "+", money paid out "-".
 */
public class ReceiptAdapter extends RecyclerView.Adapter<ReceiptAdapter.ReceiptViewHolder> {

    ArrayList<Transaction> transactions;
    private Context context;

    public ReceiptAdapter(Context c, ArrayList<Transaction> transactions) {
        this.context = c;
        this.transactions = transactions;
    }

    @Override
    public ReceiptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_trans_comm, parent, false);
        return new ReceiptViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReceiptViewHolder holder, int position) {
        Transaction t = transactions.get(position);
        holder.nameTV.setText(t.getService_name());
        String created = t.getCreated_at();
        holder.dateTV.setText(created != null && created.length() >= 16
                ? AppConstants.changeStringFormat(created.substring(0, 16).replace("T", " ")) : "");
        String sign = AppConstants.CASH_INFLOW.equalsIgnoreCase(t.getCash_flow()) ? "+" : "-";
        holder.amtTV.setText(sign + t.getTotal_charge() + " " + t.getCurrency());
        holder.statusTV.setText(t.getStatus());
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    public static class ReceiptViewHolder extends RecyclerView.ViewHolder {
        private TextView nameTV, dateTV, amtTV, statusTV;

        public ReceiptViewHolder(View itemView) {
            super(itemView);
            nameTV = itemView.findViewById(R.id.singReceiptNameCF);
            dateTV = itemView.findViewById(R.id.singReceiptDateCF);
            amtTV = itemView.findViewById(R.id.singReceiptAmtCF);
            statusTV = itemView.findViewById(R.id.singReceiptCommCF);
        }
    }
}
