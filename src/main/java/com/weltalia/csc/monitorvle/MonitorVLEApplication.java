package com.weltalia.csc.monitorvle;

import android.app.Application;

import com.parse.Parse;

/**
 * The app's start: connects Parse, with its local datastore, to the server named in the string
 * resources, and creates the App_Singleton.
 */
public class MonitorVLEApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
        App_Singleton.initInstance();
    }
}
