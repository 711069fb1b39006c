/*
 * Tests the registration form in RegisterActivity. fill types all seven fields the way a user
 * would, and register submits them, confirms, waits for the activity to finish and returns the VLE
 * id that was left in Hawk storage; other tests reuse both helpers. The checks cover the VLE saved
 * on the server and in the local Parse datastore, refusals for empty fields, a bad email and no
 * network, and typed values that survive the screen being destroyed and opened again.
 */
package com.weltalia.csc.monitorvle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.orhanobut.hawk.Hawk;
import com.parse.ParseQuery;
import com.weltalia.csc.monitorvle.tools.Common;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class RegisterTest extends AppTestCase {

    /**
     * Each label must find a field on the form, and each field must show its error mark after an
     * empty submit.
     */
    static final String[] LABELS = {"Full Name", "Gender", "Mobile Phone No", "Email ID", "Facebook ID",
            "CSC OMT ID", "CSC Name and Address"};

    /** Fills the form as a user types it; the gender is Female. */
    static void fill(Activity a, String email) throws InterruptedException {
        // Gender position 2 reads back as Female, both in the saved record and in the reopened
        // spinner.
        View form = a.findViewById(R.id.form_elements_container);
        ((EditText) field(form, "Full Name")).setText("Asha Devi");
        ((Spinner) field(form, "Gender")).setSelection(2);
        ((EditText) field(form, "Mobile Phone No")).setText("9876543210");
        ((EditText) field(form, "Email ID")).setText(email);
        ((EditText) field(form, "Facebook ID")).setText("asha.devi");
        ((EditText) field(form, "CSC OMT ID")).setText("OMT-1234");
        ((EditText) field(form, "CSC Name and Address")).setText("CSC Rampur, Main Road");
        await(() -> true);
    }

    /** Registers through RegisterActivity and returns the new VLE's object id. */
    static String register(RegisterActivity a) throws Exception {
        fill(a, "asha@example.org");
        // Submit, confirm, then wait for the activity to finish. Once it has finished, Hawk holds
        // the new VLE's objectId under this key.
        click(a, R.id.button_right);
        press(DialogInterface.BUTTON_POSITIVE);
        await(a::isFinishing);
        return Hawk.get(Common.hawklabel_VLE_ObjectID);
    }

    @Test
    public void registeringSavesTheVleAndReturnsToTheRegisteredSplash() throws Exception {
        RegisterActivity a = start(RegisterActivity.class);
        View form = a.findViewById(R.id.form_elements_container);
        for (String label : LABELS) {
            assertNotNull(label, field(form, label));
        }
        // The email field opens a text keyboard.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) field(form, "Email ID")).getInputType() & InputType.TYPE_MASK_CLASS);

        String id = register(a);

        // After saving, the register screen starts the splash, and because the isRegistered flag
        // is now set, the splash offers CONTINUE.
        assertEquals(SplashActivity.class.getName(), started(a).getComponent().getClassName());
        assertTrue(Hawk.get("isRegistered", false));
        // Each form value lands in its own column of the VLE class. Gender is stored as the
        // spinner's text, not its position.
        JSONObject vle = api("GET", "/classes/VLE/" + id, null);
        assertEquals("Asha Devi", vle.getString("name"));
        assertEquals("Female", vle.getString("gender"));
        assertEquals("9876543210", vle.getString("mobile"));
        assertEquals("asha@example.org", vle.getString("email"));
        assertEquals("OMT-1234", vle.getString("csc_omt_id"));
        assertEquals("CSC Rampur, Main Road", vle.getString("csc_name"));
        assertEquals("asha.devi", vle.getString("facebookid"));
        // The VLE is also kept in the local datastore, so it can be read there by id.
        assertEquals("Asha Devi", ParseQuery.getQuery("VLE").fromLocalDatastore().get(id).getString("name"));
        assertEquals("CONTINUE", text(start(SplashActivity.class), R.id.button_right));
    }

    @Test
    public void missingFieldsBadEmailAndNoNetworkAreRefused() throws Exception {
        RegisterActivity a = start(RegisterActivity.class);
        View form = a.findViewById(R.id.form_elements_container);
        // An empty submit marks every field and opens no dialog.
        click(a, R.id.button_right);
        for (String label : LABELS) {
            assertEquals(label, View.VISIBLE, fieldPart(form, label, R.id.field_error).getVisibility());
        }
        assertEquals(null, dialog());

        // An address without a domain suffix, asha@example, is refused as invalid input even
        // though every field is filled.
        fill(a, "asha@example");
        click(a, R.id.button_right);
        assertEquals("Invalid Input", dialogTitle());

        fill(a, "asha@example.org");
        click(a, R.id.button_right);
        assertEquals("Are you sure?", dialogTitle());
        // The negative button closes the confirmation and leaves the form open.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertFalse(a.isFinishing());

        // Offline, the same valid form stops at the connection dialog and the screen stays open.
        goOffline();
        click(a, R.id.button_right);
        assertEquals("No Internet Connection", dialogTitle());
        assertFalse(a.isFinishing());
    }

    @Test
    public void typedEntriesSurviveTheScreenBeingLeft() throws Exception {
        // The activity is built by hand so the test can pause, stop and destroy it. What was typed
        // in this first instance must appear in a new one, so the values outlive the activity.
        ActivityController<RegisterActivity> first = Robolectric.buildActivity(RegisterActivity.class).setup();
        fill(first.get(), "asha@example.org");
        first.pause().stop().destroy();

        RegisterActivity again = start(RegisterActivity.class);
        View form = again.findViewById(R.id.form_elements_container);
        assertEquals("Asha Devi", ((EditText) field(form, "Full Name")).getText().toString());
        // The spinner comes back set to Female.
        assertEquals("Female", ((Spinner) field(form, "Gender")).getSelectedItem());
    }
}
