/*
 * Keeps a static reference to the most recently created activity, set in onCreate and cleared in
 * onDestroy.
 */
package com.pelteto.appclong;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's start. The running instance is kept so that code without a context of its own, such as
 * RemoteServiceConnector, can show messages on it.
 */
public class MainActivity extends Activity {
    private static MainActivity instance;

    /**
     * Null before the first onCreate and after the current activity is destroyed, so callers must
     * check for null.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        // A newer activity may already have replaced this one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
