/*
 * Support screen offering two contact routes: a chat button that opens the Intercom messenger and
 * an email button that opens a mail composer. The user read from UserAPI in onCreate supplies the
 * first name for the email subject and the phone number for the body. The back button just calls
 * onBackPressed.
 */
package com.ralrerex.digiduka.ui.drawer_items;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.model.api.UserAPI;
import com.ralrerex.digiduka.model.object_class.User;

import io.intercom.android.sdk.Intercom;

public class SupportActivity extends AppCompatActivity {
    ImageView backBtn;
    LinearLayout chat, email;
    User loggedInUser;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_support);

        backBtn = findViewById(R.id.supportActBackBtn);
        chat = findViewById(R.id.supportChatButton);
        email = findViewById(R.id.supportEmailButton);

        // Read once when the screen is created; the email button uses this copy.
        loggedInUser = UserAPI.get();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intercom.client().displayMessenger();
            }
        });

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type asks for mail apps; the subject and body identify the
                // user by first name and phone number.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Support needed - "+loggedInUser.getFirst_name());
                emailIntent.putExtra(Intent.EXTRA_TEXT   , "\n\n\nPhone number : "+loggedInUser.getPhone_number()+" \nSource : Android app");
                try {
                    startActivity(Intent.createChooser(emailIntent, "Sending Mail..."));
                } catch (ActivityNotFoundException ex) {
                    AppConstants.displayErrorDialog(SupportActivity.this , "You must have a mail client installed");
                }

            }
        });

    }
}
