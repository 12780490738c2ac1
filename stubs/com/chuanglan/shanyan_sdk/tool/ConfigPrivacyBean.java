// Stand-in for the Shanyan one-key login SDK (a carrier sign-in service, not served as a jar):
// one privacy entry of the auth page; midStr follows it in the privacy text.
package com.chuanglan.shanyan_sdk.tool;

public class ConfigPrivacyBean {
    public final String name;
    public final String url;
    public String midStr = "、";

    public ConfigPrivacyBean(String name, String url) {
        this.name = name;
        this.url = url;
    }
}
