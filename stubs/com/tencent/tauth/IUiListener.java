// Stand-in for the QQ connect SDK (outside code, not served as a jar): QQ's answer to a login,
// share or user-info request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
