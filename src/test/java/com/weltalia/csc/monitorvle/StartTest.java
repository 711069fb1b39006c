/*
 * Checks a fresh install: the application object is a MonitorVLEApplication, and the package's
 * launcher intent, resolved to its activity class, opens the splash offering REGISTER.
 */
package com.weltalia.csc.monitorvle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void freshInstallStartsAtSplashOfferingRegister() throws Exception {
        assertTrue(app instanceof MonitorVLEApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);

        assertTrue(splash instanceof SplashActivity);
        assertEquals("REGISTER", text(splash, R.id.button_right));
    }
}
