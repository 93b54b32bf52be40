/*
 * Hosts the payment screen, whose three tabs (General, Pay Bill and Receipts) swap their content
 * fragments into paymentFragmentFrameLayout, plus a help icon that opens the Intercom help centre.
 * onViewCreated shows the Intercom launcher, loads GeneralFragment by default, and wires each tab
 * to replace the content and restyle the tabs through paymentSelectTab. The tab TextViews are
 * static, so all instances share them and they hold the views of the most recently created
 * instance.
 */
package com.ralrerex.digiduka.ui.payment;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.ui.home.HomeFragment;
import com.ralrerex.digiduka.ui.shop.ShopFragment;
import com.ralrerex.digiduka.ui.wallet.GeneralFragment;

import io.intercom.android.sdk.Intercom;

public class PaymentFragment extends Fragment {

    public static TextView generalBtn, payBillBtn, receiptsBtn;
    private ImageView paymentFragHelpIcon;
    /**
     * Plain factory; no arguments bundle is set.
     */
    public static PaymentFragment newInstance() {
        return new PaymentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        generalBtn = view.findViewById(R.id.paymentFragBtnGeneral);
        payBillBtn = view.findViewById(R.id.paymentFragBtnPayBill);
        receiptsBtn = view.findViewById(R.id.paymentFragBtnReceipt);
        paymentFragHelpIcon = view.findViewById(R.id.paymentFragHelpIcon);

        //show Intercom Btn
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        // Raises the Intercom launcher by a bottom padding of 150 so it sits above the bottom edge
        // of the screen.
        Intercom.client().setBottomPadding(150);

        //Click for Help Center Access
        paymentFragHelpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Check for connectivity
                if (AppConstants.getInstance().isNetworkAvailable(getActivity())) {
                    Intercom.client().displayHelpCenter();
                } else {
                    AppConstants.getInstance();
                    AppConstants.displayErrorDialog(getActivity(), AppConstants.INTERNET_ERROR_MSG);
                }
            }
        });

        //Loading Fragment General
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.paymentFragmentFrameLayout, new GeneralFragment(), "GENERAL").commit();

        //On fragment btn click
        generalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab replaces the frame's content with a new fragment instance under a fixed
                // tag, using the activity's fragment manager rather than this fragment's child
                // manager. The tapped tab is passed first to paymentSelectTab and the other two
                // follow.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.paymentFragmentFrameLayout, new GeneralFragment(), "GENERAL").commit();
                paymentSelectTab(generalBtn, payBillBtn, receiptsBtn, getActivity());
            }
        });

        payBillBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.paymentFragmentFrameLayout, new PayBillFragment(), "PAYBILL").commit();
                paymentSelectTab(payBillBtn, generalBtn, receiptsBtn, getActivity());
            }
        });

        receiptsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.paymentFragmentFrameLayout, new ReceiptsFragments(), "RECEIPTS").commit();
                paymentSelectTab(receiptsBtn, generalBtn, payBillBtn, getActivity());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity().getSupportFragmentManager().findFragmentByTag("GENERAL") == new HomeFragment()) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.paymentFragmentFrameLayout, new GeneralFragment(), "GENERAL").commit();
            paymentSelectTab(generalBtn, payBillBtn, receiptsBtn, getActivity());
        }else if(getActivity().getSupportFragmentManager().findFragmentByTag("PAYBILL") == new PaymentFragment()){
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.paymentFragmentFrameLayout, new PayBillFragment(), "PAYBILL").commit();
            paymentSelectTab(payBillBtn, generalBtn, receiptsBtn, getActivity());
        }else if(getActivity().getSupportFragmentManager().findFragmentByTag("RECEIPTS") == new ShopFragment()){
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.paymentFragmentFrameLayout, new ReceiptsFragments(), "RECEIPTS").commit();
            paymentSelectTab(receiptsBtn, generalBtn, payBillBtn, getActivity());
        }
    }

    //MAKE SELECTED CATEGORY
    public void paymentSelectTab(TextView selectedView, TextView unselectedView1, TextView unselectedView2, Context context){
        unselectedView1.setBackground(null);
        unselectedView2.setBackground(null);
        unselectedView1.setTextColor(Color.parseColor("#8B8B8B"));
        unselectedView2.setTextColor(Color.parseColor("#8B8B8B"));
        // setBackground exists only from API 16 (Jelly Bean), so older devices fall back to the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            selectedView.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.round_walk_blue));
        }else{
            selectedView.setBackground(ContextCompat.getDrawable(context, R.drawable.round_walk_blue));
        }
        selectedView.setTextColor(Color.parseColor("#FFFFFF"));
    }
}
