/*
 * Launches the manifest's launcher activity under Robolectric, the way a device would, and prints
 * the screen's class, its action bar title, and its visible buttons and web text. It asserts
 * nothing and serves as a manual check of what the first screen shows.
 */
package com.weltalia.csc.monitorvle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a device would: launches the manifest's launcher activity with the
 * manifest's permissions granted, runs the main looper, and prints what the screen shows.
 * Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The permissions the manifest requests, all granted before launch.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        // Resolves the launcher activity from the manifest, not from a hard-coded class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Runs work the screen posted while starting, so the printout shows its settled state.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen:  " + screen.getClass().getSimpleName());
        System.out.println("Title:   " + screen.getActionBar().getTitle());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Hidden views are skipped together with everything beneath them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // WebView is itself a ViewGroup, so it is checked first; its loaded text is printed rather
        // than its children being walked.
        if (view instanceof WebView) {
            System.out.println("Text:    " + shadowOf((WebView) view).getLastLoadData().data);
        } else if (view instanceof Button) {
            System.out.println("Button:  " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            // Other views that are not buttons print nothing, but groups are walked recursively.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
