/*
 * This is the second step of the capture flow. Once the camera is allowed, and after a fresh
 * camera grant once storage has been answered, it builds a SmartSelfieManager. The manager
 * captures a front-camera selfie automatically into the preview view, and the prompt text changes
 * as face states arrive. Once created, the manager follows the activity through resume, pause and
 * stop. On completion the frame is appended to SmileIdentityCardCapture.allFiles after the card
 * image, and the number-entry screen opens with the same name_key. A capture error shows a message
 * and backs out. The file helpers write or scale bitmaps.
 */
package com.ralrerex.digiduka.ui.drawer_items.kyc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.smileidentity.libsmileid.core.CameraSourcePreview;
import com.smileidentity.libsmileid.core.SelfieCaptureConfig;
import com.smileidentity.libsmileid.core.SmartSelfieManager;
import com.smileidentity.libsmileid.core.captureCallback.FaceState;
import com.smileidentity.libsmileid.core.captureCallback.OnFaceStateChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SmileIdentitySelfieCapture extends AppCompatActivity implements
        OnFaceStateChangeListener, SmartSelfieManager.OnCompleteListener {
    /**
     * It is created only in initSmartSelfie, so it stays null until the camera is granted, and the
     * lifecycle methods check for that.
     */
    SmartSelfieManager smartSelfieManager;
    /**
     * These request codes tell the two answers apart in onRequestPermissionsResult: 101 for the
     * camera and 102 for storage.
     */
    final int REQUEST_CAMERA = 101;
    final int WRITE_REQUEST_CODE = 102;
    CameraSourcePreview mPreview;
    private TextView mPromptTv;
    String timeStamp = new SimpleDateFormat("yyyMMdd_HHmss").format(new Date());
    String imageFileName = "PNG_"+timeStamp+"_";
    String selectedVerifyType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_si_selfie_capture);

        // This value is kept only to forward to the number-entry screen in onComplete.
        this.selectedVerifyType = getIntent().getStringExtra("name_key");

        mPreview = findViewById(R.id.previewCamera);
        mPromptTv = findViewById(R.id.prompt_tv);

        // When the camera is already granted, capture starts at once without asking for storage.
        // Storage is requested only after a fresh camera grant.
        if (ActivityCompat.checkSelfPermission(SmileIdentitySelfieCapture.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                // Explain why the permission is needed, then ask for it.
                AppConstants.getToastCenter(SmileIdentitySelfieCapture.this, "We need your permission to access the camera");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            } else {
                //You can directly ask for the permission.
                AppConstants.getToastCenter(SmileIdentitySelfieCapture.this, "We need your permission to access the camera");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
        } else {
            // You already have the permission, just go ahead.
            initSmartSelfie();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The order here is: camera granted, then check storage, then request storage if
            // missing and wait for WRITE_REQUEST_CODE. Capture starts once storage is answered.
            // If the camera is denied, the screen stays idle with no message.
            case REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    // Camera granted, storage permission is needed next.
                    if (
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Explain why the permission is needed, then ask for it.
                            AppConstants.getToastCenter(this, "We need your permission to view this image");
                            // Both rationale branches show a toast and request storage with
                            // WRITE_REQUEST_CODE, and capture waits for that answer.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE);
                        } else {
                            //You can directly ask for the permission.
                            AppConstants.getToastCenter(this, "We need your permission to view this image");
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE);
                        }
                    } else {
                        // You already have the permission, just go ahead.
                        initSmartSelfie();
                    }
                }

                // If the camera check fails, nothing else happens in this case.
                break;
            }
            // Starts capture only if the camera is still allowed. The capture keeps its frame in
            // memory, so a storage denial does not stop it.
            case WRITE_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // Storage answered, start the selfie capture if the camera is allowed.
                    if (
                            ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        try{
                            // Runs on any non-empty answer, granted or denied, as long as the
                            // camera is still allowed. Exceptions from building or starting the
                            // manager are only printed.
                            initSmartSelfie();
                        } catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
                break;
            }

        }
    }

    /**
     * Both listeners are registered before captureSelfie so that the completion and face-state
     * callbacks reach this activity. Each call makes a new manager that replaces the one held in
     * the field, and every capture uses the same tag.
     */
    private void initSmartSelfie() {
        smartSelfieManager = new SmartSelfieManager(getCaptureConfig());
        smartSelfieManager.setOnCompleteListener(this);
        smartSelfieManager.setOnFaceStateChangeListener(this);
        smartSelfieManager.captureSelfie("UNIQUE_TAG");
    }
    /**
     * The config uses the front camera and draws into mPreview. With manual capture off, the
     * library takes the frame itself, and "Smile!" is shown as the prominent prompt.
     */
    private SelfieCaptureConfig getCaptureConfig(){
        return new SelfieCaptureConfig.Builder(this)
                .setCameraType(SelfieCaptureConfig.FRONT_CAMERA)
                .setPreview(mPreview)
                .setManualSelfieCapture(false)
                .setProminentSmileText("Smile!")
                .build();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The manager is null until permission leads to initSmartSelfie, so each lifecycle hook
        // checks for that first.
        if (smartSelfieManager != null) {
            smartSelfieManager.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (smartSelfieManager != null) {
            smartSelfieManager.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This also runs when onComplete opens the number screen and this activity leaves view.
        if (smartSelfieManager != null) {
            smartSelfieManager.stop();
        }
    }

    /**
     * Works like the card screen's helper: it writes a PNG to DCIM with quality 100, which PNG
     * ignores. Errors are only logged, and the File is returned either way.
     */
    private static File persistImage(Bitmap bitmap, String name) {
        File filesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        filesDir.mkdir();
        File imageFile = new File(filesDir, name + ".png");
        OutputStream os;
        try {
            os = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            Log.e("Smile_ID", "Error writing bitmap", e);
        }
        return imageFile;
    }

    /**
     * Inserts the bitmap into MediaStore, titled Title_ plus a timestamp, and parses the returned
     * string into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        String timeStamp = new SimpleDateFormat("yyyMMdd_HHmss").format(new Date());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title_" + timeStamp, null);
        return Uri.parse(path);
    }

    /**
     * Returns null only when the directory cannot be made. Write errors are logged, and the File
     * is still returned.
     */
    private File storeImage(Bitmap image, String name) {
        File pictureFile = getOutputMediaFile(name);
        if (pictureFile == null) {
            Log.d("TAG",
                    "Error creating media file, check storage permissions: ");
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d("TAG", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("TAG", "Error accessing file: " + e.getMessage());
        }
        return pictureFile;
    }

    /**
     * Create a File for saving an image or video
     */
    private File getOutputMediaFile(String imageName) {

        // The path is external storage/Android/data/<package>/Files/imageName, with no extension
        // added.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + "/Android/data/"
                + getApplicationContext().getPackageName()
                + "/Files");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name
        return new File(mediaStorageDir.getPath() + File.separator + imageName);
    }

    @Override
    public void onComplete(Bitmap fullPreviewFrame) {
        // Appends instead of replacing, so after a card capture the list holds the card at index 0
        // and this frame at index 1. Another completion without a new card capture adds a further
        // entry.
        SmileIdentityCardCapture.allFiles.add(fullPreviewFrame);

        // The number screen reads the list only when the user submits, and this screen stays on
        // the back stack.
        Intent goToNumberCapture = new Intent(SmileIdentitySelfieCapture.this, KycIdentityVerifyNumber.class);
        goToNumberCapture.putExtra("name_key", this.selectedVerifyType);
        startActivity(goToNumberCapture);
    }

    /**
     * A capture error is shown and, as on the card screen, this screen closes, so the user can
     * capture again.
     */
    @Override
    public void onError(Throwable t) {
        AppConstants.getToastCenter(SmileIdentitySelfieCapture.this, AppConstants.DEFAULT_ERROR_MSG);
        onBackPressed();
    }

    @Override
    public void onFaceStateChange(FaceState faceState) {
        // Any state not listed here leaves the previous prompt text in place.
        switch (faceState) {
            case BLURRY:
                mPromptTv.setText("Image is blurry");
                break;
            case CAPTURING:
                mPromptTv.setText("Please wait while we capture");
                break;
            case COMPATIBILITY_MODE:
                mPromptTv.setText("COMPATIBILITY MODE");
                break;
            case DO_MOVE_CLOSER:
                mPromptTv.setText("Please move closer");
                break;
            case DO_SMILE:
                mPromptTv.setText("Smile for the camera");
                break;
            case DO_SMILE_MORE:
                mPromptTv.setText("Smile More");
                break;
            case NO_FACE_FOUND:
                mPromptTv.setText("Cannot find a face");
                break;
            case TOO_DARK:
                mPromptTv.setText("Need more light");
                break;
        }
    }


    /**
     * Round-trips the bitmap through PNG bytes, then scales it to exactly 120 by 120 pixels with
     * filtering off, so the aspect ratio is not kept. For example, a 640 by 480 frame becomes a
     * square 120 by 120 image.
     */
    private Bitmap convertImageSize(Bitmap bmp){
        byte[] pngBytes = getStringImage(bmp);
        Bitmap decoded =  BitmapFactory.decodeByteArray(pngBytes,0,pngBytes.length);
        return Bitmap.createScaledBitmap(decoded, 120, 120, false);
    }

    /**
     * PNG is lossless, so the quality value 10 is ignored and the bytes keep full detail.
     */
    public byte[] getStringImage(Bitmap bmp){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 10, baos);
        return baos.toByteArray();
    }
}
