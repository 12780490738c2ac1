/*
 * Posts a task to the decor view, so it runs later on the main thread. The task reads the top safe
 * inset of the display cutout from the root window insets and passes it to the callback. Callers
 * always get the height through the callback and never from doHandleNotch itself.
 */
package sh.lilith.lilithforum.utils;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/** Measures the screen's notch (the display cutout's top inset; 0 without one). */
public class NotchUtils {

  public interface NotchCallback {
    void onNotch(int notchHeight);
  }

  /** Calls back once the window is laid out and its insets are known. */
  public static void doHandleNotch(Activity activity, final NotchCallback callback) {
    final View decorView = activity.getWindow().getDecorView();
    decorView.post(new Runnable() {
      @Override
      public void run() {
        int height = 0;
        // Display cutouts exist only from API 28 (P), so on older devices the height stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          WindowInsets insets = decorView.getRootWindowInsets();
          // The root insets are null while the view is detached, which also gives 0.
          DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
          if (cutout != null) {
            height = cutout.getSafeInsetTop();
          }
        }
        callback.onNotch(height);
      }
    });
  }
}
