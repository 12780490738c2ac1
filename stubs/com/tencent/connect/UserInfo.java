// Stand-in for the QQ connect SDK (outside code, not served as a jar): the user-info request. QQ's
// server is not rebuilt; it answers with the profile that the QQ app gave with the token's login
// (Tencent.profileOf), and with an error for a token without openid or access token.
package com.tencent.connect;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * The listener is called before this returns; the QQ SDK answers only after its network
     * request.
     */
    public void getUserInfo(IUiListener listener) {
        if (token == null || TextUtils.isEmpty(token.getOpenId()) || TextUtils.isEmpty(token.getAccessToken())) {
            listener.onError(new UiError(100030, "token invalid", null));
        } else {
            listener.onComplete(Tencent.profileOf(token.getOpenId()));
        }
    }
}
