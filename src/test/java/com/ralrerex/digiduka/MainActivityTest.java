package com.ralrerex.digiduka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralrerex.digiduka.ui.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity open(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return a;
    }

    private static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    @Test
    public void headerDrawerAndHomeTab() {
        TestSupport.login("254700000101", "2", "1250.50");
        MainActivity a = open(new Intent());
        assertEquals("Test Agent", ((TextView) a.findViewById(R.id.navLayoutProfileName)).getText().toString());
        assertEquals(8, ((ListView) a.findViewById(R.id.navLayoutMenuList)).getAdapter().getCount());
        assertFalse(MainActivity.bottomNavView.getMenu().findItem(R.id.bottom_nav_activator).isVisible());
        assertTrue(shown(a) instanceof HomeFragment);
    }
}
