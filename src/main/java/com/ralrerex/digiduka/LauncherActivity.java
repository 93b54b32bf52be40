/*
 * Shows a full-screen splash for three seconds, then opens the walkthrough, the phone-number login
 * or the main screen, depending on two stored preferences read in onCreate. A background thread
 * does the wait and the routing, and onDestroy interrupts it.
 */
package com.ralrerex.digiduka;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.ui.onboard.LoginPhoneNumber;
import com.ralrerex.digiduka.ui.onboard.WalkThroughActivity;

public class LauncherActivity extends AppCompatActivity {

    /**
     * Both hold the preference values read in onCreate; a value equal to
     * AppConstants.EMPTY_STRING, the default passed when reading, counts as not set.
     */
    private String token = "", firstLaunch = "";
    private Thread splashThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        token = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN, AppConstants.EMPTY_STRING);
        firstLaunch = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_FIRST_LAUNCH, AppConstants.EMPTY_STRING);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(3000);

                    // The first-launch check comes before the token check, so a stored token alone
                    // still leads to the walkthrough. Each branch calls finish so Back cannot
                    // return to the splash.
                    if (firstLaunch.equalsIgnoreCase(AppConstants.EMPTY_STRING)) {
                        Intent intentWalkthrough = new Intent(LauncherActivity.this, WalkThroughActivity.class);
                        startActivity(intentWalkthrough);
                        finish();
                    } else if (token.equalsIgnoreCase(AppConstants.EMPTY_STRING)) {
                        Intent intentLogin = new Intent(LauncherActivity.this, LoginPhoneNumber.class);
                        startActivity(intentLogin);
                        finish();
                    } else {
                        Intent intentMain = new Intent(LauncherActivity.this, MainActivity.class);
                        startActivity(intentMain);
                        finish();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        splashThread.start();
    }

    /**
     * Stops the pending delay when the splash goes (Back or rotation), so the left or replaced
     * splash opens no screen; a recreated splash starts its own delay.
     */
    @Override
    protected void onDestroy() {
        splashThread.interrupt();
        super.onDestroy();
    }
}
