/*
 * Tests three commission screens against the stub server after an Agent is set up.
 * CommissionCalculator picks a service through a searchable dialog, checks the amount, and lists
 * the charges for it. ViewCommissionPdf shows the fees document page by page, downloads it and
 * shares its link. CommissionStructure lists rows read from a saved preference.
 */
package com.ralrerex.digiduka.ui.commission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.TestSupport;
import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.model.object_class.KeyValuePair;
import com.ralrerex.digiduka.ui.wallet.Agent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The calculator, the fees and commissions viewer and the commission structure list. */
@RunWith(RobolectricTestRunner.class)
public class CommissionToolsTest {

    @Test
    public void calculatorShowsTheCostOfTheChosenService() {
        new Agent();
        CommissionCalculator calc = Robolectric.buildActivity(CommissionCalculator.class).setup().get();
        // Before any choice, the calculator shows Safaricom Airtime.
        assertEquals("Safaricom Airtime", ((TextView) calc.findViewById(R.id.selectComCalTV)).getText().toString());

        calc.findViewById(R.id.selectCalCom).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((SearchView) picker.findViewById(R.id.countrySearch)).setQuery("water", false);
        ListView services = picker.findViewById(R.id.countryListView);
        assertTrue(TestSupport.await(() -> services.getAdapter().getCount() == 1));
        services.performItemClick(null, 0, 0);
        assertEquals("Nairobi Water", ((TextView) calc.findViewById(R.id.selectComCalTV)).getText().toString());

        ((EditText) calc.findViewById(R.id.comCalAmtTV)).setText(".");
        calc.findViewById(R.id.comCalSendBtn).performClick();
        assertEquals("Invalid amount", ShadowToast.getTextOfLatestToast());
        ((EditText) calc.findViewById(R.id.comCalAmtTV)).setText("200");
        calc.findViewById(R.id.comCalSendBtn).performClick();
        assertTrue(TestSupport.await(() -> calc.findViewById(R.id.comCalculatedLayoutMain).getVisibility() == View.VISIBLE));
        ListView rows = calc.findViewById(R.id.commissonCalculateListView);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            KeyValuePair row = (KeyValuePair) rows.getAdapter().getItem(i);
            shown.append(row.getKey()).append('=').append(row.getValue()).append(';');
        }
        // For Nairobi Water and an amount of 200, the reply gives a processing fee of 30.00, a
        // total of 200 + 30 = 230.00 and a commission of 3.00, listed as key=value pairs in this
        // order.
        assertEquals("Service=Nairobi Water;Amount=200.00;Processing fee=30.00;Total charge=230.00;Commission=3.00;", shown.toString());
    }

    @Test
    public void feesViewerPagesDownloadsAndShares() {
        new Agent();
        String pdf = TestSupport.server().baseUrl() + "fees/fees.pdf";
        ViewCommissionPdf.arrayList = null; // the first open since the app started: no page list yet
        AppConstants.FEES_AND_COMMISSIONS_URL = "http://127.0.0.1:1/"; // and no server
        ViewCommissionPdf offline = Robolectric.buildActivity(ViewCommissionPdf.class).setup().get();
        offline.findViewById(R.id.viewNextComBtn).performClick();
        // With no pages and no server, these clicks only need to complete without throwing.
        offline.findViewById(R.id.viewPrevComBtn).performClick();
        TestSupport.server();
        ViewCommissionPdf viewer = Robolectric.buildActivity(ViewCommissionPdf.class).setup().get();
        ImageView page = viewer.findViewById(R.id.viewImageCommissionPDF);
        // Pages are saved as numbered JPEG files in the app's "images" directory; the test waits
        // until page 2's file exists.
        assertTrue(TestSupport.await(() -> new File(viewer.getDir("images", 0), "2.jpeg").exists()));
        Bitmap first = ((BitmapDrawable) page.getDrawable()).getBitmap();
        assertNotNull(first);
        // On the first page the previous button is hidden.
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.viewPrevComBtn).getVisibility());

        viewer.findViewById(R.id.viewNextComBtn).performClick();
        Bitmap second = ((BitmapDrawable) page.getDrawable()).getBitmap();
        assertTrue(second != null && second != first);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.viewPrevComBtn).getVisibility());
        // The second page is the last one here, so the next button is hidden and the previous
        // button shows.
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.viewNextComBtn).getVisibility());

        // Granting the storage permission lets the download click hand one request to
        // DownloadManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.findViewById(R.id.commissionPdfDownload).performClick();
        DownloadManager downloads = (DownloadManager) viewer.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        viewer.findViewById(R.id.commissionPdfShare).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // Sharing starts a chooser; the intent it wraps carries the server's pdf path as its text,
        // not FEES_AND_COMMISSIONS_URL.
        assertEquals(pdf, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void structureListsTheSavedRows() {
        // The structure is read from the "commission_structure" preference as a JSON array of
        // key/value pairs, so this test needs no server.
        ApplicationController.getInstance().setPreferencesFor("commission_structure",
                "[{\"key\":\"Airtime\",\"value\":\"6%\"},{\"key\":\"Water\",\"value\":\"1.5%\"}]");
        CommissionStructure structure = Robolectric.buildActivity(CommissionStructure.class).setup().get();
        ListView rows = structure.findViewById(R.id.commissonStructureListView);
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        // Row 1 shows the second pair's value, "1.5%".
        assertEquals("1.5%", ((TextView) row.findViewById(R.id.commStructureAmount)).getText().toString());
        structure.findViewById(R.id.comViewPdfBtn).performClick();
        // The PDF button starts another activity.
        assertNotNull(shadowOf(structure).getNextStartedActivity());
    }
}
