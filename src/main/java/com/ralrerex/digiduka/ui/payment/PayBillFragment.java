/*
 * Builds the Pay Bill tab from four service categories (airtime, utilities, internet and TV,
 * others). For each category it reads the quick services from DatabaseHelper, hides the whole
 * section when there are none, and otherwise adds one tappable icon per service to that section's
 * row. Tapping an icon starts PayBillService with the service id, and tapping a section's More
 * link swaps the host screen for ViewAllServiceFragment set up for that category. initializeViews
 * must run first, because the category loops and the More listeners all use the views it looks up.
 */
package com.ralrerex.digiduka.ui.payment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.ui.services.ViewAllServiceFragment;
import com.ralrerex.digiduka.utility.local_static.DatabaseHelper;
import com.ralrerex.digiduka.utility.local_static.ServiceClass;

import java.util.ArrayList;

public class PayBillFragment extends Fragment {
    /**
     * Rows that receive the service icons, one row per category.
     */
    private LinearLayout airtimeLayout, utilityLayout, internetLayout, otherLayout;
    /**
     * Outer containers of each category, switched between GONE and VISIBLE as a unit depending on
     * whether the category returned any quick services.
     */
    private LinearLayout airtimeLayoutView, utilityLayoutView, internetLayoutView, otherLayoutView;
    private TextView airtimeMore, utilityMore, internetMore, othersMore;
    /**
     * Lists from the last query for each category; they stay null until onViewCreated runs and are
     * only read inside it.
     */
    ArrayList<ServiceClass> serviceClassesAirtime = null, serviceClassesUtility = null, serviceClassesInternet = null, serviceClassesOthers = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_paybill, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initializeViews(view);

        //Check number of quick services available

        //AIRTIME
        serviceClassesAirtime = new DatabaseHelper(getActivity()).getQuickServicesCategory("airtime");
        // An empty list hides the section with GONE rather than INVISIBLE, so a category with zero
        // rows takes no space and leaves no blank gap between the others.
        if(serviceClassesAirtime.size()<1){
            airtimeLayoutView.setVisibility(View.GONE);

        }else{
            airtimeLayoutView.setVisibility(View.VISIBLE);
            // Icons are appended to the row in the order the query returns them.
            for(ServiceClass sc : serviceClassesAirtime){
                addQuickService(airtimeLayout, sc.getId(), sc.getImage());
            }
        }

        //UTILITIES
        serviceClassesUtility = new DatabaseHelper(getActivity()).getQuickServicesCategory("utilities");
        if(serviceClassesUtility.size()<1){
            utilityLayoutView.setVisibility(View.GONE);
        }else{
            utilityLayoutView.setVisibility(View.VISIBLE);
            for(ServiceClass sc : serviceClassesUtility){
                addQuickService(utilityLayout, sc.getId(), sc.getImage());
            }
        }

        //INTERNET AND TV
        serviceClassesInternet = new DatabaseHelper(getActivity()).getQuickServicesCategory("internet_tv");
        if(serviceClassesInternet.size()<1){
            internetLayoutView.setVisibility(View.GONE);
        }else{
            internetLayoutView.setVisibility(View.VISIBLE);
            for(ServiceClass sc : serviceClassesInternet){
                addQuickService(internetLayout, sc.getId(), sc.getImage());
            }
        }

        //OTHERS
        serviceClassesOthers = new DatabaseHelper(getActivity()).getQuickServicesCategory("others");
        if(serviceClassesOthers.size()<1){
            otherLayoutView.setVisibility(View.GONE);
        }else{
            otherLayoutView.setVisibility(View.VISIBLE);
            for(ServiceClass sc : serviceClassesOthers){
                addQuickService(otherLayout, sc.getId(), sc.getImage());
            }
        }


