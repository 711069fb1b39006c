/*
 * Tests the profile screen with the device faked: a camera feature, a content provider answering
 * for the media store, last known locations, and a geocoder that finds every address at one place.
 * The main test fills all three photos and the location through CameraActivity and
 * MapLocateActivity, saves, and checks the stored VLE through the backend's REST API. The other
 * tests check that the camera and map screens close or warn when extras, camera, photo or address
 * are absent.
 */
package com.weltalia.csc.monitorvle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Installs the geocoder shadow below for every test in this class.
 */
@Config(shadows = ProfileTest.Geocoding.class)
public class ProfileTest extends AppTestCase {

    /** The device's geocoder: every address is found at one place. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address place = new Address(Locale.ENGLISH);
            place.setLatitude(28.80953333);
            place.setLongitude(79.02570777);
            return Collections.singletonList(place);
        }
    }

    private static int labelColour(View form, String label) {
        // Grey labels mark filled fields and red ones empty fields, as the assertions below show.
        return ((TextView) fieldPart(form, label, R.id.field_label)).getCurrentTextColor();
    }

    /** Taps the button of the profile's photo or location field and returns the screen it asks for. */
    private static Intent tapField(ProfileActivity profile, String label) {
        // Clicks the button inside the field's input view and returns what that click started.
        click(field(profile.findViewById(R.id.form_elements_container), label), R.id.btn);
        return started(profile);
    }

    /** Plays the camera app: writes a JPEG to the file the screen asked for and returns OK. */
    private static void takePhoto(CameraActivity camera) throws Exception {
        // The capture request the camera screen sent; its EXTRA_OUTPUT names the file to fill.
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes an 80x60 black JPEG there, as a camera app would.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    /** The device's part: its camera, its media scanner (which a file:// photo target goes through), its location. */
    private void deviceHas(boolean camera, Location last) {
        // Turns the camera feature on or off, so the camera screen's feature check can be steered.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
        // Registers MediaScanner under the media store's authority, so calls the app makes there
        // reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER}) {
            // With a null location every provider is disabled, so the device has no position.
            shadowOf(lm).setProviderEnabled(provider, last != null);
            shadowOf(lm).setLastKnownLocation(provider, last);
        }
    }

