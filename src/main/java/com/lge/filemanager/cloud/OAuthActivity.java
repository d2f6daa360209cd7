/*
 * Runs a cloud sign-in through an OAuth step and then hands control back to a cloud service login.
 * Before starting the activity, the caller sets the static requestCloudService and
 * requestCloudServiceListener. The first onResume calls jumpToOAuth, and a later onResume
 * registers the listener, calls login with its id and finishes. onNewIntent reads the token,
 * secret and uid from a "/connect" redirect URI into the static lastResult, which is cleared
 * before each jump. onActivityResult always finishes, and it calls login only outside the two
 * request-code-200 outcomes.
 */
package com.lge.filemanager.cloud;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class OAuthActivity extends Activity {
    private static final String TAG = OAuthActivity.class.getSimpleName();
    /**
     * Stays null unless setActivityResultListener is called; while null, onActivityResult skips
     * the callback.
     */
    private ActivityResultListener activityResultListener = null;
    
    /**
     * These statics are shared by every instance and outlive finish(), so they must be set before
     * launch and keep their values until reassigned.
     */
    public static CloudService requestCloudService  = null;
    public static CloudResultListener requestCloudServiceListener  = null;
    public static Intent lastResult = null;
    /**
     * Per-instance flag: the first onResume jumps to OAuth and clears it, so the next onResume
     * takes the login branch instead.
     */
    private boolean isNeedToJump = true;
    
    public static abstract class ActivityResultListener{
        public abstract void onActivityResultForFinish(
                Bundle bundle, int requestCode, int resultCode, Intent data);
    }    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    protected void onResume() {
        super.onResume();
        // If either static is unset, onResume does nothing and the activity stays open.
        if (requestCloudService == null)
        {
            return;
        }
        else if (requestCloudServiceListener == null) {
            return;
        }else {

            if (isNeedToJump == true) {
                isNeedToJump = false;
                // Clears any earlier token result so that only a redirect received after this jump
                // can fill it.
                lastResult = null;
                requestCloudService.jumpToOAuth(this);
            }else{

                Bundle bundle = new Bundle();
                // The id returned by setListener is passed to login under "ListenerId".
                bundle.putInt("ListenerId", requestCloudService.setListener(requestCloudServiceListener));
                requestCloudService.login(bundle);
                finish();
            }
        }
    }

    /**
     * The callback listener, if set, sees the result first. Request code 200 with RESULT_CANCELED,
     * or with RESULT_OK and non-null data, just finishes; every other result calls login when a
     * service is set, then finishes.
     */
    public void onActivityResult (int requestCode, 
            int  resultCode,  
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle = new Bundle();
        
        if (activityResultListener != null) {
            // The callback receives the same Bundle that the fallback branch fills later, and at
            // this point it is still empty.
            activityResultListener.onActivityResultForFinish(bundle, requestCode, resultCode, data);
        }
        if (200 == requestCode
                && resultCode == RESULT_CANCELED) {
            // oauth cancel
            finish();
        } else if (200 == requestCode
                && resultCode == RESULT_OK && data != null) {
            finish();
        } else {
            // Unlike onResume, this path does not check requestCloudServiceListener, so
            // setListener may receive null.
            if (requestCloudService!= null) {
                bundle.putInt("ListenerId", requestCloudService.setListener(requestCloudServiceListener));
                requestCloudService.login(bundle);
            }
            finish();
        }
    }
    
    public void setActivityResultListener(ActivityResultListener activityResultListener) {
        this.activityResultListener = activityResultListener;
    }
    
    protected void onNewIntent(Intent intent) {
        String accessToken = null;
        String accessSecret = null;
        String uid = null;
        Uri oraganization = intent.getData();
        // Only URIs whose path is exactly "/connect" are parsed; any other intent leaves
        // lastResult as it was.
        if (null != oraganization && "/connect".equals(oraganization.getPath())) {
            try {
                accessToken = oraganization
                        .getQueryParameter("oauth_token");
                accessSecret = oraganization
                        .getQueryParameter("oauth_token_secret");
                uid = oraganization
                        .getQueryParameter("uid");
            } catch (UnsupportedOperationException e) {
                // getQueryParameter throws this for non-hierarchical URIs; any value not yet read
                // stays null, which fails the check below.
                Log.e(TAG, "UnsupportedOperationException:" + e.toString());
            }
        }
        // All three values must be non-null and non-empty before lastResult is replaced; a partial
        // redirect leaves it unchanged.
        if (null != accessToken && !accessToken.equals("")
                && accessSecret != null && !accessSecret.equals("")
                && uid != null && !uid.equals("")) {
            lastResult = new Intent();
            lastResult.putExtra("EXTRA_ACCESS_TOKEN", accessToken);
            lastResult.putExtra("EXTRA_ACCESS_SECRET",
                    accessSecret);
            lastResult.putExtra("EXTRA_UID", uid);
        }

    }
    
}
