/*
 * Shared constants and static helpers for the screens. The string constants name Hawk storage
 * keys, Parse classes, Parse config keys and VLE fields, and the VLE_Keys arrays split those
 * fields into photo and location groups. The helpers cover dialogs, connectivity, the
 * minimum-version check against the cached Parse config, sharing, and shrinking photos.
 * getTASK_STATUS reads the QUESTION objects from the local datastore, so it only counts what was
 * pinned there before.
 */
package com.weltalia.csc.monitorvle.tools;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keys, labels and helpers shared by the screens.
 */
public class Common {

    /**
     * Hawk key of the registered VLE's Parse object id.
     */
    public static final String hawklabel_VLE_ObjectID = "VLE_ObjectID";
    /**
     * Hawk key of the flag telling whether the questions were downloaded.
     */
    public static final String hawklabel_isDownloaded_QUESTIONS = "isDownloaded_QUESTIONS";
    public static final String hawklabel_lastUpdated = "lastUpdated_QUESTIONS";
    public static final String parselabel_QGroup1 = "QGroup1";
    public static final String parseClass_QUESTION = "QUESTION";
    /** Parse config key of the date the questions last changed on the server. */
    public static final String parseConfig_CheckUpdateQuestions = "questions_updated";
    /** Parse config key of the lowest versionCode that may still be used. */
    public static final String parseConfig_MinVersionCode = "min_version_code";

    /**
     * All eleven VLE fields; the three arrays below pick subsets of these names.
     */
    public static final String[] VLE_Keys = {"name", "gender", "mobile", "email", "csc_omt_id",
            "csc_name", "facebookid", "photo_vle", "photo_csc_outside", "photo_csc_inside", "locate_csc"};
    public static final String[] VLE_Keys_photo = {"photo_vle", "photo_csc_outside", "photo_csc_inside"};
    public static final String[] VLE_Keys_locate = {"locate_csc"};
    /**
     * The photo fields plus the location field together.
     */
    public static final String[] VLE_Keys_extraCall = {"photo_vle", "photo_csc_outside", "photo_csc_inside", "locate_csc"};

    /**
     * Only writes the screen name to the log.
     */
    public static void setAnalytics(Activity act, String screenName) {
        Log.i("Analytics", "Screen: " + screenName);
    }

    public static ActionBar setActionBar(String title, Activity act) {
        ActionBar actionBar = act.getActionBar();
        actionBar.setTitle(title);
        return actionBar;
    }

    public static ProgressDialog newProgressIndicator(String message, Context ct) {
        ProgressDialog pd = new ProgressDialog(ct);
        pd.setMessage(message);
        // Not cancelable, so back or an outside tap cannot dismiss it; the caller must dismiss it.
        pd.setCancelable(false);
        return pd;
    }

    /**
     * True when the active network is connected. With showDialog, a missing network also shows the
     * no-network dialog.
     */
    public static boolean checkNetworkStatus(Context ct, boolean showDialog) {
        ConnectivityManager cm = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network counts as offline.
        boolean connected = info != null && info.isConnected();
        if (!connected && showDialog) {
            showNoNetworkDialog(ct);
        }
        return connected;
    }

    public static void showNoNetworkDialog(Context ct) {
        showAlertMessage("No Internet Connection", "Please connect to the Internet and try again.", ct);
    }

    public static void showAlertMessage(String title, String message, Context ct) {
        new AlertDialog.Builder(ct).setTitle(title).setMessage(message)
                .setPositiveButton("OK", null).show();
    }

    public static boolean isValidEmailAddress(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String DateFormatter(Date date) {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date);
    }

    /**
     * False when the app's versionCode is below the minimum version in the current Parse config.
     */
    public static boolean CheckIfValidUpdate(Context ct) {
        // getInt falls back to 0 when the config lacks the key, and since a versionCode is not
        // negative, any installed version then passes.
        int minVersion = ParseConfig.getCurrentConfig().getInt(parseConfig_MinVersionCode, 0);
        try {
            return ct.getPackageManager().getPackageInfo(ct.getPackageName(), 0).versionCode >= minVersion;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be looked up, the version is accepted.
            return true;
        }
    }

    /**
     * Counts each DAY's tasks (SUBQUESTION 0) in the local datastore into Hawk as "QA_Day_<DAY>".
     */
    public static void getTASK_STATUS() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(parseClass_QUESTION);
        // Reads only what is pinned locally; the network is not queried.
        query.fromLocalDatastore();
        // SUBQUESTION 0 marks a task's main question, so each task is counted once.
        query.whereEqualTo("SUBQUESTION", 0);
        try {
            Map<Integer, Integer> tasksPerDay = new HashMap<>();
            for (ParseObject task : query.find()) {
                // merge starts a day at 1 and adds 1 for each further task: two tasks on DAY 1 and
                // one on DAY 2 give {1=2, 2=1}, stored as QA_Day_1 = 2 and QA_Day_2 = 1.
                tasksPerDay.merge(task.getInt("DAY"), 1, Integer::sum);
            }
            // Only days that have tasks get a key written; keys of other days keep their old
            // values. A failed find writes nothing, since the puts follow it.
            for (Map.Entry<Integer, Integer> day : tasksPerDay.entrySet()) {
                Hawk.put("QA_Day_" + day.getKey(), day.getValue());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the user that loading failed and closes the screen.
     */
    public static void FAILED_INFO_LOAD(Context ct) {
        // The cast on the next line requires ct to be an Activity.
        Toast.makeText(ct, "Loading Failed!", Toast.LENGTH_LONG).show();
        ((Activity) ct).finish();
    }

    public static boolean appinstalledOrNot(String packageName, Context ct) {
        try {
            // Returns true only when the package manager knows the package.
            ct.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void SHARE_APP(Context ct) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, "Monitor your CSC tasks with this app: "
                + "https://play.google.com/store/apps/details?id=" + ct.getPackageName());
        // Wrapping in a chooser lets the user pick the target app each time.
        ct.startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * Writes a JPEG copy of the photo, scaled down to at most 1024 pixels a side, into the app's
     * storage and returns its path.
     */
    public static String compressImage(Context ct, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills in outWidth and outHeight and loads no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits: 3000x2000 goes 3000, 1500, 750,
        // stopping at 4 and decoding about 750x500.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1024) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // The name depends only on the source file's name, so compressing the same photo again
        // overwrites the earlier copy.
        File out = new File(ct.getFilesDir(), "compressed_" + new File(path).getName());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when writing failed.
        return out.getPath();
    }
}
