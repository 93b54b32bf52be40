/*
 * Checks the Sell tab's quick service tiles for each category and the full list of one category.
 * MainActivityTest.open("SERVICE", null) opens the main screen on that tab after a sign-in.
 * MainActivityTest.next and MainActivityTest.shown then read the intent a click started and the
 * fragment shown. The first test follows a tile, the Utilities "more" list and its back button.
 * The second edits the services table before the screen opens, so that one category has no quick
 * services left.
 */
package com.ralrerex.digiduka.ui.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.MainActivityTest;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.TestSupport;
import com.ralrerex.digiduka.utility.local_static.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Sell tab's quick services per category and the full list of one category. */
@RunWith(RobolectricTestRunner.class)
public class SellFragmentTest {

    @Test
    public void tilesAndMoreOpenTheService() {
        TestSupport.login("254790000301", "2", "0");
        MainActivity a = MainActivityTest.open("SERVICE", null);
        LinearLayout airtime = a.findViewById(R.id.payBillFragAirtimeLinearLayout);
        // Three airtime tiles; the one with view id 2 starts the service with id 2.
        assertEquals(3, airtime.getChildCount());
        a.findViewById(2).performClick();
        assertEquals(2, MainActivityTest.next().getIntExtra("id", -1));

        // Utilities "more" opens ViewAllServiceFragment, titled "Utilities", whose grid holds two
        // services.
        a.findViewById(R.id.payBillFragUtilitiesMore).performClick();
        assertTrue(MainActivityTest.shown(a) instanceof ViewAllServiceFragment);
        assertEquals("Utilities", ((TextView) a.findViewById(R.id.viewAllServiceMainTitle)).getText().toString());
        GridView grid = a.findViewById(R.id.selectPayGridView);
        assertEquals(2, grid.getAdapter().getCount());
        // The second grid item starts the service with id 8.
        grid.performItemClick(null, 1, 1);
        assertEquals(8, MainActivityTest.next().getIntExtra("id", -1));
        // Back returns to SellFragment.
        a.findViewById(R.id.viewAllServiceBackBtn).performClick();
        assertTrue(MainActivityTest.shown(a) instanceof SellFragment);
    }

    @Test
    public void emptyCategoryIsHidden() {
        Context c = RuntimeEnvironment.getApplication();
        new DatabaseHelper(c).close();
        // The update runs before the sign-in and the opening of the screen, so the Sell tab builds
        // from the changed rows.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(c.getDatabasePath("digiduka_db_local.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // With no quick service left in "others", that category's block is GONE while the Internet
        // heading stays VISIBLE.
        db.execSQL("UPDATE services SET is_category_quick_service = '0' WHERE category = ?", new Object[]{"others"});
        db.close();
        TestSupport.login("254790000302", "2", "0");
        MainActivity a = MainActivityTest.open("SERVICE", null);
        assertEquals(View.GONE, a.findViewById(R.id.payBillFragOthers).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.payBillFragInternetTv).getVisibility());
    }
}
