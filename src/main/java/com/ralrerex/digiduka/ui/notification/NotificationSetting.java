/*
 * Shows a notification settings screen with push and sound switches and a help icon that opens the
 * Intercom help center when a network is available, or else the app's internet error dialog.
 */
package com.ralrerex.digiduka.ui.notification;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;

import io.intercom.android.sdk.Intercom;

public class NotificationSetting extends AppCompatActivity {

    ImageView helpIcon;
    Switch pushSwitch, soundSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notification_setting);
        helpIcon = findViewById(R.id.notifySettingHelpIcon);
        // Both switches are only looked up; this class neither reads nor changes their state and
        // sets no listeners on them.
        pushSwitch = findViewById(R.id.notifySettingPushSwitch);
        soundSwitch = findViewById(R.id.notifySettingSoundSwitch);

        helpIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppConstants.getInstance().isNetworkAvailable(NotificationSetting.this)){
                    Intercom.client().displayHelpCenter();
                }else{
                    AppConstants.getInstance().displayErrorDialog(NotificationSetting.this, AppConstants.INTERNET_ERROR_MSG);
                }
            }
        });
    }
}
