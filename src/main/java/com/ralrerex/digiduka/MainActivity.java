/*
 * Hosts the main screen: a bottom bar that swaps five fragments into one container, and a side
 * drawer with a profile header, a menu list and a logout button. onCreate fills the header from
 * UserAPI.get() and builds the drawer list, adding an extra entry for roles "4" and "8". It then
 * wires the listeners and picks the first fragment: the one a recreated activity finds in the
 * container, overridden by intent extras if they are present. switchToFragment is the single path
 * for changing tabs, and onBackPressed always routes back to home before leaving. The Intercom
 * launcher is shown while the activity is resumed and hidden when it pauses.
 */
package com.ralrerex.digiduka;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.ui.AppBarConfiguration;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.adapters.NavDrawerAdapter;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.AuthAPI;
import com.ralrerex.digiduka.model.api.UserAPI;
import com.ralrerex.digiduka.model.object_class.NavDrawerItem;
import com.ralrerex.digiduka.model.object_class.User;
import com.ralrerex.digiduka.ui.activator.ActivatorFragment;
import com.ralrerex.digiduka.ui.drawer_items.PrinterActivity;
import com.ralrerex.digiduka.ui.drawer_items.PromoCodeActivity;
import com.ralrerex.digiduka.ui.drawer_items.SecurityActivity;
import com.ralrerex.digiduka.ui.drawer_items.ShareAndEarnActivity;
import com.ralrerex.digiduka.ui.drawer_items.SupportActivity;
import com.ralrerex.digiduka.ui.drawer_items.UserProfile;
import com.ralrerex.digiduka.ui.drawer_items.kyc.VerifyUserMain;
import com.ralrerex.digiduka.ui.home.HomeFragment;
import com.ralrerex.digiduka.ui.onboard.LoginPhoneNumber;
import com.ralrerex.digiduka.ui.receipt.ReceiptFragment;
import com.ralrerex.digiduka.ui.services.SellFragment;
import com.ralrerex.digiduka.ui.wallet.WalletFragment;
import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;

import de.hdodenhof.circleimageview.CircleImageView;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;

import org.json.JSONException;

public class MainActivity extends AppCompatActivity {

    /**
     * Static and reassigned on every onCreate, so it refers to the bar of the most recently
     * created instance.
     */
    public static BottomNavigationView bottomNavView;
    private FrameLayout dashFragment;

    //Appbar config
    private AppBarConfiguration mAppBarConfiguration;
    ConstraintLayout profileLayout;
    /**
     * Static, and assigned only after the drawer item listener is registered; that listener reads
     * it only on a click, by which time it is set.
     */
    public static DrawerLayout drawer;
    private ListView drawerList;
    NavDrawerAdapter drawerAdapter;
    ArrayList<NavDrawerItem> drawerItems;
    MaterialLetterIcon letterIcon;
    CircleImageView profileImg;
    TextView nameTV, phoneNumberTV;
    ImageView closeBtn;
    LinearLayout logoutBtn;

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    Fragment homeFragment;
    Fragment servicesFragment;
    Fragment walletFragment;
    Fragment receiptFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        profileLayout = findViewById(R.id.navLayoutProfileView);

        bottomNavView = findViewById(R.id.bottom_navigation_bar);
        dashFragment = findViewById(R.id.nav_host_fragment);
        drawerList = findViewById(R.id.navLayoutMenuList);
        closeBtn = findViewById(R.id.navLayoutCloseBtn);
        logoutBtn = findViewById(R.id.navLayoutLogoutBtn);
        letterIcon = findViewById(R.id.navLayoutProfileLetterIcon);
        profileImg = findViewById(R.id.navLayoutProfileImage);
        nameTV = findViewById(R.id.navLayoutProfileName);
        phoneNumberTV = findViewById(R.id.navLayoutProfilePhoneNumber);

        // The header name is first name, a space, then last name, and the letter icon below takes
        // its text from that same view.
        User user = UserAPI.get();
        nameTV.setText(user.getFirst_name() + " " + user.getLast_name());
        phoneNumberTV.setText(user.getPhone_number());

        // The letter icon is always shown in place of the profile image.
        profileImg.setVisibility(View.INVISIBLE);

