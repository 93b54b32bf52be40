/*
 * Builds the services screen from four categories of quick services read from the local database:
 * airtime, utilities, internet_tv and others. onViewCreated binds the section views through
 * initializeViews first, then, for each category, hides the whole section when the query returns
 * nothing, or adds one tappable tile per service through addQuickService. Each tile opens
 * PayBillService with its service id. Each "more" link swaps in ViewAllServiceFragment, passing
 * the category key, an icon and a title resource. The header icons open notifications, open the
 * Intercom help center when a network is available, or toggle the drawer held statically on
 * MainActivity.
 */
package com.ralrerex.digiduka.ui.services;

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
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.ui.notification.NotificationActivity;
import com.ralrerex.digiduka.ui.payment.PayBillService;
import com.ralrerex.digiduka.utility.local_static.DatabaseHelper;
import com.ralrerex.digiduka.utility.local_static.ServiceClass;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;

public class SellFragment extends Fragment {
    /**
     * The plain layouts are the rows that receive service tiles; the matching "View" layouts are
     * the enclosing sections that are shown or hidden as a whole.
     */
    private LinearLayout airtimeLayout, otherLayout, utilityLayout, internetLayout;
    private LinearLayout airtimeLayoutView, otherLayoutView, utilityLayoutView, internetLayoutView;
    private TextView airtimeMore, othersMore, utilityMore, internetMore;

    /**
     * Null until onViewCreated fills them from the database, one list per category.
     */
    ArrayList<ServiceClass> serviceClassesAirtime = null;
    ArrayList<ServiceClass> serviceClassesUtility = null;
    ArrayList<ServiceClass> serviceClassesInternet = null;
    ArrayList<ServiceClass> serviceClassesOthers = null;

    private ImageView drawerIcon;
    private ImageView notiIcon,helpIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.old_fragment_sell, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Must run before everything below, because the category loops and the "more" listeners
        // dereference the fields it assigns.
        initializeViews(view);
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        Intercom.client().setBottomPadding(150);