    /** Scans nothing: answers with the file's own address. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void photosAndLocationCompleteTheProfileOnTheSameVle() throws Exception {
        // The new VLE's id, used at the end to fetch it from the backend.
        String id = registerAndContinue();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.61393917);
        here.setLongitude(77.20902123);
        deviceHas(true, here);
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileActivity profile = controller.get();
        View form = profile.findViewById(R.id.form_elements_container);
        // Waits until the profile loaded the registered name into the form.
        await(() -> ((EditText) field(form, "Full Name")).getText().length() > 0);
        assertEquals(Color.parseColor("#808080"), labelColour(form, "Full Name"));
        assertEquals(Color.RED, labelColour(form, "VLE Photo"));

        // Saving with photos missing shows the field's error.
        click(profile, R.id.button_right);
        assertEquals(View.VISIBLE, fieldPart(form, "VLE Photo", R.id.field_error).getVisibility());

        // For each photo field: open the camera, take a photo, save it, and resume the profile so
        // it picks up the stored photo.
        for (String label : new String[] {"VLE Photo", "CSC Photo (Outside)", "CSC Photo (Inside)"}) {
            CameraActivity camera = start(CameraActivity.class, tapField(profile, label));
            takePhoto(camera);
            click(camera, R.id.button_right);
            await(camera::isFinishing);
            controller.pause().resume();
        }
        MapLocateActivity map = start(MapLocateActivity.class, tapField(profile, "CSC Location"));
        // The device's location, shown to six decimals: 28.61393917 becomes 28.613939.
        assertEquals("Latitude: 28.613939", text(map, R.id.lat));
        assertEquals("Longitude: 77.209021", text(map, R.id.lon));
        ((EditText) map.findViewById(R.id.searchbox)).setText("Rampur");
        click(map, R.id.searchbutton);
        // The search moved the pin to the geocoder's place.
        assertEquals("Latitude: 28.809533", text(map, R.id.lat));
        // A device set to German writes decimal commas.
        Locale.setDefault(Locale.GERMANY);
        click(map, R.id.selectbutton);
        // Confirms the selected location in the dialog.
        press(DialogInterface.BUTTON_POSITIVE);
        await(map::isFinishing);
        controller.pause().resume();
        await(() -> labelColour(form, "CSC Location") == Color.parseColor("#808080"));
        assertEquals(Color.parseColor("#808080"), labelColour(form, "CSC Photo (Inside)"));

        // A unique name, so the query below can expect exactly one match.
        String name = "Asha " + System.nanoTime();
        ((EditText) field(form, "Full Name")).setText(name);
        click(profile, R.id.button_right);
        press(DialogInterface.BUTTON_POSITIVE);
        await(profile::isFinishing);

        JSONObject vle = api("GET", "/classes/VLE/" + id, null);
        assertEquals(name, vle.getString("name"));
        // The stored photo file name carries the VLE id and the field name.
        assertTrue(vle.getJSONObject("photo_vle").getString("name").endsWith("vle-" + id + "-item-photo_vle.JPEG"));
        assertEquals("File", vle.getJSONObject("photo_csc_inside").getString("__type"));
        assertEquals(28.809533, vle.getJSONObject("locate_csc").getDouble("latitude"), 0);
        // The stored position is the geocoded one rounded to six decimals: 79.02570777 becomes
        // 79.025708, checked with no tolerance.
        assertEquals(79.025708, vle.getJSONObject("locate_csc").getDouble("longitude"), 0);
        assertEquals(1, api("GET", "/classes/VLE?where=" + java.net.URLEncoder.encode(
                "{\"name\":\"" + name + "\"}", "UTF-8"), null).getJSONArray("results").length());
        MainActivity main = start(MainActivity.class);
        // Once the profile is complete, the banner's lower line shows the OMT id instead of the
        // prompt.
        await(() -> "OMT-1234".equals(text(main, R.id.bottom_tv)));
    }

    @Test
    public void cameraRefusesWithoutExtrasCameraOrPhoto() throws Exception {
        deviceHas(true, null);
        Intent photo = new Intent(app, CameraActivity.class).putExtra("Instruction", "Take your Photo")
                .putExtra("Key", "photo_vle").putExtra("isSelfie", true);
        // Without extras the screen closes at once and reports a load failure.
        assertTrue(start(CameraActivity.class).isFinishing());
        assertEquals("Loading Failed!", ShadowToast.getTextOfLatestToast());

        // Without a Pictures subfolder (no storage permission) the camera still opens.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Hello Camera");
        // A link named like the folder but pointing beneath a regular file, so the folder cannot
        // be created.
        Files.createSymbolicLink(folder.toPath(), new File(File.createTempFile("file", null), "x").toPath());
        assertNotNull(shadowOf(start(CameraActivity.class, photo)).getNextStartedActivityForResult());
        assertTrue(folder.delete());

        CameraActivity camera = start(CameraActivity.class, photo);
        // Cancelling the camera leaves the screen without a photo.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        click(camera, R.id.button_right);
        assertEquals("Please take a photo first, then SAVE.", ShadowToast.getTextOfLatestToast());

        // The middle button asks for a new photo.
        click(camera, R.id.button_middle);
        takePhoto(camera);
        // Leaving with an unsaved photo asks whether to save it.
        camera.onBackPressed();
        assertEquals("Save Image?", dialogTitle());
        goOffline();
        // Even offline, the left button closes the screen.
        click(camera, R.id.button_left);
        assertTrue(camera.isFinishing());

        // Turned while the camera app is open, the screen waits for that photo and opens no other.
        ActivityController<CameraActivity> turned = Robolectric.buildActivity(CameraActivity.class, photo).setup();
        shadowOf(turned.get()).getNextStartedActivityForResult();
        // After the rotation the new instance starts no capture of its own.
        turned.recreate();
        assertNull(shadowOf(turned.get()).getNextStartedActivityForResult());

        // Without a camera feature the screen closes with a notice.
        deviceHas(false, null);
        assertTrue(start(CameraActivity.class, photo).isFinishing());
        assertEquals("Sorry! Your device doesn't support camera", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapRefusesWithoutKeyOrAddress() throws Exception {
        deviceHas(false, null);
        // Without the Key extra the map screen closes at once.
        assertTrue(start(MapLocateActivity.class).isFinishing());

        MapLocateActivity map = start(MapLocateActivity.class,
                new Intent(app, MapLocateActivity.class).putExtra("Key", "locate_csc"));
        // Searching with an empty box only shows a hint.
        click(map, R.id.searchbutton);
        assertEquals("Please type in an address first", ShadowToast.getTextOfLatestToast());
    }
}
