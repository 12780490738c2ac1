// Stand-in for the Shanyan one-key login SDK (a carrier sign-in service, not served as a jar):
// the answer to the pre-login (1022: the carrier knows this device's number).
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
