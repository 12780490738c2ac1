/*
 * Builds the forum page URL from a base url, the server config's values and the requested screen
 * orientation.
 */
package sh.lilith.lilithforum.common.web;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;

public class CommonUtil {

  /**
   * The forum page's address: url with the forum's access type, game server and orientation
   * ("landscape" or "portrait"), then additionParams ("a=1&b=2") where given.
   */
  public static String generateUrl(Context context, String url, String additionParams,
      String accessType, String gameServer, int orientation) {
    // Only LANDSCAPE and SENSOR_LANDSCAPE count as landscape; reverse, sensor and unspecified
    // orientations all give "portrait".
    boolean landscape = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    String result = Uri.parse(url).buildUpon()
        .appendQueryParameter("access_type", accessType)
        .appendQueryParameter("game_server", gameServer)
        .appendQueryParameter("orientation", landscape ? "landscape" : "portrait")
        .build().toString();
    if (!TextUtils.isEmpty(additionParams)) {
      result += "&" + additionParams;
    }
    return result;
  }
}
