/*
 * Shows every service of one category in a grid. The category key, the icon resource and the title
 * string resource come from the arguments that SellFragment's "more" links set. The category
 * drives a DatabaseHelper query, and the resulting list backs both the ServiceGridAdapter and the
 * item click handler, so grid position i maps to all_services.get(i). Tapping an item opens
 * PayBillService with that service's id. The back button replaces this screen with a new
 * SellFragment, and the header icons behave as they do on SellFragment.
 */
package com.ralrerex.digiduka.ui.services;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.adapters.ServiceGridAdapter;
import com.ralrerex.digiduka.ui.notification.NotificationActivity;
import com.ralrerex.digiduka.ui.payment.PayBillService;
import com.ralrerex.digiduka.utility.local_static.DatabaseHelper;
import com.ralrerex.digiduka.utility.local_static.ServiceClass;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;

public class ViewAllServiceFragment extends Fragment {

    ImageView backBtn;
    ImageView notiIcon;
    ImageView helpIcon;
    TextView mainTitle;
    ImageView mainIcon;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view_all_service, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        backBtn = view.findViewById(R.id.viewAllServiceBackBtn);
        notiIcon = view.findViewById(R.id.viewAllServiceNotificationIcon);
        helpIcon = view.findViewById(R.id.viewAllServiceHelpIcon);
        mainTitle = view.findViewById(R.id.viewAllServiceMainTitle);
        mainIcon = view.findViewById(R.id.viewAllServiceMainIcon);
        GridView gridView = view.findViewById(R.id.selectPayGridView);

        // The arguments bundle is assumed to be present; the key lookups fall back to "" and -1
        // when a key is missing.
        String category = getArguments().getString("category","");
        int icon = getArguments().getInt("icon",-1);
        int name = getArguments().getInt("name",-1);

        mainTitle.setText(getActivity().getResources().getString(name));
        mainIcon.setImageResource(icon);

        // Declared final so the item listener can use the same list the adapter shows, which keeps
        // positions aligned.
        final ArrayList<ServiceClass> all_services = new DatabaseHelper(getActivity()).getServicesCategory(category);
        gridView.setAdapter(new ServiceGridAdapter(getActivity(), all_services));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), PayBillService.class);
                // i is the adapter position, so it indexes directly into the list passed to the
                // adapter.
                intent.putExtra("id", all_services.get(i).getId());
                startActivity(intent);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh SellFragment is built, which rereads the quick services from the
                // database. The transaction is added to the back stack, so system back returns to
                // this grid.
                SellFragment sellFragment = new SellFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.nav_host_fragment, sellFragment, "SERVICE");
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        notiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NotificationActivity.class);
                startActivity(intent);
            }
        });

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help center opens only when a network is available; otherwise the shared
                // internet error dialog is shown.
                if (AppConstants.getInstance().isNetworkAvailable(getActivity())) {
                    Intercom.client().displayHelpCenter();
                }
                else{
                    AppConstants.getInstance().displayErrorDialog(getActivity(),AppConstants.INTERNET_ERROR_MSG);
                }
            }
        });
    }
}
