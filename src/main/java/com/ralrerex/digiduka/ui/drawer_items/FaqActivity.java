/*
 * Activity that only runs the base onCreate and sets no content view, so it shows no screen
 * content.
 */
package com.ralrerex.digiduka.ui.drawer_items;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class FaqActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
