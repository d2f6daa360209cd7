/*
 * Screen shown when the app lacks all-files access: it explains the permission and opens the
 * system settings page for it. Once access is granted, it relaunches the app through
 * LaunchActivity using the intent it was started with. PickerActivity forwards its own intent
 * here, so that intent's extras and data survive this detour.
 */
package com.lge.filemanager.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.filemanager.R;
import com.lge.filemanager.customview.NotchPadding;

public class AllFilesPermissonActivity extends Activity {

    static final String TAG = "AllfilesPermissonActivity";
    private Button mAllfilesButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"onCreate");
        setContentView(R.layout.activity_allfiles_permisson);
        setTitle(R.string.sp_App_name_NORMAL);

        NotchPadding.setFullscreenActivity(this, getWindow(), isInMultiWindowMode());

        // Register OnClickListener of allfiles permission button :
        mAllfilesButton = (Button) findViewById(R.id.allfiles_permisson_button);
        Log.i(TAG,"Intent info" + getIntent());
        mAllfilesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package: URI targets this app's own entry in the all-files access settings;
                // request code 0 is not checked in onActivityResult.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + getApplication().getApplicationInfo().packageName));
                startActivityForResult(intent, 0);
            }
        });

        // Fill in the allfiles permission description texts :
        TextView allfilesPermissionDescText = findViewById(R.id.allfiles_permisson_desc);
        TextView allfilesPermissionText = findViewById(R.id.allfiles_permisson);
        // The description resource is a format string whose single argument is the app name.
        allfilesPermissionDescText.setText(String.format(getResources().getString(R.string.all_files_permisson_desc), getResources().getString(R.string.sp_App_name_NORMAL)));
        allfilesPermissionText.setText("\u2022 " + getResources().getString(R.string.all_files_permisson_content));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG,"onActivityResult");

        // isExternalStorageManager exists only from API 30, hence the guard. If access is still
        // denied nothing happens, and this screen stays open so the user can press the button
        // again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                Intent intent = getIntent();
                Log.i(TAG, "onActivityResult intent = " + intent);
                // The intent that started this activity is reused with only its target class
                // changed, so its extras reach LaunchActivity.
                intent.setClass(AllFilesPermissonActivity.this, LaunchActivity.class);
                intent.setData(getIntent().getData());
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Entering or leaving multi-window mode changes the fullscreen padding, so it is reapplied
        // on each configuration change.
        NotchPadding.setFullscreenActivity(this, getWindow(), isInMultiWindowMode());
    }
}
