/*
 * Lists three identity document types. Tapping one remembers its name and, once camera permission
 * is held, starts SmileIdentityCardCapture with that name under "name_key". If the permission is
 * missing, it is requested, and onRequestPermissionsResult starts the same screen with the
 * remembered type when it is granted. A static helper also shows a simple success dialog.
 */
package com.ralrerex.digiduka.ui.drawer_items.kyc;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.adapters.ListItemAdapter;
import com.ralrerex.digiduka.model.object_class.ItemClass;

import java.util.ArrayList;

public class KycIdentitySelectType extends AppCompatActivity {
    /**
     * Request code for the camera permission; onRequestPermissionsResult acts only on this code.
     */
    public static final int REQUEST_CAMERA = 111;
    public static final int CAMERA_CODE_DOCUMENT = 112, CAMERA_CODE_USER = 113;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static Uri locationForPhotos;
    /**
     * Held in a field because the permission answer arrives later, in a separate callback that
     * still needs the chosen type.
     */
    String selectedVerifyType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_verify_type);
        ListView list = findViewById(R.id.selectVerifyList);
        ImageView close = findViewById(R.id.verifyMainClosePage);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Each item carries the name passed on as the document type and an icon decoded from a
        // drawable. The list order decides which item a click position selects.
        ArrayList<ItemClass> items = new ArrayList<>();
        items.add(new ItemClass("Passport", BitmapFactory.decodeResource(this.getResources(), R.drawable.outline_portrait_white), "Passport"));
        items.add(new ItemClass("National ID", BitmapFactory.decodeResource(this.getResources(), R.drawable.outline_badge_white), "National ID"));
        items.add(new ItemClass("Alien Card", BitmapFactory.decodeResource(this.getResources(), R.drawable.outline_photo_camera_front_white), "Alien Card"));

        ListItemAdapter listItemAdapter = new ListItemAdapter(this, items);

        // Setting the list adapter
        list.setAdapter(listItemAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Remember the chosen type so it is available after the permission result
                selectedVerifyType = items.get(position).getName();

                // Both branches below show the same toast and request the camera permission; the
                // flow resumes in onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(KycIdentitySelectType.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    if (ActivityCompat.shouldShowRequestPermissionRationale(KycIdentitySelectType.this,
                            Manifest.permission.CAMERA)) {
                        AppConstants.getToastCenter(KycIdentitySelectType.this, "We need your permission to access the camera");

                        ActivityCompat.requestPermissions(KycIdentitySelectType.this,
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA);
                    } else {
                        AppConstants.getToastCenter(KycIdentitySelectType.this, "We need your permission to access the camera");

                        ActivityCompat.requestPermissions(KycIdentitySelectType.this,
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA);
                    }
                } else {

                    // With the permission already held, the capture screen opens straight away
                    // with the chosen type.
                    Intent intent = new Intent(KycIdentitySelectType.this, SmileIdentityCardCapture.class);
                    intent.putExtra("name_key", selectedVerifyType);
                    startActivity(intent);
                }


            }
        });


    }

    /**
     * Shows a cancelable dialog with msg, whose button closes it. It needs only a Context because
     * it is static.
     */
    public static void displaySuccessDialog(Context context, String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dailog_success_message);
        dialog.setCancelable(true);
        TextView messageTV = dialog.findViewById(R.id.dialogSuccessMessageTV);
        messageTV.setText(msg);
        Button closeDialog = dialog.findViewById(R.id.dialogSuccessSubmitBtn);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.show();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // A grant starts the capture screen with the type remembered at the click. A denial
            // only shows a toast, and the user must tap an item again.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(KycIdentitySelectType.this, SmileIdentityCardCapture.class);
                intent.putExtra("name_key", selectedVerifyType);
                startActivity(intent);
            } else {
                AppConstants.getToastCenter(KycIdentitySelectType.this, "We need your permission to access the camera");
            }
        }

    }

}
