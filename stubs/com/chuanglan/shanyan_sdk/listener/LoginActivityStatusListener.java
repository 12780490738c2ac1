// Stand-in for the Shanyan one-key login SDK (a carrier sign-in service, not served as a jar):
// told when the auth page is created (laid out) and destroyed.
package com.chuanglan.shanyan_sdk.listener;

import android.app.Activity;

public interface LoginActivityStatusListener {
    void onActivityCreated(Activity activity);

    void onActivityDestroyed(Activity activity);
}
