// Stand-in for androidx.core's ViewCompat (an AAR, not on a Maven class path): the calls the code
// makes, answered by the platform's View.
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }
}
