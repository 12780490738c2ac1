// Stand-in for the Shanyan one-key login SDK (a carrier sign-in service, not served as a jar):
// a privacy entry of the auth page was clicked.
package com.chuanglan.shanyan_sdk.listener;

public interface OnClickPrivacyListener {
    void onPrivacyClick(String name, String url);
}
