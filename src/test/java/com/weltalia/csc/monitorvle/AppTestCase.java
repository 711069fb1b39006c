package com.weltalia.csc.monitorvle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.parse.Parse;
import com.parse.ParseConfig;
import com.weltalia.csc.monitorvle.tools.Common;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the backend that server/start.sh started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected final Application app = RuntimeEnvironment.getApplication();

    /** Hawk as the app's screens set it up, for tests that read or set its keys first. */
    @Before
    public void initHawk() {
        Hawk.init(app).build();
    }

    /** Parse keeps static state; the next test's Application initialises it anew. */
    @After
    public void resetParse() throws Exception {
        java.lang.reflect.Method destroy = Parse.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(null);
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** Clicks the view; started() then tells what the click started. */
    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    protected static void click(View root, int id) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The activity that the given one started last, or null. */
    protected static Intent started(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    protected static String dialogTitle() {
        return shadowOf(dialog()).getTitle().toString();
    }

    protected static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void goOffline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The input view of the form field labelled so, below root. */
    protected static View field(View root, String label) {
        if (root.getId() == R.id.field_label && ((TextView) root).getText().toString().equals(label)) {
            return ((ViewGroup) ((View) root.getParent()).findViewById(R.id.field_container)).getChildAt(0);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = field(((ViewGroup) root).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A part (field_label, field_error) of the form field labelled so, below root. */
    protected static View fieldPart(View root, String label, int id) {
        return ((View) field(root, label).getParent().getParent()).findViewById(id);
    }

    /** The day list of the screen, once its two sample days are listed and laid out. */
    protected static ListView dayList(MainActivity main) throws InterruptedException {
        ListView list = main.findViewById(R.id.myList);
        await(() -> list.getCount() == 2);
        shadowOf(list).populateItems();
        return list;
    }

    /** Waits until the config that SplashActivity fetched holds this value. */
    protected static void awaitConfig(String key, Object value) throws InterruptedException {
        await(() -> value.equals(ParseConfig.getCurrentConfig().get(key)));
    }

    /**
     * A user's way to the day list: the splash at launch (which fetches the config), REGISTER,
     * then CONTINUE on the splash. Returns the new VLE's object id.
     */
    protected String registerAndContinue() throws Exception {
        start(SplashActivity.class);
        await(() -> ParseConfig.getCurrentConfig().get(Common.parseConfig_CheckUpdateQuestions) != null);
        String id = RegisterTest.register(start(RegisterActivity.class));
        assertEquals(MainActivity.class.getName(), tapContinue().getComponent().getClassName());
        return id;
    }

    /** Taps CONTINUE on a new splash and waits until it starts a screen. */
    protected Intent tapContinue() throws InterruptedException {
        SplashActivity splash = start(SplashActivity.class);
        click(splash, R.id.button_right);
        await(() -> started(splash) != null);
        return started(splash);
    }

    /** Calls the backend's REST API with the master key. */
    protected static JSONObject api(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "monitorvle");
        c.setRequestProperty("X-Parse-Master-Key", "monitorvle-master");
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertTrue(method + " " + path + ": " + c.getResponseCode(), c.getResponseCode() < 300);
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }
}