        drawerIcon = view.findViewById(R.id.homeFragDrawerIcon);
        notiIcon = view.findViewById(R.id.sellFragNotificationIcon);
        notiIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), NotificationActivity.class);
                startActivity(intent);
            }
        });
        helpIcon = view.findViewById(R.id.sellFragHelpIcon);
        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help center opens only when a network is available; otherwise the shared
                // internet error dialog is shown instead.
                if (AppConstants.getInstance().isNetworkAvailable(getActivity())) {
                    Intercom.client().displayHelpCenter();
                }
                else{
                    AppConstants.getInstance().displayErrorDialog(getActivity(),AppConstants.INTERNET_ERROR_MSG);
                }
            }
        });
        drawerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A detached fragment has no activity, so the click does nothing then; otherwise
                // it flips the drawer's current open state.
                if (getActivity() != null) {
                    if (MainActivity.drawer.isOpen()) {
                        MainActivity.drawer.close();
                    } else {
                        MainActivity.drawer.open();
                    }
                }
            }
        });

        // Each category uses its own DatabaseHelper and the same pattern: an empty list (size
        // below 1) hides the section, and a list of, say, three services shows the section with
        // three tiles in query order. The result is used without a null check.
        serviceClassesAirtime = new DatabaseHelper(getActivity()).getQuickServicesCategory("airtime");
        if (serviceClassesAirtime.size() < 1) {
            airtimeLayoutView.setVisibility(View.GONE);
        } else {
            airtimeLayoutView.setVisibility(View.VISIBLE);
            for (ServiceClass s : serviceClassesAirtime) {
                addQuickService(airtimeLayout, s.getId(), s.getImage());
            }
        }
        serviceClassesUtility = new DatabaseHelper(getActivity()).getQuickServicesCategory("utilities");
        if (serviceClassesUtility.size() < 1) {
            utilityLayoutView.setVisibility(View.GONE);
        } else {
            utilityLayoutView.setVisibility(View.VISIBLE);
            for (ServiceClass s : serviceClassesUtility) {
                addQuickService(utilityLayout, s.getId(), s.getImage());
            }
        }

        serviceClassesInternet = new DatabaseHelper(getActivity()).getQuickServicesCategory("internet_tv");
        if (serviceClassesInternet.size() < 1) {
            internetLayoutView.setVisibility(View.GONE);
        } else {
            internetLayoutView.setVisibility(View.VISIBLE);
            for (ServiceClass s : serviceClassesInternet) {
                addQuickService(internetLayout, s.getId(), s.getImage());
            }
        }
        serviceClassesOthers = new DatabaseHelper(getActivity()).getQuickServicesCategory("others");
        if (serviceClassesOthers.size() < 1) {
            otherLayoutView.setVisibility(View.GONE);
        } else {
            otherLayoutView.setVisibility(View.VISIBLE);
            for (ServiceClass s : serviceClassesOthers) {
                addQuickService(otherLayout, s.getId(), s.getImage());
            }
        }

        // The category string here must match the key used in the query above, so the full list
        // covers the same category as the quick row. The replace is not added to the back stack,
        // and it uses the tag "PAYBILL", as every "more" link does.
        airtimeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewAllServiceFragment viewAllServiceFragment = new ViewAllServiceFragment();
                Bundle bundle = new Bundle();
                // ViewAllServiceFragment reads these three keys; "icon" and "name" carry resource
                // ids, not text or images.
                bundle.putString("category", "airtime");
                bundle.putInt("icon", R.drawable.ic_phone_call_blue);
                bundle.putInt("name", R.string.airtime );
                viewAllServiceFragment.setArguments(bundle);

                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.nav_host_fragment, viewAllServiceFragment, "PAYBILL")
                        .commit();
            }
        });

        utilityMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewAllServiceFragment viewAllServiceFragment = new ViewAllServiceFragment();
                Bundle bundle = new Bundle();
                bundle.putString("category", "utilities");
                bundle.putInt("icon", R.drawable.ic_icon_water_blue);
                bundle.putInt("name", R.string.utilities );
                viewAllServiceFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.nav_host_fragment, viewAllServiceFragment, "PAYBILL")
                        .commit();
            }
        });

        internetMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewAllServiceFragment viewAllServiceFragment = new ViewAllServiceFragment();
                Bundle bundle = new Bundle();
                bundle.putString("category", "internet_tv");
                bundle.putInt("icon", R.drawable.ic_wifi_blue);
                bundle.putInt("name", R.string.internetAndTv );
                viewAllServiceFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.nav_host_fragment, viewAllServiceFragment, "PAYBILL")
                        .commit();
            }
        });

        othersMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewAllServiceFragment viewAllServiceFragment = new ViewAllServiceFragment();
                Bundle bundle = new Bundle();
                bundle.putString("category", "others");
                bundle.putInt("icon", R.drawable.ic_other_icon_blue);
                bundle.putInt("name", R.string.others );
                viewAllServiceFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.nav_host_fragment, viewAllServiceFragment, "PAYBILL")
                        .commit();
            }
        });


    }

    /**
     * Looks up the twelve section, row and link views by id; onViewCreated depends on all of them
     * being set before it goes on.
     */
    private void initializeViews(@NonNull View view) {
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

    /**
     * Inflates one tile for a service, shows its bitmap and makes the tile open the payment screen
     * for that id.
     */
    private void addQuickService(LinearLayout linearLayout, final int id, Bitmap serviceImage) {
        try {
            // With a null parent, the root layout params from the tile XML are not applied;
            // addView below gives the tile the LinearLayout's default params.
            View service = getLayoutInflater().inflate(R.layout.single_service_grid, null);
            // The tile's view id is set to the service id.
            service.setId(id);
            final ImageView singleServiceGridImageView = service.findViewById(R.id.singleServiceGridImageView);
            singleServiceGridImageView.setImageBitmap(serviceImage);

            linearLayout.addView(service);

            service.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), PayBillService.class);
                    // The service id is captured as a final parameter and passed to PayBillService
                    // under the key "id".
                    intent.putExtra("id", id);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            if (AppConstants.DEBUG_APP) {
                Log.e("ERROR", e.getMessage());
            }
        }
    }

    /**
     * Only defers to the superclass, so the tiles are not reloaded on resume; database changes
     * show up only when the view is created again.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
