/*
 * Decides for each navigation whether the WebView loads the URL itself. For http and https it
 * returns false, so the page loads in place. Any other scheme, including a missing one, is handed
 * to the system as a VIEW intent, and returning true cancels the WebView's own load.
 */
package sh.lilith.lilithforum.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Web links stay in the forum page; links of other apps (market:, tel:, ...) open those apps. */
public class ForumWebViewClient extends WebViewClient {

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    Uri uri = request.getUrl();
    String scheme = uri.getScheme();
    if ("http".equals(scheme) || "https".equals(scheme)) {
      return false;
    }
    try {
      view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
    } catch (ActivityNotFoundException e) {
      Log.w("ForumWebViewClient", "no app for " + uri);
    }
    return true;
  }
}
