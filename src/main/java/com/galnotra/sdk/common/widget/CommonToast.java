/*
 * Wraps one system Toast built on the application context and shows it either at the default place
 * or centred.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The SDK's toast: shown where the system puts toasts, or at the centre of the screen.
 */
public class CommonToast {
    private final Toast mToast;

    private CommonToast(Toast toast) {
        mToast = toast;
    }

    public static CommonToast makeCommonText(Context context, CharSequence text, int duration) {
        // Building on the application context means the toast keeps no reference to the caller's
        // activity.
        return new CommonToast(Toast.makeText(context.getApplicationContext(), text, duration));
    }

    public void show() {
        mToast.show();
    }

    public void showAtCenter() {
        // Gravity must be set before show(), and zero offsets put the toast exactly at the centre.
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
}
