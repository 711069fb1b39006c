/*
 * Shows the VLE start screen and picks one of three states: an outdated app version, a registered
 * user or an unregistered user. For each state it loads HTML into the WebView, shows or hides the
 * banner, and sets the text and click action of the right-hand button. The left button is always
 * hidden. For a registered user, CONTINUE compares a date kept in Hawk with a date from
 * ParseConfig to decide whether the question objects held in the Parse local datastore must be
 * refreshed before MainActivity opens. A refresh runs as a chain of callbacks: fetch from the
 * server, fetch the local copies, unpin them, then pin the new list. Only after a successful pin
 * does it record the download flag and date in Hawk.
 */
package com.weltalia.csc.monitorvle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.weltalia.csc.monitorvle.tools.Common;
import com.orhanobut.hawk.Hawk;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.Date;
import java.util.List;

public class SplashActivity extends Activity {
    /**
     * Set to this activity in onCreate and used as the Context by the click listeners and Parse
     * callbacks for toasts, dialogs and network checks; it is null until onCreate runs.
     */
    Context ct;
    /**
     * Screen name passed to Common.setAnalytics.
     */
    String ActivityName = "SplashA";
    private final int SELECT_PHOTO = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Common.setAnalytics(this, ActivityName);
        Common.setActionBar("Digital India Week", this);
        // Hawk must be initialised before any Hawk.get or Hawk.put, both in the branches below and
        // in the click listeners.
        Hawk.init(this).build();
        ct = this;
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        final WebView webtv = (WebView) findViewById(R.id.welcomeMessage);
        webtv.getSettings().setJavaScriptEnabled(true);
        webtv.getSettings().setDefaultTextEncodingName("utf-8");

