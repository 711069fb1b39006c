/*
 * Tests the splash screen that opens the app. Its buttons follow the Parse config and the
 * registered flag in Hawk, and CONTINUE copies the questions and dates into the local Parse
 * datastore before opening the main list. The config is changed through the server's REST api, and
 * because the splash is what fetches it, the helpers start one splash, wait until the fetched
 * config holds the new value, and only then check a second splash. Each test that changes the
 * config or a schema puts the old value back in a finally block, so later tests see the same
 * server.
 */
package com.weltalia.csc.monitorvle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.orhanobut.hawk.Hawk;
import com.parse.ParseConfig;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.weltalia.csc.monitorvle.tools.Common;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.Date;

public class SplashTest extends AppTestCase {

    /**
     * The store path shared by the market: link and the web fallback.
     */
    private static final String STORE = "details?id=com.weltalia.csc.monitorvle";

    /**
     * Counts QUESTION rows in the local datastore only, not on the server.
     */
    private static int localQuestions() throws Exception {
        return ParseQuery.getQuery(Common.parseClass_QUESTION).fromLocalDatastore().count();
    }

    /**
     * Stores the key as a Parse Date object, which the app reads back with getDate. iso must be an
     * ISO-8601 instant such as 2026-08-01T00:00:00.000Z.
     */
    private static void setUpdateDate(String iso) throws Exception {
        api("PUT", "/config", "{\"params\":{\"" + Common.parseConfig_CheckUpdateQuestions
                + "\":{\"__type\":\"Date\",\"iso\":\"" + iso + "\"}}}");
    }

    /** Changes the date on the server, then waits until the splash has fetched it. */
    private void changeUpdateDate(String iso) throws Exception {
        setUpdateDate(iso);
        // The first splash starts the config fetch, and awaitConfig then waits for the new date,
        // so the next splash works with it.
        start(SplashActivity.class);
        awaitConfig(Common.parseConfig_CheckUpdateQuestions, Date.from(Instant.parse(iso)));
    }

