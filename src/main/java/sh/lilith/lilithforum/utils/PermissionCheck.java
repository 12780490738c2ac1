/*
 * request checks the permission for this process and either answers at once or keeps the callback
 * and asks the system. The activity must forward its onRequestPermissionsResult here, or the kept
 * callback never gets its answer. Only one callback is pending at a time, so a second request made
 * before the answer replaces the first, which is then never called. The static height and
 * currentOrientation fields are plain shared values with no logic in this class.
 */
package sh.lilith.lilithforum.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;
import android.webkit.ValueCallback;

/** Asks for a permission the forum page needs and hands the user's answer on. */
public class PermissionCheck {

  /**
   * Results with any other request code are ignored, so the activity's other permission requests
   * do not use up the pending callback.
   */
  private static final int REQUEST_CODE = 0x4c46;

  /** The forum page's notch height and orientation, as last measured. */
  public static int height;
  public static int currentOrientation;

  private static final PermissionCheck INSTANCE = new PermissionCheck();

  private ValueCallback<Boolean> pendingCallback;

  public static PermissionCheck getInstance() {
    return INSTANCE;
  }

  /** Calls back true at once where the permission is held, else after asking the user. */
  public void request(Activity activity, String permission, ValueCallback<Boolean> callback) {
    if (activity.checkPermission(permission, Process.myPid(), Process.myUid())
        == PackageManager.PERMISSION_GRANTED) {
      callback.onReceiveValue(true);
      return;
    }
    pendingCallback = callback;
    activity.requestPermissions(new String[] {permission}, REQUEST_CODE);
  }

  public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
      int[] grantResults) {
    ValueCallback<Boolean> callback = pendingCallback;
    if (requestCode != REQUEST_CODE || callback == null) {
      return;
    }
    // The callback is cleared before it is called, so a repeated result is ignored and a request
    // started inside the callback keeps its own callback.
    pendingCallback = null;
    // Only the first permission's result counts, and an empty result array (as on a cancelled
    // request) counts as denied.
    callback.onReceiveValue(grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED);
  }
}
