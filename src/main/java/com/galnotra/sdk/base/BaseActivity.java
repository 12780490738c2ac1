/*
 * Lets a subclass make its window background transparent. The subclass calls
 * setContentWithTransparentView(true) before super.onCreate, which reads the flag once.
 */
package com.galnotra.sdk.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

/**
 * Base of the SDK's own activities. A subclass that asks for a transparent view before onCreate
 * shows nothing of its own.
 */
public class BaseActivity extends Activity {
    private boolean mTransparentView;

    /**
     * Has an effect only before onCreate runs; later calls change nothing.
     */
    protected void setContentWithTransparentView(boolean transparent) {
        mTransparentView = transparent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mTransparentView) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
