/*
 * Hosts a two-tab wallet screen. On view creation it wires up the notification, Intercom help and
 * navigation drawer icons, and it swaps either a GeneralFragment or a CommissionFragment into
 * paymentFragmentFrameLayout; the commission tab is chosen when the arguments carry the key
 * "commission". Each tab click repeats the same replace transaction and then calls
 * paymentSelectTab to restyle the two tab TextViews. All transactions go through the host
 * activity's support fragment manager. The drawer toggle reads the static MainActivity.drawer, so
 * that field must be set before the icon is tapped.
 */
package com.ralrerex.digiduka.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.ui.commission.CommissionFragment;
import com.ralrerex.digiduka.ui.home.HomeFragment;
import com.ralrerex.digiduka.ui.notification.NotificationActivity;
import com.ralrerex.digiduka.ui.payment.PaymentFragment;

import io.intercom.android.sdk.Intercom;

public class WalletFragment extends Fragment {


    /**
     * Factory that returns a fresh PaymentFragment with no arguments, so no "key" entry is set on
     * it.
     */
    public static PaymentFragment newInstance() {
        return new PaymentFragment();

    }
    /**
     * These fields are static, so the two tab views are shared by every WalletFragment instance
     * and outlive the view; each onViewCreated overwrites them with the newest layout's views.
     */
    public static TextView generalBtn, commissionBtn;
    private ImageView paymentFragHelpIcon, drawerIcon;
    /**
     * Tab key read from the arguments; it stays empty when the "key" entry is absent.
     */
    String  fragmentKey = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflates without attaching (false) because the fragment manager adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.old_fragment_wallet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        drawerIcon = view.findViewById(R.id.homeFragDrawerIcon);
        generalBtn = view.findViewById(R.id.paymentFragBtnGeneral);
        commissionBtn = view.findViewById(R.id.paymentFragBtnPayBill);
        ImageView notificationIcon = view.findViewById(R.id.homeFragNotificationIcon);
        paymentFragHelpIcon = view.findViewById(R.id.paymentFragHelpIcon);

        notificationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotificationActivity.class);
                startActivity(intent);
            }
        });

        // Replace fragment with General Fragment as the default fragment after open payment
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.paymentFragmentFrameLayout, new GeneralFragment(), "PAYMENTS")
                .commit();

        paymentFragHelpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Intercom's help center needs network access, so an offline tap shows the shared
                // internet-error dialog instead.
                if ( AppConstants.getInstance().isNetworkAvailable(getActivity()))
                    Intercom.client().displayHelpCenter();

                else {
                    AppConstants.getInstance().displayErrorDialog(getActivity(), AppConstants.INTERNET_ERROR_MSG);
                }
            }
        });

        try {
            // getArguments() is null when the fragment was created without a Bundle. The
            // NullPointerException that follows lands in the catch below, which leaves the General
            // tab that the earlier transaction loaded.
            fragmentKey = getArguments().getString("key", "");
            Log.d("FRAG_KEY", fragmentKey);
            // The match ignores case, so "Commission" or "COMMISSION" also open the commission
            // tab; any other value, including the empty default, loads General.
            if (fragmentKey != null && fragmentKey.equalsIgnoreCase("commission")) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.paymentFragmentFrameLayout, new CommissionFragment(), "COMMISSION")
                        .commit();
                // commit() only schedules the swap, so the tab styling is applied before the child
                // fragment actually appears.
                paymentSelectTab(commissionBtn, generalBtn, getActivity());

            } else
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.paymentFragmentFrameLayout, new GeneralFragment(), "PAYMENTS")
                        .commit();
        } catch (Exception e){

            e.printStackTrace();
        }

        generalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds a new GeneralFragment and replaces whatever is in the
                // container, even when General is already showing, so that tab's state is rebuilt.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.paymentFragmentFrameLayout, new GeneralFragment(), "PAYMENTS")
                        .commit();
                paymentSelectTab(generalBtn, commissionBtn, getActivity());
            }
        });

        commissionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.paymentFragmentFrameLayout, new CommissionFragment(), "COMMISSION")
                        .commit();
                paymentSelectTab(commissionBtn, generalBtn, getActivity());
            }
        });

        drawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getActivity() is null once the fragment is detached, and the toggle is skipped
                // then. Otherwise the drawer is opened or closed depending on its current state.
                if (getActivity() != null) {
                    if (MainActivity.drawer.isOpen()) {
                        MainActivity.drawer.close();
                    } else {
                        MainActivity.drawer.open();
                    }

                }
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity().getSupportFragmentManager().findFragmentByTag("GENERAL") == new HomeFragment()){
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.paymentFragmentFrameLayout, new GeneralFragment(), "GENERAL")
                    .commit();
            paymentSelectTab(generalBtn, commissionBtn, getActivity());
        }else if(getActivity().getSupportFragmentManager().findFragmentByTag("COMMISSION") == new PaymentFragment()){
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.paymentFragmentFrameLayout, new CommissionFragment(), "COMMISSION")
                    .commit();
            paymentSelectTab(commissionBtn, generalBtn, getActivity());
        }
    }

    /**
     * selectedTab gets the blue rounded background and white text. unselectedTab is cleared to no
     * background and grey text.
     */
    public void paymentSelectTab(TextView selectedTab, TextView unselectedTab, Context context) {

        // Passing null removes the background entirely rather than setting a transparent drawable.
        unselectedTab.setBackground(null);
        unselectedTab.setTextColor(Color.parseColor("#8B8B8B"));
        // setBackground exists only from API 16 (Jelly Bean), so older devices go through the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            selectedTab.setBackgroundDrawable(ContextCompat.getDrawable
                    (getActivity(), R.drawable.round_walk_blue));
        } else {
            selectedTab.setBackground(ContextCompat.getDrawable(context, R.drawable.round_walk_blue));

        }
        selectedTab.setTextColor(Color.parseColor("#FFFFFF"));

    }

}
