/*
 * Drives the account-verification screens under Robolectric. Each screen is built directly or by
 * following the intent the previous screen started, and the tests check view text, visibility and
 * the next started activity. Every test logs in first. Captured images pass between screens
 * through the static lists SmileIdentityCardCapture.allFiles and
 * KycIdentityCaptureImage.imagesIDs. Refused uploads are provoked by replacing the saved auth
 * token with "expired", then restoring it to show the same pick or photo can be sent again.
 * Asynchronous results are polled with TestSupport.await.
 */
package com.ralrerex.digiduka.ui.drawer_items.kyc;

import static com.ralrerex.digiduka.ui.drawer_items.DrawerItemsTest.clickFor;
import static com.ralrerex.digiduka.ui.drawer_items.DrawerItemsTest.dialogText;
import static com.ralrerex.digiduka.ui.drawer_items.DrawerItemsTest.login;
import static com.ralrerex.digiduka.ui.drawer_items.DrawerItemsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.TestSupport;
import com.ralrerex.digiduka.controller.ApplicationController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Account verification: status, identity with card and selfie, address, the camera photo flow. */
@RunWith(RobolectricTestRunner.class)
public class KycTest {

    @Before
    public void grantPermissions() {
        // allFiles is static and outlives each test in the same JVM, so without this the count of
        // two in identityIsCapturedAndUploadedWithItsNumber would include bitmaps added by other
        // tests.
        SmileIdentityCardCapture.allFiles.clear();
        // Granted up front so capture screens do not stop at a permission prompt;
        // captureWaitsForTheCameraButNotForStorage denies two of these again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Starts the activity the intent names, with its extras. */
    private static Activity follow(Intent next, Class<? extends Activity> expected) {
        // Checking the component first makes a flow that started the wrong screen fail here with a
        // clear mismatch, rather than later in setup.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the given intent, so the
        // extras the previous screen put reach the new screen.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void statusShowsEachStateAndLeadsToTheNextStep() {
        // The returned id is what reviewKyc uses to set the verification type and status for this
        // user on the server.
        String id = login();
        // type, status reviewed on the server, the row that shows it, its text, the next step
        Object[][] states = {
                {null, null, R.id.verifyMainButton, "Begin Identity Verification", KycIdentitySelectType.class},
                {"identity_verification", "pending", R.id.identityVerifyDesc, "Your identity verification is pending approval", null},
                {"identity_verification", "rejected", R.id.identityVerifyDesc, "Oops, your identity verification failed", KycIdentitySelectType.class},
                {"identity_verification", "approved", R.id.addressVerifyDesc, "Address verification is incomplete", KycAddressVerify.class},
                {"address_verification", "submitted", R.id.addressVerifyDesc, "Your address verification is pending approval", null},
                {"address_verification", "rejected", R.id.addressVerifyDesc, "Oops, your address verification failed", KycAddressVerify.class},
                {"address_verification", "approved", R.id.verifyAccMainTitle, "Your account has been verified", null}};
        // Rows are applied in order to the same user, so each review builds on the last; the first
        // row sets nothing, leaving the user with no review yet.
        for (Object[] s : states) {
            if (s[0] != null) TestSupport.server().reviewKyc(id, (String) s[0], (String) s[1]);
            // A fresh VerifyUserMain per row makes the screen load the status anew instead of
            // reusing an earlier result.
            Activity a = Robolectric.buildActivity(VerifyUserMain.class).setup().get();
            int row = (Integer) s[2];
            // The expected text doubles as the failure message, so a failing row names itself.
            assertTrue(s[3] + "", TestSupport.await(() -> s[3].equals(text(a, row))));
            assertTrue(a.findViewById(row).isShown());
            View next = a.findViewById(R.id.verifyMainButton);
            // The main button shows exactly when the row names a next step, e.g. hidden for
            // "pending", for "submitted" and for a verified account.
            assertEquals(s[4] != null, next.isShown());
            if (s[4] != null) {
                next.performClick();
                // getNextStartedActivity removes the intent it returns, so each row sees only the
                // intent its own click started.
                assertEquals(((Class<?>) s[4]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            }
        }
    }

    @Test
    public void identityIsCapturedAndUploadedWithItsNumber() {
        login();
        Activity select = Robolectric.buildActivity(KycIdentitySelectType.class).setup().get();
        ListView types = select.findViewById(R.id.selectVerifyList);
        // Row 1 of the type list is expected to open the card screen titled "National ID Front
        // Page".
        types.performItemClick(null, 1, 1);
        Activity card = follow(shadowOf(select).getNextStartedActivity(), SmileIdentityCardCapture.class);
        assertEquals("National ID Front Page", text(card, R.id.id_capture_title));
        card.findViewById(R.id.id_capture).performClick();
        Activity selfie = follow(shadowOf(card).getNextStartedActivity(), SmileIdentitySelfieCapture.class);
        Intent[] next = new Intent[1];
        // The selfie screen moves on asynchronously, so its next intent is polled; the one-element
        // array lets the lambda keep the intent it found.
        assertTrue(TestSupport.await(() -> (next[0] = shadowOf(selfie).getNextStartedActivity()) != null));
        Activity number = follow(next[0], KycIdentityVerifyNumber.class);
        // By the number screen, the card and selfie steps together have left two images in the
        // shared static list.
        assertEquals(2, SmileIdentityCardCapture.allFiles.size());
        type(number, R.id.verifyNumberEditText, "12345678");
        // clickFor clicks the submit button and waits for the dialog to show the given text.
        clickFor(number, R.id.verifyNumberSumbit, "Your identity documents were received and are pending review.");
    }

    @Test
    public void captureWaitsForTheCameraButNotForStorage() {
        login();
        // Overrides the @Before grant, leaving only read storage granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmileIdentityCardCapture.class).putExtra("name_key", "Passport");
        Activity card = Robolectric.buildActivity(SmileIdentityCardCapture.class, intent).setup().get();
        shadowOf(card).clearNextStartedActivities(); // the permission request
        card.findViewById(R.id.id_capture).performClick();
        // Without the camera permission, the click on the card screen starts nothing.
        assertNull(shadowOf(card).getNextStartedActivity());
        // The selfie screen asks for the camera, then for storage, which the user refuses.
        intent.setClass(RuntimeEnvironment.getApplication(), SmileIdentitySelfieCapture.class);
        SmileIdentitySelfieCapture selfie = Robolectric.buildActivity(SmileIdentitySelfieCapture.class, intent).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission callbacks are called directly as the system would, first with the camera
        // granted, then with storage refused.
        selfie.onRequestPermissionsResult(selfie.REQUEST_CAMERA, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        selfie.onRequestPermissionsResult(selfie.WRITE_REQUEST_CODE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Drops whatever was started up to the refusal, so the awaited intent is one the screen
        // starts afterwards.
        shadowOf(selfie).clearNextStartedActivities();
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.await(() -> (next[0] = shadowOf(selfie).getNextStartedActivity()) != null));
        // Refusing storage does not stop the flow: the selfie screen still leads on to the number
        // screen.
        assertEquals(KycIdentityVerifyNumber.class.getName(), next[0].getComponent().getClassName());
    }

    private static Activity numberScreen() {
        // Opens the number screen directly with "Passport" as its name, skipping capture; callers
        // first add a bitmap to allFiles so there is an image to send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KycIdentityVerifyNumber.class).putExtra("name_key", "Passport");
        return Robolectric.buildActivity(KycIdentityVerifyNumber.class, intent).setup().get();
    }

    @Test
    public void idNumberIsRequired() {
        login();
        // With an image present and the number field left empty, submitting fails the number check
        // with "Invalid ID number".
        SmileIdentityCardCapture.allFiles.add(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        clickFor(numberScreen(), R.id.verifyNumberSumbit, "Invalid ID number");
    }

    @Test
    public void refusedUploadShowsTheServersReason() {
        login();
        // The server refuses the "expired" token, and the dialog shows the server's reason,
        // "Unauthorized".
        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN, "expired");
        SmileIdentityCardCapture.allFiles.add(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Activity a = numberScreen();
        // A non-empty number gets past the local check, so the refusal comes from the server.
        type(a, R.id.verifyNumberEditText, "A1234567");
        clickFor(a, R.id.verifyNumberSumbit, "Unauthorized");
    }

    @Test
    public void addressIsSentWithThePickedDocument() throws Exception {
        login();
        Activity a = Robolectric.buildActivity(KycAddressVerify.class).setup().get();
        type(a, R.id.verifyAddressEditText, "12 Moi Avenue, Nairobi");
        a.findViewById(R.id.verifyAddressSBrowseBtn).performClick();
        // The browse button starts a chooser; the wrapped GET_CONTENT intent travels in its
        // EXTRA_INTENT extra.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // A small file in the cache folder plays the picked document, delivered as a file Uri in
        // the chooser's result.
        File bill = new File(a.getCacheDir(), "bill.pdf");
        try (OutputStream out = new FileOutputStream(bill)) {
            out.write("%PDF-1.4 utility bill".getBytes());
        }
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bill)));
        assertEquals(bill.getPath(), text(a, R.id.verifyAddressSelectedUrl));
        // A refused upload is reported and the same pick can be sent again.
        String token = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN, "");
        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN, "expired");
        clickFor(a, R.id.verifyAddressSubmit, "File upload Error.");
        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN, token);
        // Restoring the token lets the same pick be sent without browsing again.
        clickFor(a, R.id.verifyAddressSubmit, "Your address details were submitted for review.");
    }

    /**
     * Takes a photo through the camera intent: the test plays the camera app, writing the file
     * shared with it. Given the screen's controller, the screen is recreated while the camera is open.
     */
    private static KycIdentityCaptureImage takePhoto(KycIdentityCaptureImage a, ActivityController<KycIdentityCaptureImage> recreate) throws Exception {
        a.findViewById(R.id.kycVerifyScanTakeButton).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        // The file the screen created for the camera is read after the click, because the click is
        // what creates it.
        File shared = a.fileOutput;
        // The camera is told through EXTRA_OUTPUT to write into that same file, matched by name.
        assertEquals(shared.getName(), ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment());
        // Recreating before the file is written is like the system destroying the screen while the
        // camera app is open; the new instance must still find the shared file.
        if (recreate != null) a = recreate.recreate().get();
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(shared)) {
            // A 40 by 30 PNG written into the shared file is the photo the camera would have
            // saved.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data, so the screen can only take the photo from the shared file.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        // Continue sends the photo; the returned instance may be the recreated one.
        a.findViewById(R.id.kycVerifyScanContinueButton).performClick();
        return a;
    }

    @Test
    public void cameraPhotosAreUploadedStepByStep() throws Exception {
        login();
        // A matching activity for ACTION_IMAGE_CAPTURE is registered so the package manager
        // resolves a camera app for the screen's intent.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera.app";
        cameraApp.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        // On a device the public folders lie in external storage, which the FileProvider shares.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KycIdentityCaptureImage.class).putExtra("name_key", "Passport");
        // The controller is kept so takePhoto can recreate the screen later.
        ActivityController<KycIdentityCaptureImage> screen = Robolectric.buildActivity(KycIdentityCaptureImage.class, intent).setup();
        KycIdentityCaptureImage a = screen.get();
        // A refused upload is reported; the step stays and the same photo can be sent again.
        String token = ApplicationController.getInstance().getPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN, "");
        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN, "expired");
        // The first photo is sent with the "expired" token, so its upload fails.
        takePhoto(a, null);
        assertTrue(TestSupport.await(() -> "File upload Error.".equals(dialogText())));
        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN, token);
        // A retake cancelled in the camera app keeps the photo taken.
        a.findViewById(R.id.kycVerifyScanTakeButton).performClick();
        // The retake is cancelled in the camera app, with no data.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // With the token restored, Continue sends the photo kept from before the retake, and the
        // step moves on to the selfie.
        a.findViewById(R.id.kycVerifyScanContinueButton).performClick();
        assertTrue(TestSupport.await(() -> "Take a Selfie".equals(text(a, R.id.kycVerifyScanTitle))));
        // Finishing the first step opens no new screen; only the title changes.
        assertNull(shadowOf(a).getNextStartedActivity());
        // The screen is recreated while the camera app takes the selfie.
        KycIdentityCaptureImage b = takePhoto(a, screen);
        Intent[] next = new Intent[1];
        assertTrue(TestSupport.await(() -> (next[0] = shadowOf(b).getNextStartedActivity()) != null));
        // The recreated screen still shows the selfie step, while it starts the number screen.
        assertEquals("Take a Selfie", text(b, R.id.kycVerifyScanTitle));
        assertEquals(KycIdentityVerifyNumber.class.getName(), next[0].getComponent().getClassName());
        // One image id per step; imagesIDs is static, so the id from before the recreation is
        // kept.
        assertEquals(2, KycIdentityCaptureImage.imagesIDs.size());
    }
}
