package com.galnotra.sdk.base.strategy.pay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.payment.PaymentPluginManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's cashier: offers each pay type that PaymentPluginManager reports valid, by its
 * strategy's button; choosing one pays the order with it. The first result ends the cashier and
 * goes to LilithSDK; closing the cashier before any result is a user cancel (-40).
 */
public class PayCashierActivity extends Activity implements BasePayStrategy.PayListener {
    public static final String EXTRA_ORDER = "order";
    public static final String EXTRA_CUSTOM = "custom";

    private final Map<Integer, BasePayStrategy> mStrategies = new HashMap<>();
    private Map<String, String> mOrder;
    private Map<String, String> mCustom;
    private boolean mFinished;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrder = (Map<String, String>) getIntent().getSerializableExtra(EXTRA_ORDER);
        mCustom = (Map<String, String>) getIntent().getSerializableExtra(EXTRA_CUSTOM);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.lilith_sdk_domestic_cashier_title);
        root.addView(title);
        RadioGroup group = new RadioGroup(this);
        PaymentPluginManager manager = PaymentPluginManager.Companion.getInstance();
        for (PayType type : PayType.values()) {
            BasePayStrategy strategy = manager.isPayValid(type) ? manager.getPayStrategy(this, type, this) : null;
            View button = strategy == null ? null : strategy.getPayButton();
            if (button != null) {
                group.addView(button);
                mStrategies.put(button.getId(), strategy);
            }
        }
        group.setOnCheckedChangeListener((g, checkedId) -> {
            BasePayStrategy strategy = mStrategies.get(checkedId);
            if (strategy != null) {
                strategy.pay(mOrder, mCustom);
            }
        });
        root.addView(group);
        setContentView(root);
    }

    @Override
    public void onPayFinish(boolean success, int errCode, Map<String, String> payInfo, PayType payType) {
        if (!mFinished) {
            mFinished = true;
            LilithSDK.getInstance().notifyPayFinish(success, errCode, mOrder, payType);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        onPayFinish(false, -40, mOrder, null);
        super.onDestroy();
    }
}
