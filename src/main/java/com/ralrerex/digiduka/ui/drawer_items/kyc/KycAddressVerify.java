/*
 * Collects an address and one supporting file for address KYC and submits both. Browse asks for
 * storage-read permission if needed and then opens a system file chooser. onActivityResult stores
 * the chosen Uri and shows its path, and the continue button requires that path. Continue shows a
 * progress dialog, and uploadFile posts the file as multipart through Retrofit. The id of the
 * first stored file goes to the front of filesIds and is sent with the address through
 * UserAPI.sendKycAddress over Volley. On success the user sees the server's note or a default
 * message, then is taken to MainActivity with this task's activities closed.
 */
package com.ralrerex.digiduka.ui.drawer_items.kyc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.VolleyError;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.api.UserAPI;
import com.ralrerex.digiduka.model.network.APIService;
import com.ralrerex.digiduka.model.network.FileUtils;
import com.ralrerex.digiduka.model.network.ImageUploadResponse;
import com.ralrerex.digiduka.model.network.NetworkClient;
import com.ralrerex.digiduka.model.network.NetworkSearchQueryResponse;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class KycAddressVerify extends AppCompatActivity {
    ImageView backBtn;
    Button browseBtn, continueBtn;
    EditText addressEt;
    TextView fileUrlTv;

    /**
     * Static, so it is shared by every instance of this screen. It is recreated in onCreate, so
     * each new screen starts with an empty list.
     */
    public static ArrayList<String> filesIds;

    /**
     * Separate request codes let onRequestPermissionsResult and onActivityResult tell their own
     * callbacks apart.
     */
    int PERMISSION_REQUEST_CODE = 1, PICKFILE_RESULT_CODE = 2;
    /**
     * Used only for display and logging; the upload reads fileUri instead.
     */
    private String filePath;
    /**
     * The content Uri returned by the chooser, which uploadFile turns into a File through
     * FileUtils.
     */
    private Uri fileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc_address_verify);

        browseBtn = findViewById(R.id.verifyAddressSBrowseBtn);
        continueBtn = findViewById(R.id.verifyAddressSubmit);
        addressEt = findViewById(R.id.verifyAddressEditText);
        fileUrlTv = findViewById(R.id.verifyAddressSelectedUrl);
        backBtn = findViewById(R.id.verifyAddressClosePage);
        // Pre-fills the address from the cached user so it can be confirmed or edited; a null
        // address gives an empty field.
        addressEt.setText((UserAPI.get().getAddress() != null) ? UserAPI.get().getAddress() : "");
        // Resetting here clears ids left in the static list by an earlier screen.
        filesIds = new ArrayList<>();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        browseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // on below line we are checking the permissions.
                if (ActivityCompat.checkSelfPermission(KycAddressVerify.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //Asking users for permission
                    if (ActivityCompat.shouldShowRequestPermissionRationale(KycAddressVerify.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // Both branches show the same toast and request the permission. The answer
                        // arrives in onRequestPermissionsResult, which opens the chooser only if
                        // the permission was granted.
                        AppConstants.getToastCenter(KycAddressVerify.this,"We need permission to access your files");
                        ActivityCompat.requestPermissions(KycAddressVerify.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                    } else {
                        AppConstants.getToastCenter(KycAddressVerify.this,"We need permission to access your files");
                        ActivityCompat.requestPermissions(KycAddressVerify.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                    }
                } else {
                    // on below line we are opening the file chooser.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // The wildcard MIME type lets the user pick any kind of file. Unlike the
                    // chooser opened after a grant, this intent adds no CATEGORY_OPENABLE.
                    intent.setType("*/*");
                    Intent chosenFile = Intent.createChooser(intent, "Choose a file");
                    // The picked file comes back to onActivityResult under PICKFILE_RESULT_CODE.
                    startActivityForResult(chosenFile, PICKFILE_RESULT_CODE);
                }
            }
        });


        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text of fileUrlTv stands for having chosen a file, since onActivityResult
                // sets it from the picked Uri. Both checks trim, so whitespace alone fails.
                if (addressEt.getText().toString().trim().equalsIgnoreCase("")) {
                    AppConstants.displayErrorDialog(KycAddressVerify.this, "Invalid verification address");
                } else if (fileUrlTv.getText().toString().trim().equalsIgnoreCase("")) {
                    AppConstants.displayErrorDialog(KycAddressVerify.this, "Invalid file selected");
                } else {
                    // Each failure path in uploadFile and its callbacks hides this dialog. On
                    // success it is hidden by the success dialog's action just before moving on.
                    AppConstants.showDialog(KycAddressVerify.this);
                    try {
                        // The catch covers failures thrown before the request is queued, such as
                        // building the File or the request body.
                        uploadFile(fileUri);
                    } catch (Exception e) {
                        AppConstants.hideDialog();
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //for getting the required permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this screen's permission request is handled; other codes just go to the superclass.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, is treated the same as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // after the permission is granted we open the file chooser.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    // CATEGORY_OPENABLE limits the choice to content that can be opened as a
                    // stream.
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    Intent chosenFile = Intent.createChooser(intent, "Choose a file");
                    startActivityForResult(chosenFile, PICKFILE_RESULT_CODE);
                }
            } else {
                AppConstants.getToastCenter(KycAddressVerify.this, "Permission Denied");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // checking if the browsed file is ok
        if (requestCode == PICKFILE_RESULT_CODE && resultCode == RESULT_OK) {
            if (null == data) return;
            fileUri = data.getData();
            // For a content Uri this path is only a display string; the upload reads the Uri
            // through FileUtils.
            filePath = fileUri.getPath();
            fileUrlTv.setText(filePath);
            Log.d("ADD_FILE", filePath);
        }
    }

    /**
     * Queries the media DATA column for the Uri and returns it from the first row.
     * getColumnIndexOrThrow throws if that column is missing, and the finally block closes the
     * cursor even then.
     */
    public String getPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Wraps the chosen file as a multipart part named "media" under its own file name, adds "kyc"
     * as the collection type field, and sends a Bearer header built from the stored auth token.
     */
    private void uploadFile(Uri tempUri) {
        Retrofit retrofit = NetworkClient.getRetrofit();
        File imageFile = FileUtils.getFile(this, fileUri);
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);
        MultipartBody.Part multiPartFile = MultipartBody.Part.createFormData("media", imageFile.getName(), requestFile);
        Log.d("PATH", imageFile.getName());

        // The collection type goes as a separate form field alongside the file part.
        RequestBody collectionType = RequestBody.create(MultipartBody.FORM, "kyc");
        // Creating service for api call
        APIService api = retrofit.create(APIService.class);
        // Finally, execute the request
        Call<ImageUploadResponse> call = api.uploadImage(multiPartFile, collectionType,
                "Bearer " + ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN, AppConstants.EMPTY_STRING));

        // enqueue runs the upload off the main thread. On Android, Retrofit delivers both
        // callbacks on the main thread, so they can touch views and dialogs directly.
        call.enqueue(new Callback<ImageUploadResponse>() {
            @Override
            public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {

                // A refused upload has no body, and a reply without files names no id to send.
                if (response.body() == null || response.body().getData().isEmpty()) {
                    AppConstants.hideDialog();
                    AppConstants.displayErrorDialog(KycAddressVerify.this, "File upload Error.");
                    return;
                }
                // An absent user id falls back to the empty default passed here.
                String user_id = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_USER_ID, "");
                // Only the first returned file is used; appending "" turns the id into a String
                // whatever its type.
                String id = response.body().getData().get(0).getId() + "";
                // Ids are added at the front, so a second attempt on the same screen sends
                // [secondId, firstId] rather than only the new id.
                filesIds.add(0, id);
                try {
                    // The address is read from the field when the upload finishes, not when
                    // continue was pressed, so edits made in between are sent.
                    UserAPI.sendKycAddress(user_id, "address_verification", addressEt.getText().toString(),
                            filesIds,
                            new com.android.volley.Response.Listener<NetworkSearchQueryResponse>() {
                                @Override
                                public void onResponse(NetworkSearchQueryResponse response) {
                                    try {
                                        // A reply with no data map counts as a failure and shows
                                        // the default error.
                                        if (response.data != null) {
                                            Gson gson = new Gson();
                                            // If the note is null, the fixed success text is
                                            // shown; otherwise the server's note is shown instead.
                                            String note = gson.fromJson(response.data.get("note"), String.class);
                                            if (note == null) {
                                                AppConstants.displaySuccessDialogWithAction(KycAddressVerify.this,
                                                        "KYC Data submitted successfully!", () -> {
                                                            // Both branches run the same action: hide the
                                                            // progress dialog, start MainActivity, and
                                                            // finishAffinity so that back does not return to the
                                                            // KYC screens.
                                                            Intent i = new Intent(KycAddressVerify.this, MainActivity.class);
                                                            AppConstants.hideDialog();
                                                            startActivity(i);
                                                            finishAffinity();
                                                        }
                                                );
                                            } else {
                                                AppConstants.displaySuccessDialogWithAction(KycAddressVerify.this,
                                                        note, () -> {
                                                            Intent i = new Intent(KycAddressVerify.this, MainActivity.class);
                                                            AppConstants.hideDialog();
                                                            startActivity(i);
                                                            finishAffinity();
                                                        }
                                                );
                                            }
                                        } else {
                                            AppConstants.hideDialog();
                                            AppConstants.displayErrorDialog(KycAddressVerify.this, AppConstants.DEFAULT_ERROR_MSG);
                                        }
                                    } catch (Exception e) {
                                        AppConstants.hideDialog();
                                        AppConstants.displayErrorDialog(KycAddressVerify.this, AppConstants.DEFAULT_ERROR_MSG);
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Hides the progress dialog before displaying the Volley
                                    // error; the catch handles a JSONException thrown while
                                    // reading the error body.
                                    try {
                                        AppConstants.hideDialog();
                                        AppConstants.displayVolleyError(KycAddressVerify.this, error);
                                    } catch (JSONException e) {
                                        AppConstants.hideDialog();
                                        e.printStackTrace();
                                    }
                                }
                            }
                    );
                } catch (JSONException e) {
                    // Reached when sendKycAddress throws while building its request, so the
                    // progress dialog must be hidden here.
                    AppConstants.hideDialog();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ImageUploadResponse> call, Throwable t) {
                // Called for network or conversion failures, where no HTTP response exists; the
                // dialog is hidden and a generic upload error is shown.
                AppConstants.hideDialog();
                AppConstants.displayErrorDialog(KycAddressVerify.this, "File upload Error.");
                Log.e("Upload error:", t.getMessage());
            }
        });
    }

}
