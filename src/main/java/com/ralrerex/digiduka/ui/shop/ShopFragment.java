/*
 * Hosts the shop screen by inflating the fragment_shop_general layout and nothing more;
 * onViewCreated adds no behaviour.
 */
package com.ralrerex.digiduka.ui.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralrerex.digiduka.R;

public class ShopFragment extends Fragment {
    public ShopFragment() {
        // Required empty public constructor
    }

    /**
     * The inflated view is not attached here because the fragment manager adds it to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_shop_general, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }
}
