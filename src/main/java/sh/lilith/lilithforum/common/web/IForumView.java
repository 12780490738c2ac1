/*
 * The presenter null-checks getForumWebView before using it.
 */
package sh.lilith.lilithforum.common.web;

import android.webkit.WebView;

/** The forum page as its presenter sees it. */
public interface IForumView {
  WebView getForumWebView();

  void onLoadWebPage(String url);
}