        letterIcon.setVisibility(View.VISIBLE);
        letterIcon.setLetter(nameTV.getText().toString());
        letterIcon.setInitials(true);
        // With initials on, the icon is asked for up to two initials drawn from the header name
        // text.
        letterIcon.setInitialsNumber(2);
        letterIcon.setLetterSize(30);


        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, UserProfile.class));

            }
        });
        // Logout asks for confirmation, shows a progress dialog, then calls AuthAPI.logout. Both
        // the success and the error path clear preferences, reset the local database, log out of
        // Intercom and open login with finishAffinity, so local state is wiped even when the
        // server call fails.
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.displayConfirmDialog(MainActivity.this, "Are you sure you want to logout", new Runnable() {
                    @Override
                    public void run() {
                        AppConstants.showDialog(MainActivity.this);
                        try {
                            AuthAPI.logout(new Response.Listener<JsonObject>() {
                                @Override
                                public void onResponse(JsonObject response) {
                                    // On success the preferences are cleared before the database
                                    // reset; the error path below does the reset first.
                                    ApplicationController.getInstance().clearAllPrefs();
                                    ApplicationController.getInstance().getDatabaseHelper().resetDatabase();
                                    Intercom.client().logout();
                                    Intent intentLogin = new Intent(MainActivity.this, LoginPhoneNumber.class);
                                    startActivity(intentLogin);
                                    finishAffinity();
                                    AppConstants.hideDialog();
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // The JSONException is declared by displayVolleyError; its
                                    // handler is the only place on this path that hides the
                                    // progress dialog.
                                    try {
                                        ApplicationController.getInstance().getDatabaseHelper().resetDatabase();
                                        ApplicationController.getInstance().clearAllPrefs();
                                        Intercom.client().logout();
                                        Intent intentLogin = new Intent(MainActivity.this, LoginPhoneNumber.class);
                                        startActivity(intentLogin);
                                        finishAffinity();
                                        AppConstants.displayVolleyError(MainActivity.this, error);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        AppConstants.hideDialog();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // This is reached only when building the logout request throws. The
                            // exception is only printed and no local state is cleared.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // The order of these adds fixes the positions used by the item click switch: 0 Profile
        // through 7 KYC, and 8 Activators only when it is added below.
        drawerItems = new ArrayList<>();
        drawerItems.add(new NavDrawerItem(R.drawable.ic_person_primary, "Profile"));
        drawerItems.add(new NavDrawerItem(R.drawable.ic_drawer_security, "Security"));
        drawerItems.add(new NavDrawerItem(R.drawable.ic_drawer_help, "FAQs"));
        drawerItems.add(new NavDrawerItem(R.drawable.ic_drawer_support, "Support"));
        drawerItems.add(new NavDrawerItem(R.drawable.ic_drawer_printer, "Printer"));
        drawerItems.add(new NavDrawerItem(R.drawable.ic_drawer_share, "Share & Earn"));
        drawerItems.add(new NavDrawerItem(R.drawable.ic_drawer_promo_code, "Promo Code"));
        drawerItems.add(new NavDrawerItem(R.drawable.ic_baseline_verified_user_24, "Verify Account (KYC)"));

        // The role is read as a string. Only "4" or "8" show the activator tab and add the drawer
        // entry; any other value, including the "" default, hides the tab.
        String role = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ROLE, "");
        if (role.equalsIgnoreCase("4") || role.equalsIgnoreCase("8")) {
            bottomNavView.getMenu().findItem(R.id.bottom_nav_activator).setVisible(true);
            drawerItems.add(new NavDrawerItem(R.drawable.ic_baseline_people_alt_black, "Activators"));
        } else {
            bottomNavView.getMenu().findItem(R.id.bottom_nav_activator).setVisible(false);
        }

        drawerAdapter = new NavDrawerAdapter(this, drawerItems);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer is closed before every position is handled, including positions that
                // match no case.
                drawer.close();
                switch (position) {
                    case 0:
                        startActivity(new Intent(MainActivity.this, UserProfile.class));
                        break;
                    case 1:
                        startActivity(new Intent(MainActivity.this, SecurityActivity.class));
                        break;
                    case 2:
                        // FAQs opens the Intercom help center only when a network is available,
                        // and otherwise shows the internet error dialog.
                        if (AppConstants.getInstance().isNetworkAvailable(MainActivity.this))
                            Intercom.client().displayHelpCenter();
                        else
                            AppConstants.displayErrorDialog(MainActivity.this, AppConstants.INTERNET_ERROR_MSG);
                        break;
                    case 3:
                        startActivity(new Intent(MainActivity.this, SupportActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(MainActivity.this, PrinterActivity.class));
                        break;
                    case 5:
                        startActivity(new Intent(MainActivity.this, ShareAndEarnActivity.class));
                        break;
                    case 6:
                        startActivity(new Intent(MainActivity.this, PromoCodeActivity.class));
                        break;
                    case 7:
                        startActivity(new Intent(MainActivity.this, VerifyUserMain.class));
                        break;
                    // Position 8 exists only for the roles above. It swaps the container to the
                    // activator fragment without setting the bottom bar's checked item.
                    case 8:
                        switchToFragment(4);
                        break;
                    default:
                        break;
                }
            }
        });

        drawer = findViewById(R.id.drawer_layout);


        // The drawer toggle is created only if the home item is checked at this point, and no
        // toolbar is passed to it.
        if (bottomNavView.getMenu().findItem(R.id.bottom_nav_home).isChecked()) {
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
        }

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isOpen())
                    drawer.close();
            }
        });

        // Restores the tab of the fragment that a recreated activity finds in the container
        // (whatever tag it was added under) and otherwise falls back to home.
        if (getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof HomeFragment) {
            switchToFragment(0);
        } else if (getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof SellFragment) {
            switchToFragment(1);
        } else if (getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof WalletFragment) {
            switchToFragment(2);
        } else if (getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof ReceiptFragment) {
            switchToFragment(3);
        } else if (getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof ActivatorFragment) {
            switchToFragment(4);
        } else {
            switchToFragment(0);
        }

        // Attached only after the initial fragment has been chosen.
        bottomNavView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Each extra must equal its own key ignoring case; for example WALLET set to "wallet"
        // opens the wallet tab. getIntent returns the same intent after recreation, so these
        // extras override the restored fragment then too. Any exception leaves the fragment
        // already chosen.
        try {
            Intent intent = getIntent();
            if (intent.getStringExtra("SERVICE") != null
                    && intent.getStringExtra("SERVICE").equalsIgnoreCase("SERVICE")) {
                bottomNavView.getMenu().findItem(R.id.bottom_nav_service).setChecked(true);
                switchToFragment(1);
            } else if (intent.getStringExtra("WALLET") != null
                    && intent.getStringExtra("WALLET").equalsIgnoreCase("WALLET")) {
                bottomNavView.getMenu().findItem(R.id.bottom_nav_wallet).setChecked(true);
                switchToFragment(2);
            } else if (intent.getStringExtra("TRANS") != null
                    && intent.getStringExtra("TRANS").equalsIgnoreCase("TRANS")) {
                // The receipt built here carries TRANS_ID as an argument and is tagged "RECEIPT",
                // unlike the "TRANS" tag that switchToFragment uses.
                String id = intent.getStringExtra("TRANS_ID");
                ReceiptFragment receiptFragment = new ReceiptFragment();
                Bundle bundle = new Bundle();
                bundle.putString("TRANS_ID", id);
                receiptFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, receiptFragment, "RECEIPT").commit();
                bottomNavView.getMenu().findItem(R.id.bottom_nav_receipt).setChecked(true);
            } else if (intent.getStringExtra("ACTIVATOR") != null
                    && intent.getStringExtra("ACTIVATOR").equalsIgnoreCase("ACTIVATOR")) {
                bottomNavView.getMenu().findItem(R.id.bottom_nav_activator).setChecked(true);
                switchToFragment(4);
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Intercom's launcher and push handling are refreshed on every resume, and its bottom
        // padding is set to 150 each time.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
        Intercom.client().setBottomPadding(150);
        Intercom.client().handlePushMessage();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the launcher whenever this screen leaves the foreground, mirroring onResume.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
    }

    /**
     * Returning true lets the bar show the tapped item as selected; ids not listed return false
     * and the selection stays unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.bottom_nav_home:
                    switchToFragment(0);
                    return true;
                case R.id.bottom_nav_service:
                    switchToFragment(1);
                    return true;
                case R.id.bottom_nav_wallet:
                    switchToFragment(2);
                    return true;
                case R.id.bottom_nav_receipt:
                    switchToFragment(3);
                    return true;
                case R.id.bottom_nav_activator:
                    switchToFragment(4);
                    return true;
            }
            return false;
        }
    };

    /**
     * Maps 0 to home, 1 to sell, 2 to wallet, 3 to receipt and 4 to activator; any other number
     * does nothing. Each call replaces the container with a new instance and adds no back stack
     * entry, so Back is handled only by onBackPressed. The "HOME" tag is the one onBackPressed
     * looks up.
     */
    public void switchToFragment(int fragmentNumber) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentNumber == 0) {
            fragmentManager.beginTransaction().replace(R.id.nav_host_fragment, new HomeFragment(), "HOME").commit();
        } else if (fragmentNumber == 1) {
            // The sell and receipt fragments are tagged "SERVICE" and "TRANS" here.
            fragmentManager.beginTransaction().replace(R.id.nav_host_fragment, new SellFragment(), "SERVICE").commit();
        } else if (fragmentNumber == 2) {
            fragmentManager.beginTransaction().replace(R.id.nav_host_fragment, new WalletFragment(), "WALLET").commit();
        } else if (fragmentNumber == 3) {
            fragmentManager.beginTransaction().replace(R.id.nav_host_fragment, new ReceiptFragment(), "TRANS").commit();
        } else if (fragmentNumber == 4) {
            fragmentManager.beginTransaction().replace(R.id.nav_host_fragment, new ActivatorFragment(), "ACTIVATOR").commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from any tab other than home checks the home item and switches to home. For
        // example, on the wallet tab the first Back shows home, and the second closes the task.
        HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("HOME");
        if (homeFragment != null && homeFragment.isVisible()) {
            // On home, Back first closes an open drawer; only a further Back with the drawer shut
            // calls finishAffinity.
            if (drawer.isOpen()) {
                drawer.close();
            } else
                finishAffinity();
        } else {
            bottomNavView.getMenu().findItem(R.id.bottom_nav_home).setChecked(true);
            switchToFragment(0);
        }
    }
}