        webtv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.startsWith("http://")) {
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    return false;
                }
            }
        });


        final ImageView img = (ImageView) findViewById(R.id.homeBanner);


        // Starts a background fetch of the remote config. The getCurrentConfig calls below read
        // whatever config is already cached, so values fetched here may only take effect on a
        // later launch.
        ParseConfig.getInBackground();



        // The version check comes before the registration check, so an outdated install sees only
        // the update screen whatever its registration state.
        if (!Common.CheckIfValidUpdate(ct)) {
            setNaviLayout_UPDATE_APP();
            String htmltoshow = "Welcome VLE," +
                    "<br>This App Version is no longer valid. <br><br>Please click the button below to <strong>UPDATE</strong> the App. <br><br> Thank you!";
            webtv.loadData(htmltoshow, "text/html; charset=utf-8", null);
            img.setVisibility(View.VISIBLE);
        } else {
            // A missing key reads as false, so an install that has never registered gets the
            // register screen.
            Boolean isRegistered = Hawk.get("isRegistered", false);
            if (isRegistered) {
                System.out.println((Object) Hawk.get(Common.hawklabel_VLE_ObjectID));
                String htmltoshow = "Welcome VLE,\n" +
                        " Please click the button below to continue!";

                ParseConfig pc = ParseConfig.getCurrentConfig();
                if (pc != null) {
                    // A config value for html_firstpage_instructions replaces the built-in welcome
                    // text. When the key is absent, the short default sentence is shown instead.
                    htmltoshow = pc.getString("html_firstpage_instructions", "Please click the button below to continue!");
                }
                webtv.loadData(htmltoshow, "text/html; charset=utf-8", null);
                setNaviLayout_RegUser();
                img.setVisibility(View.GONE);
            } else {
                String htmltoshow =
                        "<center><h3>Welcome VLE</h3></center>" +
                                " <center>Please Register First!</center>";

                webtv.loadData(htmltoshow, "text/html; charset=utf-8", null);
                setNaviLayout_UnregUser();
                img.setVisibility(View.VISIBLE);
            }
        }


    }

    void setNaviLayout_UPDATE_APP() {

        Button bRight = (Button) findViewById(R.id.button_right);
        Button bLeft = (Button) findViewById(R.id.button_left);
        bRight.setText("UPDATE APP");
        bLeft.setVisibility(View.INVISIBLE);
        bRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(ct, "First, UPDATE the App! This version is old!", Toast.LENGTH_SHORT).show();
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }

            }
        });
    }

    /**
     * Sends the user to RegisterActivity and finishes this activity, so Back does not return to
     * the splash screen.
     */
    void setNaviLayout_UnregUser() {
        Button bRight = (Button) findViewById(R.id.button_right);
        Button bLeft = (Button) findViewById(R.id.button_left);

        bRight.setText("REGISTER");
        bLeft.setVisibility(View.INVISIBLE);

        bRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SplashActivity.this, RegisterActivity.class);
                startActivity(i);
                finish();

            }
        });
    }


    /**
     * Wires CONTINUE. On each click it re-reads the Hawk flags, the network state and the cached
     * config, so the decision reflects the state at click time rather than at onCreate.
     */
    void setNaviLayout_RegUser() {

        Button bRight = (Button) findViewById(R.id.button_right);
        Button bLeft = (Button) findViewById(R.id.button_left);

        bRight.setText("CONTINUE");
        bLeft.setVisibility(View.INVISIBLE);

        bRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                boolean isDownloaded = Hawk.get(Common.hawklabel_isDownloaded_QUESTIONS, false);
                boolean isConnectedInternet = Common.checkNetworkStatus(ct, false);
                boolean isUpdateQuestionsRequired;


                // Stored as epoch milliseconds; an absent value gives 0, which is the epoch date.
                long lastUpdated = Hawk.get(Common.hawklabel_lastUpdated, 0l);
                ParseConfig pc = ParseConfig.getCurrentConfig();


                Date lastUpdatedDate = new Date(lastUpdated);
                // If the config has no such key, checkDate equals lastUpdatedDate, so no refresh
                // is triggered by the date alone.
                Date checkDate = pc.getDate(Common.parseConfig_CheckUpdateQuestions, lastUpdatedDate);


                Log.i("lastUpdatedDate", "" + Common.DateFormatter(lastUpdatedDate));

                Log.i("checkDate", "" + Common.DateFormatter(checkDate));


                // Any difference, newer or older, forces a refresh. Example: stored 1000 ms
                // against a config date of 2000 ms is unequal, so isUpdateQuestionsRequired is
                // true.
                if (checkDate.compareTo(lastUpdatedDate) != 0) {
                    isUpdateQuestionsRequired = true;
                } else {
                    isUpdateQuestionsRequired = false;
                }
                Log.i("isDownloaded", "" + isDownloaded);
                Log.i("isConnectedInternet", "" + isConnectedInternet);
                Log.i("isUpdateQuestionsRequired", "" + isUpdateQuestionsRequired);


                // With no local questions and no connection there is nothing to show, so only the
                // no-network dialog appears. When questions are already downloaded the flow goes
                // on offline, and if a refresh is also required the server query is still
                // attempted.
                if (!isDownloaded && !isConnectedInternet) {
                    Common.showNoNetworkDialog(ct);

                } else {


                    final ProgressDialog pd = Common.newProgressIndicator("Loading...", ct);
                    try {
                        // Any exception from showing the dialog is printed and loading continues
                        // without it.
                        pd.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    /*
                    Either Pinning is done OR PIN is updated
                    */
                    if (!isDownloaded || isUpdateQuestionsRequired) {
                        // Server query for all question objects; include("DATE") also fetches the
                        // object referenced by the DATE key along with each result.
                        ParseQuery<ParseObject> query = ParseQuery.getQuery(Common.parseClass_QUESTION);
                        query.include("DATE");
                        query.findInBackground(new FindCallback<ParseObject>() {
                            @Override
                            public void done(final List<ParseObject> all_new_objects, final ParseException e) {
                                if (e != null) {
                                    Toast.makeText(ct, "Network Error! Please try again!", Toast.LENGTH_SHORT).show();
                                    try {
                                        pd.dismiss();
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                } else {


                                    // Reads the copies already pinned on the device so they can be
                                    // unpinned before the new list is pinned.
                                    ParseQuery<ParseObject> query_local = ParseQuery.getQuery(Common.parseClass_QUESTION);
                                    query_local.include("DATE");
                                    query_local.fromLocalDatastore();
                                    query_local.findInBackground(new FindCallback<ParseObject>() {
                                        @Override
                                        public void done(final List<ParseObject> all_local_objects, ParseException e) {
                                            if (e == null) {

                                                Log.i("Removing OLD OBJECTS:", String.valueOf(all_local_objects.size()));


                                                // Old objects are unpinned from the QGroup1 label
                                                // before the new ones are pinned under it, so
                                                // questions removed on the server do not stay in the
                                                // local store.
                                                ParseObject.unpinAllInBackground(Common.parselabel_QGroup1, all_local_objects, new DeleteCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        Log.e("REMOVED ", "UNPINNED");

                                                        if (e == null) {
                                                            // There were no errors during unpinning
                                                            ParseObject.pinAllInBackground(Common.parselabel_QGroup1, all_new_objects,
                                                                    new SaveCallback() {
                                                                        @Override
                                                                        public void done(ParseException e) {
                                                                            if (e != null) {
                                                                                // There was some error.
                                                                                Toast.makeText(ct, "Network Error! Please try again!", Toast.LENGTH_SHORT).show();
                                                                                // Clearing the flag makes the next CONTINUE treat
                                                                                // the questions as not downloaded and try the whole
                                                                                // refresh again.
                                                                                Hawk.put(Common.hawklabel_isDownloaded_QUESTIONS, false);

                                                                            } else {
                                                                                // Pinned successfully: remember the update and continue
                                                                                Log.i("SAVING NEW OBJECTS:", String.valueOf(all_new_objects.size()));
                                                                                Hawk.put(Common.hawklabel_isDownloaded_QUESTIONS, true);
                                                                                // Stores the config date, or the current time if the
                                                                                // key is absent, so the next comparison finds the
                                                                                // two dates equal. Example: config date 2000 ms is
                                                                                // saved, and the next click compares 2000 with 2000,
                                                                                // so no refresh is required.
                                                                                Date d = ParseConfig.getCurrentConfig().getDate(Common.parseConfig_CheckUpdateQuestions, new Date(System.currentTimeMillis()));
                                                                                Hawk.put(Common.hawklabel_lastUpdated, d.getTime());

                                                                                Intent intentGo = new Intent(SplashActivity.this, MainActivity.class);
                                                                                startActivity(intentGo);
                                                                                try {
                                                                                    pd.dismiss();

                                                                                } catch (Exception e2) {
                                                                                    e2.printStackTrace();
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                            );
                                                        }
                                                    }
                                                });


                                            }
                                        }
                                    });


                                }
                            }
                        });
                    } else {
                        // Questions are already pinned and current, so MainActivity opens without
                        // any network call.
                        Intent intentGo = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intentGo);
                        try {
                            pd.dismiss();

                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }


            }

        });
    }


}
