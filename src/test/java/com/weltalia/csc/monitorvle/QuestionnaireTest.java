/*
 * Drives the day questionnaire through its screens under Robolectric. A test calls
 * registerAndContinue, opens a day from its card on the main list, fills a task page's three
 * answer fields, confirms the dialog and then reads the stored answers back through the server's
 * REST api. Saving finishes the day screen and starts it again with a goToFrag extra, so the tests
 * reopen it from that intent with open and find pages by their fragment's task number. The three
 * tests cover a first submit and then an update of the same records, paging after a reopen, and
 * the checks that refuse a submit.
 */
package com.weltalia.csc.monitorvle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.net.URLEncoder;

public class QuestionnaireTest extends AppTestCase {

    /** Opens the day from its card on the day list. */
    private OneDayActivity openDay(int n) throws Exception {
        MainActivity main = start(MainActivity.class);
        // n is 1-based: day 1 is child 0 of the list. The activity the card starts is read from
        // the main screen's shadow and then run through open.
        dayList(main).getChildAt(n - 1).findViewById(R.id.buttonClickGo).performClick();
        return open(shadowOf(main).getNextStartedActivity());
    }

    private static OneDayActivity open(Intent day) throws InterruptedException {
        OneDayActivity a = start(OneDayActivity.class, day);
        // Returns only once the fragments of tasks 1 and 2 both have views, because page gives
        // null until then and the tests use both pages right away.
        await(() -> page(a, 1) != null && page(a, 2) != null);
        return a;
    }

