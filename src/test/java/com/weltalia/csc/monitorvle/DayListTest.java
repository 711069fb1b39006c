/*
 * Tests the day list screen against the backend: how each day row looks, what tapping a row, the
 * profile banner and the menu items starts, and that the counts refresh when the screen resumes.
 */
package com.weltalia.csc.monitorvle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class DayListTest extends AppTestCase {

    @Test
    public void listShowsEachDayAndTheBannerAndOpensThem() throws Exception {
        // Registers a fresh VLE so the list loads that VLE's questions and profile.
        registerAndContinue();
        // The controller is kept so the activity can be paused and resumed later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView list = dayList(main);
        // The banner only shows after the profile has loaded, so the wait is needed before reading
        // it.
        await(() -> main.findViewById(R.id.topBanner).getVisibility() == View.VISIBLE);

        View day1 = list.getChildAt(0);
        assertEquals("DAY 1 ( 01 Jul 2026 )", text(day1, R.id.top_tv));
        assertEquals("Digital literacy day", text(day1, R.id.mid_tv));
        // No task of day 1 is saved yet, so the count is shown in red.
        assertEquals("TASKS DONE: 0 / 2", text(day1, R.id.bottom_tv));
        assertEquals(Color.RED, ((android.widget.TextView) day1.findViewById(R.id.bottom_tv)).getCurrentTextColor());
        assertEquals("DAY 2 ( 02 Jul 2026 )", text(list.getChildAt(1), R.id.top_tv));
        assertEquals("Asha Devi", text(main, R.id.top_tv));
        assertEquals("Click to COMPLETE your Profile!", text(main, R.id.bottom_tv));

        // A row's own button opens that day, passing its number as the DAY extra.
        day1.findViewById(R.id.buttonClickGo).performClick();
        Intent day = shadowOf(main).getNextStartedActivity();
        assertEquals(OneDayActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(1, day.getIntExtra("DAY", 0));
        click(main, R.id.goProfile);
        assertEquals(ProfileActivity.class.getName(), started(main).getComponent().getClassName());

        // Back on the list, a task saved meanwhile is counted, and both tasks turn the day green.
        Hawk.put("QA_isSAVED_1_1", true);
        Hawk.put("QA_isSAVED_1_2", true);
        // Resuming makes the screen count the saved tasks again.
        controller.pause().resume();
        // The rows are rebuilt, so they must be laid out again before they can be read.
        shadowOf(list).populateItems();
        assertEquals("TASKS DONE: 2 / 2", text(list.getChildAt(0), R.id.bottom_tv));
        // With all tasks done the count turns dark green.
        assertEquals(Color.parseColor("#006400"),
                ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.bottom_tv)).getCurrentTextColor());
    }

    @Test
    public void menuOpensProfileNewsStoreShareAndAbout() throws Exception {
        // Started without registering, since the menu needs no data.
        MainActivity main = start(MainActivity.class);
        assertEquals(ProfileActivity.class.getName(), menu(main, R.id.m_profile).getComponent().getClassName());
        // With the news app absent, the item opens its store page.
        assertEquals("market://details?id=in.gov.csc.news", menu(main, R.id.m_readcscnews).getDataString());
        assertEquals("market://details?id=com.weltalia.csc.monitorvle", menu(main, R.id.m_rate).getDataString());
        Intent share = menu(main, R.id.m_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share item wraps a plain ACTION_SEND in a chooser.
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        assertEquals("http://about.example/app-info", menu(main, R.id.m_about).getDataString());

        // With the news app installed, it is launched instead of its store page.
        PackageInfo news = new PackageInfo();
        news.packageName = "in.gov.csc.news";
        // Installs the news package and gives it a launcher activity, so a launch intent for it
        // can be resolved.
        shadowOf(app.getPackageManager()).installPackage(news);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("in.gov.csc.news");
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "in.gov.csc.news";
        info.activityInfo.name = "in.gov.csc.news.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, info);
        assertEquals("in.gov.csc.news", menu(main, R.id.m_readcscnews).getComponent().getPackageName());
    }

    private static Intent menu(MainActivity main, int item) {
        // Clears earlier starts so the result is only what this item started.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).clickMenuItem(item);
        return started(main);
    }
}
