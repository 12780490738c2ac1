// Stand-in for the Shanyan one-key login SDK (a carrier sign-in service, not served as a jar):
// the answer to init (1022: ready).
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
