/*
 * Shows each RegisteredUser as a single_registered_user row from the list passed in. The list is
 * kept by reference, so the caller can refill it and notify. The name parts are joined with a
 * space, and the creation time is cut to minutes and reformatted by AppConstants.
 */
package com.ralrerex.digiduka.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.model.object_class.RegisteredUser;

import java.util.ArrayList;

/**
 * Rows of the users an activator signed up: name, business, phone number and sign-up date.
 */
public class RegisteredUsersAdapter extends RecyclerView.Adapter<RegisteredUsersAdapter.ViewHolder> {
    Context ctx;
    ArrayList<RegisteredUser> users;

    public RegisteredUsersAdapter(Context ctx, ArrayList<RegisteredUser> users) {
        this.ctx = ctx;
        this.users = users;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with the constructor's context rather than the parent's, and uses the parent
        // only for layout params without attaching to it.
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.single_registered_user, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        RegisteredUser user = users.get(i);
        // Java string joining turns a null part into the text null, so a missing last name shows
        // the word null after the first name.
        holder.name.setText(user.getFirst_name() + " " + user.getLast_name());
        holder.business.setText(user.getBusiness_name());
        holder.phone.setText(user.getPhone_number());
        // created_at may be null, and the check below then passes null to setText, which shows an
        // empty field.
        String date = user.getCreated_at();
        // "yyyy-MM-ddTHH:mm..." is shown as "dd MMM yyyy"; anything shorter is shown as sent.
        holder.date.setText(date != null && date.length() >= 16
                ? AppConstants.changeStringDate(date.substring(0, 16).replace("T", " "))
                : date);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, business, phone, date;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.singleRegUserName);
            business = itemView.findViewById(R.id.singleRegUserBusiness);
            phone = itemView.findViewById(R.id.singleRegUserPhone);
            date = itemView.findViewById(R.id.singleRegUserDate);
        }
    }
}