        //Reroute to the Various services group
        airtimeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewAllServiceFragment viewAllServiceFragment = new ViewAllServiceFragment();
                Bundle args = new Bundle();
                args.putString("category", "airtime");
                args.putInt("icon", R.drawable.ic_phone_call_blue);
                args.putInt("name", R.string.airtime);
                viewAllServiceFragment.setArguments(args);
                // The replace targets nav_host_fragment in the activity, not a container inside
                // this fragment, so the whole Pay Bill screen gives way to the full list. No
                // addToBackStack call is made, so the transaction is not added to the back stack.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, viewAllServiceFragment, "PAYBILL").commit();
            }
        });
        utilityMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewAllServiceFragment viewAllServiceFragment = new ViewAllServiceFragment();
                Bundle args = new Bundle();
                args.putString("category", "utilities");
                args.putInt("icon", R.drawable.ic_icon_water_blue);
                args.putInt("name", R.string.utilities);
                viewAllServiceFragment.setArguments(args);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, viewAllServiceFragment, "PAYBILL").commit();
            }
        });
        internetMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewAllServiceFragment viewAllServiceFragment = new ViewAllServiceFragment();
                Bundle args = new Bundle();
                args.putString("category", "internet_tv");
                args.putInt("icon", R.drawable.ic_wifi_blue);
                args.putInt("name", R.string.internetAndTv);
                viewAllServiceFragment.setArguments(args);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, viewAllServiceFragment, "PAYBILL").commit();
            }
        });
        othersMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewAllServiceFragment viewAllServiceFragment = new ViewAllServiceFragment();
                Bundle args = new Bundle();
                args.putString("category", "others");
                args.putInt("icon", R.drawable.ic_other_icon_blue);
                args.putInt("name", R.string.others);
                viewAllServiceFragment.setArguments(args);
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, viewAllServiceFragment, "PAYBILL").commit();
            }
        });
    }

    /**
     * Looks up all twelve views from the inflated layout; onViewCreated calls it before any of
     * them are used.
     */
    private void initializeViews(View view){
        airtimeLayout = view.findViewById(R.id.payBillFragAirtimeLinearLayout);
        utilityLayout = view.findViewById(R.id.payBillFragUtilitiesLinearLayout);
        internetLayout = view.findViewById(R.id.payBillFragInternetAndTvLinearLayout);
        otherLayout = view.findViewById(R.id.payBillFragOthersLinearLayout);

        airtimeLayoutView = view.findViewById(R.id.payBillFragAirtime);
        utilityLayoutView = view.findViewById(R.id.payBillFragUtilities);
        internetLayoutView = view.findViewById(R.id.payBillFragInternetTv);
        otherLayoutView = view.findViewById(R.id.payBillFragOthers);

        airtimeMore = view.findViewById(R.id.payBillFragAirtimeMore);
        utilityMore = view.findViewById(R.id.payBillFragUtilitiesMore);
        internetMore = view.findViewById(R.id.payBillFragInternetTvMore);
        othersMore = view.findViewById(R.id.payBillFragOthersMore);
    }

    //Adds a quick service icon to the given layout; tapping it opens the payment screen for that service
    private void addQuickService(LinearLayout linearLayout, int id, Bitmap image){
        try{
            // Inflating with a null parent means the item's root layout parameters from XML are
            // not applied, and addView then gives it the LinearLayout's default parameters.
            View singleServiceLayout = getLayoutInflater().inflate(R.layout.single_service_grid, null);
            // The view id is set to the service id, so each icon is identifiable by that id; two
            // services sharing an id would produce duplicate view ids in the row.
            singleServiceLayout.setId(id);
            ImageView imageServiceIcon = singleServiceLayout.findViewById(R.id.singleServiceGridImageView);
            imageServiceIcon.setImageBitmap(image);
            linearLayout.addView(singleServiceLayout);
            singleServiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), PayBillService.class);
                    // The service id travels as the "id" extra; the listener captures the method
                    // parameter, not the view.
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
            });
        }catch (Exception e) {
            // A failure for one service skips only that icon. The error is logged only when
            // DEBUG_APP is on and is otherwise dropped.
            if(AppConstants.DEBUG_APP)
                Log.e("ERROR", e.getMessage());
        }
    }
}
