// Stand-in for the Shanyan one-key login SDK (a carrier sign-in service, not served as a jar):
// the user's actions on the auth page: TYPE_CHECKBOX (code 1 checked, 0 unchecked) and
// TYPE_LOGIN_BUTTON (code 1 with the privacy box checked, 0 without).
package com.chuanglan.shanyan_sdk.listener;

public interface ActionListener {
    int TYPE_CHECKBOX = 2;
    int TYPE_LOGIN_BUTTON = 3;

    void onAction(int type, int code, String message);
}
