/*
 * Runs LauncherActivity under Robolectric and checks which screen it starts once its delay has
 * passed. The three routes are: the walkthrough when no first-launch preference is set, phone
 * login when that preference is set but there is no auth token, and MainActivity when both are
 * set. route polls for the started intent because the launch happens after a delay. The last test
 * checks that backing out of the splash and recreating it still produce exactly one launch.
 */
package com.ralrerex.digiduka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralrerex.digiduka.controller.ApplicationController;
import com.ralrerex.digiduka.ui.onboard.LoginPhoneNumber;
import com.ralrerex.digiduka.ui.onboard.WalkThroughActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The splash's three routes after its delay. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private static Class<?> route() {
        // setup runs create, start and resume, so the splash begins its delay.
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda stores it in the
        // one-element array at the moment it is non-null. A lambda cannot assign a local variable,
        // hence the array.
        assertTrue(TestSupport.await(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null));
        // The splash also has to finish itself, so it does not stay on the back stack.
        assertTrue(launcher.isFinishing());
        return classOf(next[0]);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // Turns the component's class name into a Class for assertEquals. A name with no
            // matching class fails the test as an AssertionError.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void firstLaunchOpensTheWalkthrough() {
        assertEquals(WalkThroughActivity.class, route());
    }

    @Test
    public void withoutTokenOpensPhoneLogin() {
        // With the first-launch preference set to APP_NAME and no token, the test expects the
        // phone login route.
        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_FIRST_LAUNCH, AppConstants.APP_NAME);
        assertEquals(LoginPhoneNumber.class, route());
    }

    @Test
    public void withTokenOpensTheMainScreen() {
        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_FIRST_LAUNCH, AppConstants.APP_NAME);
        // The token value is just "token"; the test expects the main screen from its presence
        // alone.
        ApplicationController.getInstance().setPreferencesFor(AppConstants.PREFERENCE_AUTH_TOKEN, "token");
        assertEquals(MainActivity.class, route());
    }

    @Test
    public void splashLeftOrRotatedOpensTheNextScreenOnce() throws InterruptedException {
        ActivityController<LauncherActivity> left = Robolectric.buildActivity(LauncherActivity.class).setup();
        // The first splash is backed out of and destroyed before its delay ends. A second splash
        // is then recreated, as happens on a rotation.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        Robolectric.buildActivity(LauncherActivity.class).setup().recreate();

        Intent[] next = new Intent[1];
        // Starts are read from the application's shadow because either activity instance could be
        // the one that launched.
        assertTrue(TestSupport.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        assertEquals(WalkThroughActivity.class, classOf(next[0]));
        // After a further second, no second start is allowed: the splash that was left and the
        // instance replaced by recreate must not each open the next screen.
        Thread.sleep(1000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
