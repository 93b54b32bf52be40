/*
 * Lists coupons, one row each, built from a single_coupon_view layout. Each row shows the code,
 * the currency and redeem amount, an optional message, and a formatted expiry time.
 */
package com.ralrerex.digiduka.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.model.object_class.CouponClass;

import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter {
    ArrayList<CouponClass> coupons;
    Context ctx;
    public CouponAdapter(Context ctx,ArrayList<CouponClass> coupons){
        this.coupons = coupons;
        this.ctx = ctx;
    }
    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int i) {
        return coupons.get(i);
    }

    @Override
    public long getItemId(int i) {
        // indexOf returns the first element equal to the one at i. If two coupons are equal under
        // CouponClass.equals, the later one gets the earlier index as its id.
        return coupons.indexOf((coupons.get(i)));
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CouponClass couponClass = coupons.get(i);
        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.single_coupon_view,null);
        TextView title = row.findViewById(R.id.singleCouponTitle);
        TextView subTitle = row.findViewById(R.id.singleCouponSubTitle);
        TextView desc  = row.findViewById(R.id.singleCouponDesc);
        TextView message = row.findViewById(R.id.singleCouponMessage);
        title.setText("coupon code - "+couponClass.getCode());
        subTitle.setText("Amount "+couponClass.getCurrency()+couponClass.getRedeemer_amount());
        message.setText(couponClass.getMessage());
        // A null message collapses the message view with GONE so it takes no space, and any other
        // value makes it visible again.
        if(couponClass.getMessage() == null){
            message.setVisibility(View.GONE);
        }else{
            message.setVisibility(View.VISIBLE);
        }
        // The first 16 characters keep the date and the hours and minutes, and the "T" becomes a
        // space. For example, "YYYY-MM-DDTHH:MM:SS" becomes "YYYY-MM-DD HH:MM" before
        // changeStringFormat. An expiry string shorter than 16 characters throws here.
        desc.setText("Expires on : "+AppConstants.changeStringFormat(couponClass.getExpire_date().substring(0,16).replace("T"," ")));
        return  row;
    }
}
