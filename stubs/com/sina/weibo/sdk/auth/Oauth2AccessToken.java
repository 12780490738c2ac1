// Stand-in for the Weibo SDK (outside code, not served as a jar): the token Weibo answers a sign-in with.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String uid;
    private final String accessToken;
    private final String screenName;

    public Oauth2AccessToken(String uid, String accessToken, String screenName) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.screenName = screenName;
    }

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getScreenName() {
        return screenName;
    }
}