    /** The view of the page of task n. */
    private static View page(OneDayActivity a, int task) {
        // Searches the fragment manager, not the pager, so only a page whose fragment exists and
        // has a view is found. The FragmentNo argument is the 1-based task number, and the method
        // gives null when no fragment matches.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt(OneQuestionFragment.FragmentNo) == task && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * yesNo is a spinner position: position 1 reads back as "Yes" after a save, and position 2 is
     * accepted with the other two fields left empty.
     */
    private static void answer(View page, int yesNo, String number, String text) throws InterruptedException {
        ((Spinner) field(page, "Answer 1")).setSelection(yesNo);
        ((EditText) field(page, "Answer 2")).setText(number);
        ((EditText) field(page, "Answer 3")).setText(text);
        await(() -> true);
    }

    /**
     * Lists this VLE's answer records, sorted by ANSWER_TYPE so that each index matches one field:
     * 0 is the yes/no answer, 1 the number and 2 the text.
     */
    private static JSONArray answersOnServer(String vle) throws Exception {
        // The where clause is JSON holding a Parse pointer to the VLE object, so it must be
        // URL-encoded before it goes into the query string.
        String where = "{\"VLE\":{\"__type\":\"Pointer\",\"className\":\"VLE\",\"objectId\":\"" + vle + "\"}}";
        return api("GET", "/classes/VLE_ANSWERS?order=ANSWER_TYPE&where=" + URLEncoder.encode(where, "UTF-8"), null)
                .getJSONArray("results");
    }

    @Test
    public void answersAreSubmittedThenUpdated() throws Exception {
        String vle = registerAndContinue();
        OneDayActivity day = openDay(1);
        ViewPager pager = day.findViewById(R.id.pager);
        assertEquals("DAY 1 (01 Jul 2026)", day.getActionBar().getTitle());
        // Pager indexes are 0-based while task numbers are 1-based, so index 1 is titled TASK 2.
        assertEquals("TASK 2", pager.getAdapter().getPageTitle(1));
        View task1 = page(day, 1);
        // Right on task 1 moves the pager to index 1 and left on task 2 moves it back to 0. The
        // last task's right button reads FINISH instead of paging on.
        click(task1, R.id.button_right);
        assertEquals(1, pager.getCurrentItem());
        click(page(day, 2), R.id.button_left);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("FINISH", text(page(day, 2), R.id.button_right));

        assertEquals("SUBMIT ANSWERS", text(task1, R.id.button_middle));
        answer(task1, 1, "12", "Online forms");
        // A valid submit asks for confirmation first. The positive button saves, after which the
        // activity finishes and starts itself again, asking for page 0.
        click(task1, R.id.button_middle);
        press(DialogInterface.BUTTON_POSITIVE);
        await(day::isFinishing);
        Intent reopened = shadowOf(day).getNextStartedActivity();
        assertEquals(0, reopened.getIntExtra("goToFrag", -1));

        JSONArray saved = answersOnServer(vle);
        // One yes/no, one number and one text give three records, one per field. The first
        // record's QUESTION field is a pointer to the QUESTION class.
        assertEquals(3, saved.length());
        JSONObject first = saved.getJSONObject(0);
        assertEquals(1, first.getInt("ANSWER_TYPE"));
        assertTrue(first.getBoolean("hasAnswer"));
        assertEquals("Yes", first.getString("ANSWER_TYPE_1"));
        assertEquals("QUESTION", first.getJSONObject("QUESTION").getString("className"));
        assertEquals(12, saved.getJSONObject(1).getInt("ANSWER_TYPE_2"));
        assertEquals("Online forms", saved.getJSONObject(2).getString("ANSWER_TYPE_3"));

        // The restarted screen shows what was saved: the status view appears, the middle button
        // reads UPDATE ANSWER, and the fields hold the stored values.
        day = open(reopened);
        task1 = page(day, 1);
        assertEquals(View.VISIBLE, task1.findViewById(R.id.status).getVisibility());
        assertEquals("UPDATE ANSWER", text(task1, R.id.button_middle));
        assertEquals("Yes", ((Spinner) field(task1, "Answer 1")).getSelectedItem());
        assertEquals("12", ((EditText) field(task1, "Answer 2")).getText().toString());

        ((EditText) field(task1, "Answer 2")).setText("15");
        // The update reuses the existing records rather than adding new ones: the count stays 3,
        // the number record keeps its objectId, and its value goes from 12 to 15.
        click(task1, R.id.button_middle);
        press(DialogInterface.BUTTON_POSITIVE);
        await(day::isFinishing);
        JSONArray updated = answersOnServer(vle);
        assertEquals(3, updated.length());
        assertEquals(saved.getJSONObject(1).getString("objectId"), updated.getJSONObject(1).getString("objectId"));
        assertEquals(15, updated.getJSONObject(1).getInt("ANSWER_TYPE_2"));

        // A fresh main screen now counts one of day 1's two tasks as done on the day's card.
        assertEquals("TASKS DONE: 1 / 2", text(dayList(start(MainActivity.class)).getChildAt(0), R.id.bottom_tv));
    }

    @Test
    public void afterASaveTheReopenedPagesMoveOn() throws Exception {
        registerAndContinue();
        OneDayActivity day = openDay(2);
        ((Spinner) field(page(day, 1), "Answer 1")).setSelection(2);
        // Only Answer 1 is set here, to position 2, which the validation test shows needs no
        // further answers, so this submit goes through.
        click(page(day, 1), R.id.button_middle);
        press(DialogInterface.BUTTON_POSITIVE);
        await(day::isFinishing);
        OneDayActivity reopened = open(shadowOf(day).getNextStartedActivity());
        click(page(reopened, 1), R.id.button_right);
        // In a ViewPager the page next to the current one is also created, so task 3's page
        // appearing shows the pager moved to task 2 after the reopen.
        await(() -> page(reopened, 3) != null);
        assertEquals(1, ((ViewPager) reopened.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void submitNeedsAnswerOneAndAllAnswersAfterAYes() throws Exception {
        registerAndContinue();
        OneDayActivity day = openDay(1);
        View task1 = page(day, 1);
        // An empty submit marks Answer 1 as missing.
        click(task1, R.id.button_middle);
        assertEquals(View.VISIBLE, fieldPart(task1, "Answer 1", R.id.field_error).getVisibility());

        // A Yes with the text left empty is refused with a dialog, because a Yes requires all
        // three answers.
        answer(task1, 1, "12", "");
        click(task1, R.id.button_middle);
        assertEquals("Invalid Input", dialogTitle());
        assertEquals("Please answer ALL the Questions on this page!", shadowOf(dialog()).getMessage().toString());

        // Position 2 with both other fields empty passes validation and reaches the confirmation.
        // The negative button cancels it, and the screen stays open.
        answer(task1, 2, "", "");
        click(task1, R.id.button_middle);
        assertEquals("Are you sure?", dialogTitle());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(day.isFinishing());

        // Offline, the same valid submit stops at the connection dialog.
        goOffline();
        click(task1, R.id.button_middle);
        assertEquals("No Internet Connection", dialogTitle());

        // FINISH on the last task closes the day screen.
        click(page(day, 2), R.id.button_right);
        assertTrue(day.isFinishing());
    }
}
