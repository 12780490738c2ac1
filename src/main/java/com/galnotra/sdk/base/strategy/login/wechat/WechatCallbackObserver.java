/*
 * Turns WeChat SDK responses posted on the internal observable into typed hooks. onUpdate acts
 * only on message 200, takes the first element of content and dispatches it by type to the auth,
 * share or mini-program hook, each of which does nothing unless a subclass overrides it. Because
 * onUpdate is final, subclasses change behaviour only through these hooks.
 */
package com.galnotra.sdk.base.strategy.login.wechat;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public abstract class WechatCallbackObserver extends BaseObserver {

    protected void onSendAuthResp(final SendAuth.Resp resp) {

    }

    protected void onSendMessageToWXResp(final SendMessageToWX.Resp resp) {

    }

    @Override
    public final void onUpdate(int msgId, Object[] content) {
        switch (msgId) {
            case 200:
                if (content != null && content.length > 0) {
                    // The first element must be a BaseResp; any other type makes this cast throw.
                    final BaseResp resp = (BaseResp) content[0];
                    if (resp instanceof SendAuth.Resp) {
                        // Returning right away makes the first matching type the only hook called.
                        onSendAuthResp((SendAuth.Resp) resp);
                        return;
                    }
                    if (resp instanceof SendMessageToWX.Resp) {
                        onSendMessageToWXResp((SendMessageToWX.Resp) resp);
                        return;
                    }
                    // 19: mini program launch response
                    if (resp.getType() == 19 && resp instanceof WXLaunchMiniProgram.Resp) {
                        final WXLaunchMiniProgram.Resp launchMiniProgramResp =
                                (WXLaunchMiniProgram.Resp)resp;
                        // Only the error code and extMsg reach the hook; the rest of the response
                        // is dropped.
                        onMiniProgramResp(launchMiniProgramResp.errCode, launchMiniProgramResp.extMsg);
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * WeChatLoginStrategy's observer leaves this hook as is, so mini-program answers have no
     * effect there.
     */
    protected void onMiniProgramResp(int errorCode, String extraData) {

    }
}
