/*
 * Collects the ID number for the chosen document type, checks it together with the captured images
 * held in SmileIdentityCardCapture.allFiles, and uploads both in one multipart request. onCreate
 * wires the submit button: it shows a progress dialog, rejects an empty number or an empty image
 * list, maps the display name to an id_type value and hands everything to uploadPhotos.
 * uploadPhotos writes each bitmap to a cache file, wraps the files and three text fields as parts,
 * and enqueues the call. The dialog is closed in whichever callback runs, and the success dialog's
 * action returns to MainActivity while closing this screen and those below it.
 */
package com.ralrerex.digiduka.ui.drawer_items.kyc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.UserAPI;
import com.ralrerex.digiduka.model.network.RetrofitClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KycIdentityVerifyNumber extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_id_number);

        // name_key holds the document name chosen earlier and forwarded by both capture screens;
        // it drives the title, for example "Verify Passport", and the id_type sent to the server.
        String selectedVerifyType = getIntent().getStringExtra("name_key");
        TextView titleTextView = findViewById(R.id.verifyUserTitle);
        EditText numberET = findViewById(R.id.verifyNumberEditText);
        Button submitButton = findViewById(R.id.verifyNumberSumbit);
        ImageView closeImageView = findViewById(R.id.verifyUserClosePage);
        ImageView smileImageView1 = findViewById(R.id.smaileImageCapture1);
        ImageView smileImageView2 = findViewById(R.id.smaileImageCapture2);

        titleTextView.setText("Verify " + selectedVerifyType);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens before validation, so every branch must close it: each failure
                // branch hides it here, and the upload path hides it in its callbacks, or in the
                // catch when uploadPhotos throws.
                AppConstants.showDialog(KycIdentityVerifyNumber.this);

                if(numberET.getText().toString().equalsIgnoreCase("")){
                    AppConstants.hideDialog();
                    AppConstants.displayErrorDialog(KycIdentityVerifyNumber.this,"Invalid ID number");
                } else if(SmileIdentityCardCapture.allFiles.size() < 1){
                    AppConstants.hideDialog();
                    AppConstants.displayErrorDialog(KycIdentityVerifyNumber.this,"Invalid scanned photo");
                }
                else{
                    String userId = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ID, "");
                    try{
                        // Matching ignores case: "National ID" becomes national_id, "Alien Card"
                        // becomes alien_id, and "Passport" keeps the default passport. Any other
                        // name sends an empty id_type.
                        String idType = "passport";
                        if(!selectedVerifyType.toLowerCase().equalsIgnoreCase("passport")){
                            if(selectedVerifyType.toLowerCase().equalsIgnoreCase("national id")){
                                idType = "national_id";
                            } else if (selectedVerifyType.toLowerCase().equalsIgnoreCase("alien card")){
                                idType = "alien_id";
                            } else {
                                idType = "";
                            }
                        }
                        // type is fixed to identity_verification, and userId falls back to an
                        // empty string when no id is stored.
                        uploadPhotos(userId, "identity_verification", idType, numberET.getText().toString(), SmileIdentityCardCapture.allFiles);
                    } catch (Exception e){
                        AppConstants.hideDialog();
                        e.printStackTrace();
                    }
                }
            }
        });


        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    /**
     * Encodes the bitmap as PNG bytes. PNG is lossless, so Android ignores the quality value 10.
     */
    public byte[] getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 10, baos);
        return baos.toByteArray();
    }

    /**
     * Sends the bitmaps in list order, each as its own media file part, plus the type, id_type and
     * id_number text parts, with the stored token as a Bearer header. It throws IOException when a
     * cache file cannot be created, and the caller catches that.
     */
    public void uploadPhotos(final String user_id, final String type, final String id_type,
                             final String id_number, final List<Bitmap> bitmapListFiles) throws IOException {
        final List<MultipartBody.Part> parts = new ArrayList<>();
        for (Bitmap bitmap : bitmapListFiles) {
            // Write each bitmap as a JPEG into the cache directory before uploading it
            String fileName = System.currentTimeMillis()+".JPEG";
            File photoFile = new File(getCacheDir(),fileName);
            photoFile.createNewFile();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // JPEG quality 30 of 100 shrinks the file at the cost of detail. The bytes are built
            // in memory and then copied to the cache file, so the part can stream from disk.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(photoFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                fos.write(bitmapdata);
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Every image uses the same field name, media, so the server receives repeated fields
            // in list order: the card first, then the selfie.
            parts.add(prepareFilePart("media", photoFile));
        }

        RequestBody typeRB = createPartFromString(type);
        RequestBody id_typeRB = createPartFromString(id_type);
        RequestBody id_numberRB = createPartFromString(id_number);

        // The text values travel as named parts under these three keys. A HashMap keeps no order
        // among them.
        Map<String, RequestBody> partMap = new HashMap<>();
        partMap.put("type", typeRB);
        partMap.put("id_type", id_typeRB);
        partMap.put("id_number", id_numberRB);
        // The header is "Bearer " plus the saved token, for example "Bearer abc". With no token
        // saved it is just "Bearer ".
        Call<UserAPI.SmileKycUploadResponse> uploadCall = RetrofitClient.getApiService().uploadMultipleFilesDynamic(user_id,
                "Bearer " + ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN, AppConstants.EMPTY_STRING),
                AppConstants.API_VERSION, partMap, parts);
        uploadCall.enqueue(new Callback<UserAPI.SmileKycUploadResponse>() {
            @Override
            public void onResponse(Call<UserAPI.SmileKycUploadResponse> call, Response<UserAPI.SmileKycUploadResponse> response) {
                AppConstants.hideDialog();
                // Only 2xx responses reach this branch, and the body's data.note becomes the
                // success text.
                if (response.isSuccessful()) {
                    AppConstants.displaySuccessDialogWithAction(KycIdentityVerifyNumber.this, response.body().data.note, new Runnable() {
                        @Override
                        public void run() {
                            // Runs when the user acts on the success dialog. It opens
                            // MainActivity, and finishAffinity closes this screen and the
                            // activities below it in the task that share its affinity.
                            Intent mainActivityIntent = new Intent(KycIdentityVerifyNumber.this, MainActivity.class);
                            AppConstants.hideDialog();
                            startActivity(mainActivityIntent);
                            finishAffinity();
                        }
                    });
                } else {
                    // response.message() is the HTTP reason phrase, not the server's error body.
                    AppConstants.displayErrorDialog(KycIdentityVerifyNumber.this, response.message());
                }
            }

            @Override
            public void onFailure(Call<UserAPI.SmileKycUploadResponse> call, Throwable t) {
                t.printStackTrace();
                // On a network failure the dialog closes and the user is told to check the connection.
                AppConstants.hideDialog();
                AppConstants.displayErrorDialog(KycIdentityVerifyNumber.this, AppConstants.INTERNET_ERROR_MSG);
            }
        });
    }

    // Custom methods
    private MultipartBody.Part prepareFilePart(String partName, File photoFile) {
        // Wraps the file as a streamed body tagged image/png and names the part after the file, so
        // the server sees the cache file name.
        File file = new File(photoFile.getPath());
        RequestBody requestFile =
                RequestBody.create(
                        file,
                        MediaType.parse("image/png"));
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    private RequestBody createPartFromString(String value) {
        // Each text value is sent as a plain part typed multipart/form-data.
        return RequestBody.create(
                value, MediaType.parse("multipart/form-data"));
    }


}
