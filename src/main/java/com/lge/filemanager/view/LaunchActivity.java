/*
 * Entry trampoline: it sets the static isFirst flag, forwards to HomeActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, and finishes at once. On destroy it stores the current default locale
 * in a static field that other code can read.
 */
package com.lge.filemanager.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.Locale;

public class LaunchActivity extends Activity {
    private final String TAG = this.getClass().getSimpleName();
    public static Locale mLocationClusteringLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate()");

        isFirst = true;

        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle extra = getIntent().getExtras();
        // Only these five extras are copied. When a bundle exists, each key is forwarded even if
        // absent, carrying the getter default of false, null or 0.
        if (extra != null) {
            intent.putExtra("float_to_mainApp", extra.getBoolean("float_to_mainApp"));
            intent.putExtra("folder_path_from_qslide", extra.getString("folder_path_from_qslide"));
            intent.putExtra("recent_list_mode_enable", extra.getBoolean("recent_list_mode_enable"));
            intent.putExtra("shortcutKey", extra.getString("shortcutKey"));
            intent.putExtra("normal_list_hidden_mode", extra.getInt("normal_list_hidden_mode"));
        }

        startActivity(intent);
        finish();
    }

    /**
     * This class only ever sets it to true, once in each onCreate.
     */
    public static boolean isFirst = false;

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "OnDestroy()");

        super.onDestroy();
        setCurrentLanguage();
    }

    private void setCurrentLanguage()
    {
        mLocationClusteringLocale = Locale.getDefault();
        Log.d(TAG, "mLocationClusteringLocale : " + mLocationClusteringLocale );
    }
}
