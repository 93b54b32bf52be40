/*
 * Drives the notification screen under Robolectric against sales made through Agent, reading rows
 * through the RecyclerView adapter. A row click and the settings button are judged by the intents
 * they start. An empty history must show its placeholder, and paging is driven by scrolling to the
 * end, first with the server unreachable and then restored. Waits on asynchronous loading go
 * through TestSupport.await, and the main looper is idled after opening and scrolling so that
 * posted work runs.
 */
package com.ralrerex.digiduka.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralrerex.digiduka.AppConstants;
import com.ralrerex.digiduka.MainActivity;
import com.ralrerex.digiduka.MainActivityTest;
import com.ralrerex.digiduka.R;
import com.ralrerex.digiduka.TestSupport;
import com.ralrerex.digiduka.ui.wallet.Agent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The paged notification list, a row's receipt, and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    private static RecyclerView list(NotificationActivity a) {
        return a.findViewById(R.id.notiClassRecycleView);
    }

    /**
     * Gives -1 while no adapter is attached, so a wait on a row count stays false until the list
     * is bound instead of failing on a null adapter.
     */
    private static int rows(NotificationActivity a) {
        return list(a).getAdapter() == null ? -1 : list(a).getAdapter().getItemCount();
    }

    private static NotificationActivity open() {
        NotificationActivity a = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        // Idling runs whatever setup posted to the main thread before any test starts waiting on
        // the list.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void scrollToEnd(NotificationActivity a) {
        // Jumping to the last row and idling lays it out. The small smooth scroll that follows
        // then raises a real scroll event for the list's scroll handling to react to.
        list(a).scrollToPosition(rows(a) - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list(a).smoothScrollBy(0, 50);
    }

    @Test
    public void rowShowsTheMessageAndOpensItsReceipt() throws Exception {
        new Agent().sell(100);
        NotificationActivity a = open();
        assertTrue(TestSupport.await(() -> rows(a) == 1));
        // The view holder exists only once the row is laid out, which the wait for one row
        // precedes.
        View row = list(a).findViewHolderForAdapterPosition(0).itemView;
        assertTrue(((TextView) row.findViewById(R.id.notiMess)).getText().toString().startsWith("Safaricom Airtime payment of KES 100.00"));
        assertTrue(((TextView) row.findViewById(R.id.notiTime)).getText().length() > 0);
        row.performClick();
        Intent receipt = MainActivityTest.next();
        assertEquals(MainActivity.class.getName(), receipt.getComponent().getClassName());
        // The receipt intent carries the marker value "TRANS" under the key of the same name, plus
        // an all-digit transaction id.
        assertEquals("TRANS", receipt.getStringExtra("TRANS"));
        assertTrue(receipt.getStringExtra("TRANS_ID").matches("\\d+"));

        a.findViewById(R.id.notiActSettingBtn).performClick();
        assertEquals(NotificationSetting.class.getName(), MainActivityTest.next().getComponent().getClassName());
        NotificationSetting settings = Robolectric.buildActivity(NotificationSetting.class).setup().get();
        assertTrue(settings.findViewById(R.id.notifySettingPushSwitch) instanceof Switch);
    }

    @Test
    public void emptyListShowsItsMessage() {
        new Agent();
        NotificationActivity a = open();
        assertTrue(TestSupport.await(() -> a.findViewById(R.id.notificationNoTransLayout).getVisibility() == View.VISIBLE));
    }

    @Test
    public void pagingStopsAtTheLastPage() throws Exception {
        Agent agent = new Agent();
        // Eleven sales with a first page that holds ten rows, as the wait below checks, leave
        // exactly one row for the second page.
        for (int i = 0; i < 11; i++) {
            agent.sell(10);
        }
        NotificationActivity a = open();
        assertTrue(TestSupport.await(() -> rows(a) == 10));
        AppConstants.API_URL = "http://127.0.0.1:1/"; // no server: the second page fails
        scrollToEnd(a);
        assertTrue(TestSupport.await(() -> AppConstants.INTERNET_ERROR_MSG.equals(ShadowToast.getTextOfLatestToast())));
        // The wait for eleven rows that follows depends on this call making the server reachable
        // again, so the retried page load succeeds.
        TestSupport.server();
        scrollToEnd(a);
        assertTrue(TestSupport.await(() -> rows(a) == 11));
        // A scroll after the last page has loaded must leave the bottom loader hidden.
        scrollToEnd(a);
        assertEquals(View.GONE, a.findViewById(R.id.notificationBottomProgress).getVisibility());
    }
}
