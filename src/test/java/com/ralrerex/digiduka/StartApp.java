/*
 * Runs the app once under Robolectric and prints where it lands. It starts the shared stub server
 * and builds LauncherActivity through its full lifecycle. It then idles the main looper until the
 * launcher has started another activity, builds that activity from the same intent, and prints the
 * text of its visible views. start drives this order, classOf resolves the intent's target class,
 * and print walks the view tree depth first.
 */
package com.ralrerex.digiduka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on its host here (README: start command): the stub server, then
 * LauncherActivity, whose route is followed to the screen it reaches, which is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("Stub server: " + TestSupport.server().baseUrl());
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand back the intent it polled for, since a lambda
        // can only assign to an element of a captured local. await idles the main looper between
        // polls, so a route chosen only after a server reply is still caught.
        TestSupport.await(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        // Building the screen from the same intent passes it whatever extras the launcher put in.
        Activity screen = Robolectric.buildActivity(classOf(next[0]), next[0]).setup().get();
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // The intent names its target only by class name, and Class.forName returns Class<?>,
            // so the cast is unchecked; this is the reason for the suppression above.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // Wrapping the checked exception lets the helper be called without a throws clause,
            // and the test still fails.
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view, String indent) {
        // A hidden view returns before its children are visited, so text inside an invisible or
        // gone container is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are left out, so only labels that show something appear in the
        // output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // The indent is passed on unchanged, so every printed line has the same two-space
                // indent, whatever its depth.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