    @Test
    public void outdatedAppOffersOnlyTheUpdate() throws Exception {
        // The other tests pass with version 1, so a minimum of 2 marks this build as outdated.
        api("PUT", "/config", "{\"params\":{\"min_version_code\":2}}");
        try {
            start(SplashActivity.class);
            awaitConfig("min_version_code", 2);
            // Only a splash started after the fetch shows the update state, which is why a second
            // one is started.
            SplashActivity splash = start(SplashActivity.class);

            assertEquals("UPDATE APP", text(splash, R.id.button_right));
            // The left button is hidden, so updating is the only way on.
            assertEquals(View.INVISIBLE, splash.findViewById(R.id.button_left).getVisibility());
            click(splash, R.id.button_right);
            assertEquals("market://" + STORE, started(splash).getDataString());

            // Without a store app the web page opens.
            shadowOf(app).checkActivities(true);
            // checkActivities makes starting an intent that no activity resolves fail. The market:
            // link now fails, and the splash falls back to the store's web page, which is given a
            // resolver here.
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + STORE));
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
            // Clears the earlier market: intent, so only the fallback intent is read next.
            shadowOf(splash).clearNextStartedActivities();
            click(splash, R.id.button_right);
            assertEquals(web.getDataString(), started(splash).getDataString());
        } finally {
            // Puts back version 1, the value the other tests wait for.
            api("PUT", "/config", "{\"params\":{\"min_version_code\":1}}");
        }
    }

    @Test
    public void registeredUserSeesTheConfigInstructionsAndContinue() throws Exception {
        start(SplashActivity.class);
        awaitConfig("min_version_code", 1);
        // The flag is set by hand after the config fetch, so the splash offers CONTINUE without a
        // registration.
        Hawk.put("isRegistered", true);
        SplashActivity splash = start(SplashActivity.class);

        assertEquals("CONTINUE", text(splash, R.id.button_right));
        // The welcome web view is loaded with the config's html_firstpage_instructions text as
        // data.
        assertEquals(ParseConfig.getCurrentConfig().getString("html_firstpage_instructions"),
                shadowOf((WebView) splash.findViewById(R.id.welcomeMessage)).getLastLoadData().data);
    }

    @Test
    public void continueDownloadsTheQuestionsAndOpensTheDayList() throws Exception {
        registerAndContinue();

        // Every QUESTION on the server, up to the query limit of 1000, is copied into the local
        // datastore.
        assertEquals(api("GET", "/classes/QUESTION?limit=1000", null).getJSONArray("results").length(),
                localQuestions());
        assertEquals(2, ParseQuery.getQuery("DATE").fromLocalDatastore().count());
        // The downloaded flag is set, and lastUpdated holds the config's update date in
        // milliseconds. Later CONTINUE taps refetch only when the config date differs from it, as
        // the next test shows.
        assertTrue(Hawk.get(Common.hawklabel_isDownloaded_QUESTIONS, false));
        assertEquals(ParseConfig.getCurrentConfig().getDate(Common.parseConfig_CheckUpdateQuestions).getTime(),
                (long) Hawk.get(Common.hawklabel_lastUpdated, 0L));
        dayList(start(MainActivity.class));
    }

    @Test
    public void questionsRefreshOnlyWhenTheUpdateDateChanges() throws Exception {
        registerAndContinue();
        int before = localQuestions();
        // Finds the objectId of day 2's DATE row so the new question can point to it.
        String day2 = api("GET", "/classes/DATE?where=%7B%22DAY%22%3A2%7D", null)
                .getJSONArray("results").getJSONObject(0).getString("objectId");
        // The question is added on the server only, and the local count must not change until the
        // update date does.
        String added = api("POST", "/classes/QUESTION", "{\"DAY\":2,\"QUESTION\":4,\"SUBQUESTION\":0,"
                + "\"TEXT\":\"Did you visit a school?\",\"ANSWER_TYPE\":1,"
                + "\"DATE\":{\"__type\":\"Pointer\",\"className\":\"DATE\",\"objectId\":\"" + day2 + "\"}}")
                .getString("objectId");
        try {
            tapContinue();
            // With the update date unchanged, CONTINUE downloads nothing, so the new question is
            // not copied.
            assertEquals(before, localQuestions());

            // A new date makes CONTINUE refetch, which takes in the added question.
            changeUpdateDate("2026-08-01T00:00:00.000Z");
            tapContinue();
            assertEquals(before + 1, localQuestions());
            assertEquals("Did you visit a school?", ParseObject.createWithoutData("QUESTION", added).getString("TEXT"));

            api("DELETE", "/classes/QUESTION/" + added, null);
            // Cleared so the finally block does not try to delete it a second time.
            added = null;
            changeUpdateDate("2026-08-02T00:00:00.000Z");
            // After a server delete and another date change, the refetch also drops the local
            // copy, so a refresh removes stale questions as well as adding new ones.
            tapContinue();
            assertEquals(before, localQuestions());
        } finally {
            if (added != null) {
                api("DELETE", "/classes/QUESTION/" + added, null);
            }
            // Resets the update date to a fixed value for the tests that follow.
            setUpdateDate("2026-07-01T00:00:00.000Z");
        }
    }

    @Test
    public void aFailedQuestionDownloadClosesTheLoadingDialog() throws Exception {
        start(SplashActivity.class);
        awaitConfig("min_version_code", 1);
        // Registers first, so the splash offers CONTINUE and attempts the download.
        RegisterTest.register(start(RegisterActivity.class));
        // The server refuses to list the questions, as an unreachable one would.
        JSONObject allowed = api("GET", "/schemas/QUESTION", null).getJSONObject("classLevelPermissions");
        // An empty find permission lets no one list QUESTION. The change is made on a copy, so the
        // original permissions can be restored afterwards.
        JSONObject refused = new JSONObject(allowed.toString()).put("find", new JSONObject());
        api("PUT", "/schemas/QUESTION", new JSONObject().put("classLevelPermissions", refused).toString());
        try {
            SplashActivity splash = start(SplashActivity.class);
            click(splash, R.id.button_right);
            // The failure must show the toast, close the loading dialog and start no other screen.
            await(() -> "Network Error! Please try again!".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(started(splash));
        } finally {
            api("PUT", "/schemas/QUESTION", new JSONObject().put("classLevelPermissions", allowed).toString());
        }
    }

    @Test
    public void offlineContinueNeedsDownloadedQuestions() throws Exception {
        // Registered but never downloaded, so an offline CONTINUE has nothing to open.
        Hawk.put("isRegistered", true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later.
        NetworkInfo network = cm.getActiveNetworkInfo();
        goOffline();
        SplashActivity splash = start(SplashActivity.class);
        click(splash, R.id.button_right);
        assertEquals("No Internet Connection", dialogTitle());
        assertNull(started(splash));

        // Back online, one CONTINUE downloads the questions. After going offline again, the splash
        // opens the main list straight from the local copy.
        shadowOf(cm).setActiveNetworkInfo(network);
        tapContinue();
        goOffline();
        splash = start(SplashActivity.class);
        click(splash, R.id.button_right);
        // Opened at once: no network call was waited for.
        assertEquals(MainActivity.class.getName(), started(splash).getComponent().getClassName());
    }
}
