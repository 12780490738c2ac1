/*
 * Has no screen of its own. onCreate launches the scanner, onActivityResult sends the code to
 * ScanLoginManager on a background thread, and end shows the result and finishes.
 */
package com.galnotra.sdk.base.scanlogin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.R;

/**
 * The scan screen: opens the camera's code scanner, confirms the code it reads for the current
 * user, tells the outcome and closes.
 */
public class ScanLoginActivity extends Activity {
    /** The camera's code scanner; it answers the code it read as EXTRA_SCAN_RESULT. */
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    static final int REQUEST_SCAN = 1501;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start launches the scanner; a recreated activity keeps waiting for the
        // result it already asked for.
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(ACTION_SCAN), REQUEST_SCAN);
            } catch (ActivityNotFoundException e) {
                // Without a scanner app, the user sees the failure toast with code -1.
                end(ScanLoginManager.ERR_SCAN_LOGIN);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String qrCode = data == null ? null : data.getStringExtra(EXTRA_SCAN_RESULT);
        // A cancelled scan, another request or an empty code closes the activity silently, without
        // a toast.
        if (requestCode != REQUEST_SCAN || resultCode != RESULT_OK || TextUtils.isEmpty(qrCode)) {
            finish();
            return;
        }
        // confirm blocks on the network, so it runs off the UI thread, and end returns to it.
        new Thread(() -> {
            int code = ScanLoginManager.confirm(qrCode);
            runOnUiThread(() -> end(code));
        }).start();
    }

    /** Tells the outcome and closes. */
    private void end(int code) {
        Toast.makeText(this, code == 0 ? getString(R.string.lilith_sdk_scan_login_success)
                : getString(R.string.lilith_sdk_scan_login_fail, code), Toast.LENGTH_SHORT).show();
        finish();
    }
}
