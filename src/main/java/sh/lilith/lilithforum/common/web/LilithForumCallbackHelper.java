/*
 * The page calls these methods under getJavaScriptName's name. close ends only the activity passed
 * to the constructor, while exit and quickLogin act through the LilithForumInternal singleton.
 */
package sh.lilith.lilithforum.common.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import sh.lilith.lilithforum.common.LilithForumInternal;

/** What the forum page tells the SDK about itself: closing, and the user's quick login. */
public class LilithForumCallbackHelper {

  private final Activity activity;

  public LilithForumCallbackHelper(Activity activity) {
    this.activity = activity;
  }

  public static String getJavaScriptName() {
    return "LilithForumCallback";
  }

  /** Closes this forum page. */
  @JavascriptInterface
  public void close() {
    activity.finish();
  }

  /** Closes every forum page. */
  @JavascriptInterface
  public void exit() {
    // Unlike close, this reaches forum activities other than the one holding this helper.
    LilithForumInternal.getInstance().finishAllActivities();
  }

  /** The user logged in to the forum: the server clears the red point, the timer restarts. */
  @JavascriptInterface
  public void quickLogin() {
    LilithForumInternal.getInstance().quickLoginDismissRedPoint();
  }
}
