/*
 * The page calls the annotated methods under getJavaScriptName's name. bindPhone reaches the
 * game's callback, orientation calls go to IOrientation, and onActivityResult pushes results into
 * the page through evaluateJavascript.
 */
package sh.lilith.lilithforum.common.web;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import sh.lilith.lilithforum.common.LilithForumInternal;

/**
 * The forum page's bridge to the game: phone binding, the page's orientation, and the results of
 * pages opened over it.
 */
public class ForumBridge {

  /** The game's callback code for the page asking the user to bind a phone. */
  public static final int CODE_BIND_PHONE = 5;

  private final Activity activity;
  private final WebView webView;
  private final IOrientation orientation;

  public ForumBridge(Activity activity, WebView webView, IOrientation orientation) {
    this.activity = activity;
    this.webView = webView;
    this.orientation = orientation;
  }

  public static String getJavaScriptName() {
    return "LilithForumBridge";
  }

  @JavascriptInterface
  public void bindPhone() {
    LilithForumInternal.getInstance().doCallback(CODE_BIND_PHONE, "");
  }

  @JavascriptInterface
  public int getOrientation() {
    return orientation.getCurrentOrientation();
  }

  @JavascriptInterface
  public void setOrientation(final int screenOrientation) {
    // WebView runs JavascriptInterface methods on a background thread, so the orientation change
    // is posted to the UI thread.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        orientation.setForumOrientation(screenOrientation);
      }
    });
  }

  /** Tells the page that a page opened over it returned. */
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    // Calls window.onActivityResult only if the page defined it: requestCode 7 and resultCode -1
    // run "window.onActivityResult(7, -1)". data is not passed.
    webView.evaluateJavascript("window.onActivityResult && window.onActivityResult("
        + requestCode + ", " + resultCode + ")", null);
  }
}
