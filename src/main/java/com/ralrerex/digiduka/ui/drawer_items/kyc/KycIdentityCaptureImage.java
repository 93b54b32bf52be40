/*
 * Walks the user through photographing an identity document and a selfie for KYC, uploading each
 * photo before moving to the next step. The capture button checks camera permission, and possibly
 * write-storage permission, then launches the camera into a file from createImageFile.
 * onActivityResult previews that file and enables Continue. Continue uploads the file, and the
 * response handler appends the returned id to imagesIDs and switches the screen: front, then back
 * (skipped for passports), then selfie, then KycIdentityVerifyNumber. The steps share fileOutput,
 * takenFile, isSelfie, imagesIDs and the PREFERENCE_KYC_IMAGE flag, which is true once a document
 * side has been uploaded.
 */
package com.ralrerex.digiduka.ui.drawer_items.kyc;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.network.APIService;
import com.ralrerex.digiduka.model.network.ImageUploadResponse;
import com.ralrerex.digiduka.model.network.NetworkClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class KycIdentityCaptureImage extends AppCompatActivity {
    TextView title, buttonTitle, subTitle;
    LinearLayout captureBtn;
    Button continueBtn;
    /**
     * Request code for the camera permission; onRequestPermissionsResult matches it to continue
     * towards displayCamera.
     */
    public static final int REQUEST_CAMERA = 111;
    /**
     * Document type from the "name_key" extra, shown in the subtitles, compared with "passport" to
     * skip the back side, and passed on to the next screen.
     */
    String selectedVerifyType = "";
    /**
     * Request code for the capture intent; onActivityResult handles no other code.
     */
    public static final int CAMERA_CODE_DOCUMENT = 112;
    Uri imageUri = null;
    ImageView captureImageView;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static Uri locationForPhotos;
    Bitmap captureImageBitmap = null;
    String imageName = "";
    /**
     * True once the document sides are uploaded and the pending capture is the selfie; it picks
     * the branch in onResponse and is saved across recreation.
     */
    private boolean isSelfie = false;
    /**
     * Set by createImageFile before every camera launch and read by onActivityResult and
     * uploadFile. A retake replaces it, so only the latest capture is uploaded; a cancelled retake
     * puts takenFile back.
     */
    File fileOutput = null;
    /**
     * The last file the camera returned a photo in.
     */
    File takenFile = null;


    /**
     * Server ids of the uploaded images in upload order. It is replaced by a new empty list in
     * every onCreate, then by the saved list when the screen is restored.
     */
    public static ArrayList<String> imagesIDs;

    String fileName = "capture_kyc_image";
    Map<String, String> headers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_user_image);
        title = findViewById(R.id.kycVerifyScanTitle);
        subTitle = findViewById(R.id.kycVerifyScanSubTitle);
        buttonTitle = findViewById(R.id.kycVerifyScanBtnTitle);
        captureBtn = findViewById(R.id.kycVerifyScanTakeButton);
        continueBtn = findViewById(R.id.kycVerifyScanContinueButton);
        captureImageView = findViewById(R.id.kycVerifyScanImageView);
        // Continue stays disabled until onActivityResult has a photo to show.
        continueBtn.setEnabled(false);
        imagesIDs = new ArrayList<>();

        selectedVerifyType = getIntent().getStringExtra("name_key");
        // A fresh screen starts at the front side, so the flag is cleared. A restored screen sets
        // it again just below from its saved ids.
        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_KYC_IMAGE, false);
        title.setText("Scan the front");
        subTitle.setText("Take a photo of the front of your " + selectedVerifyType);
        // A screen recreated while the camera app is open keeps its step, its ids and the file
        // shared with the camera; the titles keep their text through the views' own state.
        title.setFreezesText(true);
        subTitle.setFreezesText(true);
        if (savedInstanceState != null) {
            isSelfie = savedInstanceState.getBoolean("isSelfie");
            imagesIDs = savedInstanceState.getStringArrayList("imagesIDs");
            // The flag is true once at least one id came back, e.g. after the front was uploaded,
            // so the next document upload moves on to the selfie.
            ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_KYC_IMAGE, !imagesIDs.isEmpty());
            // The camera app writes into this file while the screen may be destroyed, so the
            // result handler needs the same File after recreation.
            fileOutput = (File) savedInstanceState.getSerializable("fileOutput");
        }
        captureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both branches below show the same toast and ask for the camera permission; the
                // answer arrives in onRequestPermissionsResult under REQUEST_CAMERA.
                if (ActivityCompat.checkSelfPermission(KycIdentityCaptureImage.this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    if (ActivityCompat.shouldShowRequestPermissionRationale(KycIdentityCaptureImage.this,
                            Manifest.permission.CAMERA)) {
                        AppConstants.getToastCenter(KycIdentityCaptureImage.this, "We need your permission to access the camera");

                        ActivityCompat.requestPermissions(KycIdentityCaptureImage.this,
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA);
                    } else {
                        AppConstants.getToastCenter(KycIdentityCaptureImage.this, "We need your permission to access the camera");

                        ActivityCompat.requestPermissions(KycIdentityCaptureImage.this,
                                new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA);
                    }
                } else {
                    displayCamera();
                }


            }
        });
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The upload callback hides this dialog on every outcome: success, refused upload
                // or failure.
                AppConstants.showDialog(KycIdentityCaptureImage.this, "Uploading file please wait ");

                uploadFile();
            }
        });

        ImageView close = findViewById(R.id.verifyMainClosePage);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back.
        outState.putBoolean("isSelfie", isSelfie);
        outState.putStringArrayList("imagesIDs", imagesIDs);
        outState.putSerializable("fileOutput", fileOutput);
    }

    /**
     * If the file cannot be created, it returns without launching anything. If no app handles the
     * capture intent, nothing happens and no message is shown, though fileOutput has already been
     * replaced.
     */
    private void displayCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            if (photoFile != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            }
        } else {
            try {
                photoFile = createImageFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            if (photoFile != null) {
                // The authority string must match the FileProvider authority the app declares, or
                // getUriForFile throws.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this.getApplicationContext(), "com.ralrerex.digiduka.provider", photoFile));
            }

        }

        // These grants let the camera app write the photo through the content Uri without holding
        // storage permission itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) != null) {

            startActivityForResult(intent, CAMERA_CODE_DOCUMENT);
        }


    }

    public final static int PERMISSION_REQUEST_CODE = 114;
    /**
     * Request code for the write-storage permission asked for after the camera permission; its
     * result also leads to displayCamera.
     */
    public final static int WRITE_REQUEST_CODE = 113;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // A camera grant is only half the chain: the photo file is created under public DCIM,
            // so write-storage permission is checked next.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(KycIdentityCaptureImage.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Camera permission granted. Check write access to external storage
                    if (ActivityCompat.checkSelfPermission(KycIdentityCaptureImage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Permission is not granted
                        if (ActivityCompat.shouldShowRequestPermissionRationale(KycIdentityCaptureImage.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AppConstants.getToastCenter(KycIdentityCaptureImage.this, "We need your permission to view this image");

                            ActivityCompat.requestPermissions(KycIdentityCaptureImage.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WRITE_REQUEST_CODE);
                        } else {
                            AppConstants.getToastCenter(KycIdentityCaptureImage.this, "We need your permission to view this image");

                            ActivityCompat.requestPermissions(KycIdentityCaptureImage.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WRITE_REQUEST_CODE);
                        }
                    } else {

                        displayCamera();

                    }
                }
            } else if (requestCode == PERMISSION_REQUEST_CODE) {

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(KycIdentityCaptureImage.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        AppConstants.showDialog(this);
                    }
                } else {
                    AppConstants.getToastCenter(KycIdentityCaptureImage.this, "Permission Denied");
                }
            }
        }

        // Second step of the chain: after write access is granted, the camera opens only if the
        // camera permission is still held.
        if (requestCode == WRITE_REQUEST_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.checkSelfPermission(KycIdentityCaptureImage.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Any exception from opening the camera here is only logged, so the user sees
                    // no message.
                    try {
                        displayCamera();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

        }

    }

    /**
     * Creates an empty .png in DCIM/Camera on public external storage and stores it in fileOutput
     * before returning it, so callers and onActivityResult share the same File. The mkdir results
     * are ignored because the folders may already exist. createTempFile puts random digits between
     * the timestamp prefix and the suffix, so two captures in the same second still get different
     * names. It throws IOException when the folder cannot be written, and displayCamera then
     * aborts.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyMMdd_HHmss").format(new Date());

        String imageFileName = "PNG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        storageDir.mkdir();
        File imageDirectory = new File(storageDir, "Camera");
        imageDirectory.mkdir();
        fileOutput = File.createTempFile(
                imageFileName,  /* prefix */
                ".png",         /* suffix */
                imageDirectory      /* directory */
        );

        return fileOutput;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Logs the request and result codes of every activity result, handled or not.
        Log.d("TEST_IMG", "112 - " + requestCode + " - " + resultCode);


        if (CAMERA_CODE_DOCUMENT == requestCode) {
            // The photo is read back from fileOutput because the camera wrote it there. A
            // cancelled capture shows the generic error, leaves the button state as it was and
            // puts back the photo taken before it.
            if (fileOutput != null && Activity.RESULT_OK == resultCode) {
                String filePath = fileOutput.getPath();

                if (!filePath.isEmpty()) {
                    // Kept so that a later cancelled retake can restore this file as the one to
                    // upload.
                    takenFile = fileOutput;
                    // Decoded at a reduced size: a camera photo at full size can exhaust memory.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decode reads only the dimensions. The sample size is the longer
                    // side divided by 1024, at least 1. For 4000x3000 that gives 3, which the
                    // decoder rounds down to a power of two, 2, so the preview is 2000x1500. An
                    // 800x600 photo gives 0, raised to 1, so it is decoded at full size.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, options);
                    options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
                    captureImageView.setImageBitmap(bitmap);
                    buttonTitle.setText("Retake Photo");
                    continueBtn.setEnabled(true);
                    // Continue becomes usable and takes the primary style only after a photo has
                    // been taken for the current step.
                    continueBtn.setBackground(getDrawable(R.drawable.round_primary_button));
                }

            } else {
                // On a cancelled or failed capture, fileOutput points back at the last good photo
                // (null if there was none). Continue keeps whatever state it had.
                fileOutput = takenFile;
                AppConstants.getToastCenter(
                        KycIdentityCaptureImage.this, AppConstants.DEFAULT_ERROR_MSG);
            }
        }


    }


    /**
     * Shows a cancelable dialog with msg, whose button closes it. It is static, so it needs only a
     * Context.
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

    /**
     * Inserts the bitmap into the MediaStore images collection, titled "image-" plus the current
     * milliseconds, and returns the Uri parsed from the returned string.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 70, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage,
                "image-" + System.currentTimeMillis(), null);

        return Uri.parse(path);
    }

    /**
     * Reads the DATA column of the first row the Uri query returns. It returns "" when there is no
     * content resolver or the query yields no cursor.
     */
    public String getRealPathFromURI(Uri uri) {
        if (getContentResolver() != null) {
            String path = "";
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                path = cursor.getString(idx);
                cursor.close();
                return path;
            }

        }

        return "";
    }

    // Scales the bitmap so that its longer side equals maxSize, keeping the aspect ratio
    public Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        int width = image.getWidth();
        int height = image.getHeight();
        float bitmapRatio = (float) width / (float) height;
        // Worked example with maxSize 1024: a 4000x3000 image has a ratio of about 1.33, giving
        // 1024x768. A square image has a ratio of exactly 1, so it takes the else branch and
        // becomes 1024x1024.
        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }


    /*
     * Uploads the captured image as a KYC document
     * */
    private void uploadFile() {
        // Sends fileOutput as the "media" part under its own file name, plus a "kyc" form part,
        // with a bearer token from preferences. It relies on fileOutput holding a captured photo,
        // which is why Continue is enabled only after one.
        Retrofit retrofit = NetworkClient.getRetrofit();
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), fileOutput);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("media", fileOutput.getName(), requestFile);

        // add another part within the multipart request
        RequestBody collectionType =
                RequestBody.create(MultipartBody.FORM, "kyc");
        APIService service = retrofit.create(APIService.class);
        // An absent token yields the bare header "Bearer ".
        Call<ImageUploadResponse> call = service.uploadImage(body, collectionType, "Bearer " + ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN, AppConstants.EMPTY_STRING));
        // Retrofit on Android runs these callbacks on the main thread, so the views are updated
        // directly.
        call.enqueue(new Callback<ImageUploadResponse>() {
            @Override
            public void onResponse(Call<ImageUploadResponse> call, Response<ImageUploadResponse> response) {

                // A refused upload has no body: the step stays, so the same file can be sent again.
                if (response.body() == null || response.body().getData().isEmpty()) {
                    AppConstants.hideDialog();
                    AppConstants.displayErrorDialog(KycIdentityCaptureImage.this, "File upload Error.");
                    return;
                }
                // The selfie is the last upload. Its id is appended and the flow moves to
                // KycIdentityVerifyNumber with the same document type, leaving this screen on the
                // back stack.
                if (isSelfie) {

                    continueBtn.setEnabled(true);
                    continueBtn.setBackground(getDrawable(R.drawable.round_primary_button));
                    // Adding at index size() appends, so the ids keep upload order.
                    imagesIDs.add(imagesIDs.size(),
                            "" + response.body().getData().get(0).getId());

                    Intent intent = new Intent(KycIdentityCaptureImage.this, KycIdentityVerifyNumber.class);
                    intent.putExtra("name_key", selectedVerifyType);
                    AppConstants.hideDialog();
                    startActivity(intent);

                } else {

                    // After a document side, Continue is disabled and restyled until the next
                    // capture.
                    continueBtn.setEnabled(false);
                    continueBtn.setBackground(getDrawable(R.drawable.round_walk_blue));
                    // A clear flag means the front was just uploaded, so a non-passport moves to
                    // the back side. Otherwise it moves to the selfie. The type comparison ignores
                    // case. For "National ID", the front leads to the back and the back to the
                    // selfie. For "Passport", the front leads straight to the selfie.
                    if (!ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_KYC_IMAGE, false) && !selectedVerifyType.toLowerCase().equalsIgnoreCase("passport")) {
                        captureImageView.setImageResource(R.drawable.back_id_vector);
                        title.setText("Scan the back");
                        subTitle.setText("Take a photo of the back of your " + selectedVerifyType);
                        buttonTitle.setText("Take Photo");
                        imagesIDs.add(imagesIDs.size(),
                                "" + response.body().getData().get(0).getId());
                        // Marks that a document side is uploaded, so the next document upload
                        // takes the selfie branch.
                        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_KYC_IMAGE, true);
                        isSelfie = false;
                        AppConstants.hideDialog();

                        YoYo.with(Techniques.SlideInRight)
                                .duration(1000)
                                .repeat(0)
                                .playOn(captureImageView);
                    } else {
                        imagesIDs.add(imagesIDs.size(),
                                "" + response.body().getData().get(0).getId());

                        title.setText("Take a Selfie");
                        subTitle.setText("Take a photo of yourself showing the front of your " + selectedVerifyType);
                        buttonTitle.setText("Take Photo");
                        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_KYC_IMAGE, true);
                        // Makes the next successful upload take the final branch above.
                        isSelfie = true;
                        AppConstants.hideDialog();

                        captureImageView.setImageResource(R.drawable.user_selfie_id);
                        YoYo.with(Techniques.SlideInRight)
                                .duration(1000)
                                .repeat(0)
                                .playOn(captureImageView);
                    }

                }
            }

            @Override
            public void onFailure(Call<ImageUploadResponse> call, Throwable t) {
                AppConstants.hideDialog();
                AppConstants.displayErrorDialog(KycIdentityCaptureImage.this, "File upload Error.");
                Log.e("Upload error:", t.getMessage());
            }
        });
    }
}
