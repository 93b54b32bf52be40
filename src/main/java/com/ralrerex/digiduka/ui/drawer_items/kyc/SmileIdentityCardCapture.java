/*
 * This is the first step of the identity capture flow. It asks for camera access and runs the
 * SmartCardView capture of the document's front page. On a usable image it resets the shared
 * static allFiles list so it holds just that card image, then opens the selfie screen. The other
 * two screens extend and read this list, so the card sits at index 0 once the flow moves on. An
 * unusable capture restarts under a new name, and a view error or close backs out. The remaining
 * helpers turn a bitmap into a stored file or a MediaStore entry.
 */
package com.ralrerex.digiduka.ui.drawer_items.kyc;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import com.smileidentity.libsmileid.core.SmartCardView;
import com.smileidentity.libsmileid.core.SmartSelfieManager;
import com.smileidentity.libsmileid.core.captureCallback.IDCardState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SmileIdentityCardCapture extends AppCompatActivity implements SmartCardView.SmartCardViewCallBack {
    /**
     * Request code that onRequestPermissionsResult matches for the camera prompt.
     */
    final int REQUEST_CAMERA = 101;
    final int WRITE_REQUEST_CODE = 102;
    /**
     * State shared by the three screens: it is cleared and given the card image here,
     * SmileIdentitySelfieCapture appends the selfie frame, and KycIdentityVerifyNumber reads and
     * uploads it. Because it is static, it outlives each activity and keeps its bitmaps until the
     * next successful card capture clears it.
     */
    public static ArrayList<Bitmap> allFiles = new ArrayList<>();
    SmartSelfieManager smartSelfieManager;
    SmartCardView smartCardView;
    TextView captureTitle;
    /**
     * Suffix for retry capture names. It starts at 1 and grows by one with each rejected capture.
     */
    int countTry = 1;
    /**
     * Built once per activity instance from the current time: year, month, day, an underscore,
     * then hour, unpadded minute and two-digit seconds. imageFileName adds a PNG_ prefix and a
     * trailing underscore.
     */
    String timeStamp = new SimpleDateFormat("yyyMMdd_HHmss").format(new Date());
    String imageFileName = "PNG_"+timeStamp+"_";
    String selectedVerifyType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_si_card_capture);

        // The same name_key is passed on to the selfie screen and then to the number screen.
        this.selectedVerifyType = getIntent().getStringExtra("name_key");
        captureTitle = findViewById(R.id.id_capture_title);
        captureTitle.setText(this.selectedVerifyType + " Front Page");

        smartCardView = findViewById(R.id.id_capture);
        smartCardView.setFitIdMessage("Fit the front page of your "+this.selectedVerifyType+"\non the rectangle and tap for focus");
        smartCardView.setFaceDetectedMessage(this.selectedVerifyType+" face detected successfully");
        smartCardView.setBlurryMessage(this.selectedVerifyType+" capture is blurry");
        smartCardView.setFitIdMessage("Fit the "+this.selectedVerifyType+" on the rectangle\nand tap for focus");
        smartCardView.setLoadingMessage(this.selectedVerifyType+" capture is loading...");
        smartCardView.setDetectingFaceMessage(this.selectedVerifyType+" capture face detection is in progress");
        smartCardView.setFaceDetectedMessage("No face detected on "+this.selectedVerifyType);
        // The listener is set before any startCapture call, so completion, error and close events
        // reach this activity.
        smartCardView.setListener(this);
        // Both rationale branches below do the same thing: show a toast, then request the camera.
        // Capture then starts from the permission result or from onResume.
        if (ActivityCompat.checkSelfPermission(SmileIdentityCardCapture.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                // Explain why the permission is needed, then ask for it.
                AppConstants.getToastCenter(SmileIdentityCardCapture.this, "We need your permission to access the camera");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            } else {
                //You can directly ask for the permission.
                AppConstants.getToastCenter(SmileIdentityCardCapture.this, "We need your permission to access the camera");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            }
        } else {
            // You already have the permission, just go ahead.
            smartCardView.startCapture(imageFileName);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CAMERA:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted, start the card capture.
                    smartCardView.startCapture(imageFileName);
                } else {
                    // On denial only a toast is shown, and the screen stays open without a
                    // capture.
                    AppConstants.getToastCenter(SmileIdentityCardCapture.this, "We need your permission to access the camera");
                }

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate and after the permission dialog closes, so
        // startCapture may be called more than once, but only once the camera is allowed.
        if (ActivityCompat.checkSelfPermission(SmileIdentityCardCapture.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            smartCardView.startCapture(imageFileName);
        }
    }


    @Override
    public void onSmartCardViewError(Exception e) {
        // Any capture error backs out to the previous screen instead of retrying.
        onBackPressed();
    }

    @Override
    public void onSmartCardViewComplete(Bitmap bitmap, boolean b) {
        try{
            // b is the library's success flag, and the image is only accepted when it is true and
            // the bitmap is non-null.
            if (b && bitmap != null) {
                // The card must be added before the selfie screen opens, because that screen
                // appends its frame after this one. Images of an earlier attempt are dropped first.
                allFiles.clear();
                allFiles.add(bitmap);
                Intent goToSelfieCapture = new Intent(SmileIdentityCardCapture.this, SmileIdentitySelfieCapture.class);
                goToSelfieCapture.putExtra("name_key", this.selectedVerifyType);
                startActivity(goToSelfieCapture);
            } else {
                AppConstants.getToastCenter(SmileIdentityCardCapture.this, "Oops, card cannot be used try again");
                // Post-increment: the first retry uses imageFileName plus "1" and leaves countTry
                // at 2, and the next retry uses "2", so each retry gets its own name.
                smartCardView.startCapture(imageFileName+(countTry++));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onIDCardStateChange(IDCardState idCardState) {

    }

    @Override
    public void onSmartCardViewClosed() {
        // Closing the card view leaves the screen the same way an error does.
        onBackPressed();
    }

    /**
     * Writes the bitmap as name plus .png into the public DCIM directory, creating the directory
     * if it is absent. PNG ignores the quality value 50. Write errors are only logged, so the
     * returned File may not hold the image.
     */
    private static File persistImage(Bitmap bitmap, String name) {

        File filesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        filesDir.mkdir();
        File imageFile = new File(filesDir, name + ".png");
        OutputStream os;
        try {
            os = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            Log.e("Smile_ID", "Error writing bitmap", e);
        }
        return imageFile;
    }

    /**
     * Inserts the bitmap into the MediaStore images collection, titled Title_ plus a timestamp,
     * and parses the returned content string into a Uri.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        String timeStamp = new SimpleDateFormat("yyyMMdd_HHmss").format(new Date());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title_" + timeStamp, null);
        return Uri.parse(path);
    }

    /**
     * Returns null only when the target directory cannot be made. Otherwise it writes a PNG and
     * returns the File even if the write failed, since those errors are only logged.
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

        // Builds external storage/Android/data/<package>/Files and returns a File there under
        // imageName as given. Unlike persistImage, it adds no extension.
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


}
