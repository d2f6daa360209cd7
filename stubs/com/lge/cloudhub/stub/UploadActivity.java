// Stand-in for the CloudHub app's upload screen (the activity of action
// com.lge.cloudhub.action.UPLOAD_REQUEST that CloudUploadAction.uploadByIntent starts, with the
// extras "package.name" and "content.list", a list of content uris), written from this app's
// caller, not from the vendor's code. No choice of account and folder is shown: it stores each
// file of the list in the top folder of the account that signing in answers with
// (LocalCloud.signInAccount), under the uri's display name ("name (n).ext" when the name is
// taken), and finishes with RESULT_OK; with no signed-in account, or a file it cannot read, it
// finishes with RESULT_CANCELED. It has no manifest entry in the app: the host (Device.boot)
// registers it with Robolectric's ShadowPackageManager for the UPLOAD_REQUEST action.
package com.lge.cloudhub.stub;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

public class UploadActivity extends Activity {
    public static final String ACTION_UPLOAD_REQUEST = "com.lge.cloudhub.action.UPLOAD_REQUEST";
    private static final String TAG = "CloudHubUpload";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalCloud.Account account = LocalCloud.signInAccount();
        ArrayList<Uri> uris = getIntent().getParcelableArrayListExtra("content.list");
        if (account == null || !LocalCloud.signedIn(account) || uris == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int result = RESULT_OK;
        for (Uri uri : uris) {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                Files.copy(in, freeName(account.dir, displayName(uri)).toPath());
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "upload " + uri + ": " + e);
                result = RESULT_CANCELED;
            }
        }
        LocalCloud.changed(this, account);
        setResult(result);
        finish();
    }

    private String displayName(Uri uri) throws IOException {
        try (Cursor c = getContentResolver().query(uri,
                new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null) {
                return new File(c.getString(0)).getName();
            }
        }
        throw new IOException("no name for " + uri);
    }

    private static File freeName(File dir, String name) {
        File f = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; f.exists(); n++) {
            f = new File(dir, base + " (" + n + ")" + ext);
        }
        return f;
    }
}
