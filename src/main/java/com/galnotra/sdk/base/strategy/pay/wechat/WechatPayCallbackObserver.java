package com.galnotra.sdk.base.strategy.pay.wechat;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Routes WeChat's pay answer (a PayResp under message 200, as BaseWXEntryActivity sends it) to
 * onPayResp. Other answers and messages are ignored.
 */
public abstract class WechatPayCallbackObserver extends BaseObserver {

    protected abstract void onPayResp(PayResp resp);

    @Override
    public final void onUpdate(int msgId, Object[] content) {
        if (msgId == 200 && content != null && content.length > 0 && content[0] instanceof PayResp) {
            onPayResp((PayResp) content[0]);
        }
    }
}
