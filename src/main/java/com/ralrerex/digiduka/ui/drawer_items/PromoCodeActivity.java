/*
 * Redeems a promo code and lists the user's coupons through ReferralAPI. Submit trims the input,
 * accepts only 4 to 15 characters, shows a progress dialog and calls redeemPromo; success shows a
 * message and refreshes the coupons, while a network error is shown through
 * AppConstants.displayVolleyError. getCoupon runs on every onResume and after each successful
 * redeem, and it replaces or clears the list adapter. The help icon opens
 * AppConstants.REFERRAL_HELP in a browser.
 */
package com.ralrerex.digiduka.ui.drawer_items;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.adapters.CouponAdapter;
import com.ralrerex.digiduka.model.api.ReferralAPI;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.ralrerex.digiduka.model.object_class.CouponClass;

import java.util.ArrayList;

import org.json.JSONException;

public class PromoCodeActivity extends AppCompatActivity {

    ImageView backBtn;
    ListView listView;
    TextView couponsTitle;
    EditText promoCodeET;
    Button submitBtn;
    ImageView helpIcon;

    CouponAdapter couponAdapter;

    ArrayList<CouponClass> couponClasses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_promo_code);

        backBtn = findViewById(R.id.promoCodeActBackBtn);
        helpIcon = findViewById(R.id.promoCodeFragHelpIcon);
        promoCodeET = findViewById(R.id.promoCodeEditText);
        submitBtn = findViewById(R.id.promoCodeSubmitBtn);
        couponsTitle = findViewById(R.id.fragPromoCouponsTitle);
        listView = findViewById(R.id.fragPromoCouponListView);

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming first means spaces around the code neither count toward its length nor
                // reach the server.
                String promoCode = promoCodeET.getText().toString().trim();

                if (promoCode.equals("")){
                    AppConstants.getInstance().displayErrorDialog(PromoCodeActivity.this,"Promo code cannot be empty.");
                }else if (((promoCode.length() >= 4) && (promoCode.length() <= 15))) {
                    // Every path after this, whether success, error or JSON failure, calls
                    // hideDialog, so the progress dialog does not stay up.
                    AppConstants.showDialog(PromoCodeActivity.this);
                    try {
                        ReferralAPI.redeemPromo(promoCode, AppConstants.APP_SOURCE, new Response.Listener<NetworkSearchQueryResponse>() {
                            @Override
                            public void onResponse(NetworkSearchQueryResponse response) {
                                AppConstants.getInstance().displaySuccessDialog(PromoCodeActivity.this,"Referral code redeemed successfully.");
                                // Refreshes the list so a coupon from the redeemed code can appear
                                // without leaving the screen.
                                getCoupon();
                                AppConstants.hideDialog();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                AppConstants.hideDialog();
                                try {
                                    AppConstants.displayVolleyError(PromoCodeActivity.this, error);
                                } catch (Exception e) {
                                    AppConstants.hideDialog();
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppConstants.hideDialog();
                    }
                    // Runs right after the request is sent, before any reply, so the field is
                    // empty even if redeeming later fails.
                    promoCodeET.setText("");
                }else{
                    AppConstants.getInstance().displayErrorDialog(PromoCodeActivity.this,"Invalid promo code.");
                }

            }
        });


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with CATEGORY_BROWSABLE lets the system open the help address in a
                // browser.
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                browserIntent.setData(Uri.parse(AppConstants.REFERRAL_HELP));
                startActivity(browserIntent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on the first display and on every return, so the list follows coupons gained
        // elsewhere.
        getCoupon();
    }

    /**
     * Each reply builds a new CouponAdapter from response.data; on a network error the error
     * listener does nothing, so the earlier list and title stay as they were.
     */
    public void getCoupon() {
        try {
            ReferralAPI.getCoupons(new Response.Listener<ReferralAPI.CouponResponse>() {
                @Override
                public void onResponse(ReferralAPI.CouponResponse response) {
                    // An empty result hides the title and drops the coupons listed earlier.
                    if (response.data.size() > 0){
                        couponAdapter = new CouponAdapter(PromoCodeActivity.this, response.data);
                        listView.setAdapter(couponAdapter);
                        // The title shows only while at least one coupon is listed.
                        couponsTitle.setVisibility(View.VISIBLE);

                    }else {
                        listView.setAdapter(null);
                        couponsTitle.setVisibility(View.GONE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
