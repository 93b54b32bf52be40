/*
 * Runs the first-launch walkthrough: a fullscreen ViewPager of intro pages from
 * WalkthroughAdapter, three indicator buttons that recolour as the page changes, and two exits,
 * one to Signup and one to LoginPhoneNumber. All setup happens in onCreate inside one try block,
 * so a failure partway through is logged and leaves the remaining views unwired.
 */
package com.ralrerex.digiduka.ui.onboard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.adapters.WalkthroughAdapter;
import com.ralrerex.digiduka.controller.ApplicationController;

public class WalkThroughActivity extends AppCompatActivity {
ViewPager viewPager;
WalkthroughAdapter walkthroughAdapter;
Button getStartedBtn, btn1, btn2, btn3;
TextView loginBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.activity_walk_through);

            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Records a preference under the first-launch key as soon as the walkthrough opens,
            // before either exit button is tapped.
            ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_FIRST_LAUNCH, AppConstants.APP_NAME);
            btn1 = findViewById(R.id.walkBtn1);
            btn2 = findViewById(R.id.walkBtn2);
            btn3 = findViewById(R.id.walkBtn3);
            getStartedBtn = findViewById(R.id.walktGetStartedBtn);
            loginBtn = findViewById(R.id.walkLoginBtn);
            viewPager = findViewById(R.id.welcomePager);
            walkthroughAdapter = new WalkthroughAdapter(this);
            viewPager.setAdapter(walkthroughAdapter);


            getStartedBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(WalkThroughActivity.this, Signup.class));
                    // finishAffinity closes this activity and every activity below it in the task,
                    // so Back from Signup leaves the app rather than returning to the walkthrough.
                    finishAffinity();
                }
            });


            loginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // Same pattern as Get Started: the task is cleared so the login screen becomes its
                // root.
                startActivity(new Intent(WalkThroughActivity.this, LoginPhoneNumber.class));
                finishAffinity();
                }
            });



            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Blue marks the current page and grey the others: position 0 lights btn1 and
                    // position 1 lights btn2, while any other position leaves the three
                    // backgrounds as they were.
                    if(position==0){
                        btn1.setBackgroundResource(R.drawable.round_walk_blue);
                        btn2.setBackgroundResource(R.drawable.round_walk_grey);
                        btn3.setBackgroundResource(R.drawable.round_walk_grey);
                    }
                    else if(position==1){
                        btn1.setBackgroundResource(R.drawable.round_walk_grey);
                        btn2.setBackgroundResource(R.drawable.round_walk_blue);
                        btn3.setBackgroundResource(R.drawable.round_walk_grey);
                    }




                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }
         catch(Exception e){
    // Any exception thrown during setup ends up here and is only logged under this tag; the
    // activity itself stays open.
    Log.e("main_activity_error", e.getMessage());
         }




    }



}
