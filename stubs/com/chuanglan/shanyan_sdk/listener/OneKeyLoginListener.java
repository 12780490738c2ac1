// Stand-in for the Shanyan one-key login SDK (a carrier sign-in service, not served as a jar):
// the carrier's answer to a one-key login (1000 with {"token": ...}, 1011 canceled, other codes).
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
