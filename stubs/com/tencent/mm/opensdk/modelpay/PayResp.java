// Stand-in for the WeChat OpenSDK (outside code, not served as a jar): WeChat's answer to a PayReq,
// naming the prepay id it paid or refused.
package com.tencent.mm.opensdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        // Only prepayId is kept, under this stub's own key, while the SDK's PayResp also carries
        // returnKey and extData.
        bundle.putString("wx_stub_payresp_prepayid", prepayId);
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        prepayId = bundle.getString("wx_stub_payresp_prepayid");
    }
}
