/*
 * Resolves the ActivityInfo orientation constant for the forum page from LilithForumInternal's
 * mode, a saved preference and the current configuration.
 */
package sh.lilith.lilithforum.common.web;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import sh.lilith.lilithforum.OrientationMode;
import sh.lilith.lilithforum.activities.LilithForumMainActivity;
import sh.lilith.lilithforum.common.LilithForumInternal;

public class OrientationUtils {

  private static final String SP_PARAM_LAST_USER_ORIENTATION =
      "lilith_forum_sp_param_last_user_orientation";

  /**
   * The forum page's screen orientation: portrait in PORTRAIT mode; when ROTATABLE, the one the
   * page last set, else the one the screen has now.
   */
  public static int getOrientation(Context context) {
    if (LilithForumInternal.getInstance().getOrientationMode() == OrientationMode.PORTRAIT) {
      return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
    // Any configuration that is not landscape, square or undefined included, counts as portrait.
    int current = context.getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    // Read from preferences named after LilithForumMainActivity's class; with no saved value the
    // current orientation is returned.
    return context.getSharedPreferences(LilithForumMainActivity.class.getName(),
        Context.MODE_PRIVATE).getInt(SP_PARAM_LAST_USER_ORIENTATION, current);
  }
}
