/*
 * Hosts the forum in a full-screen web activity that registers itself with the LilithForumInternal
 * singleton on create and removes itself on destroy. It stores each requested orientation in the
 * same private preferences file the singleton reads. The web view supplied by the base class gets
 * a forum web client, a chrome client that passes file picking to the presenter, and three
 * JavaScript interfaces. Lifecycle, activity-result and permission callbacks are forwarded to the
 * presenter, the bridge and PermissionCheck. The presenter is created only after the web view is
 * set up.
 */
package sh.lilith.lilithforum.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.galnotra.sdk.base.web.SDKFullScreenWebActivity;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.webkit.LLWebView;

import sh.lilith.lilithforum.common.LilithForumInternal;
import sh.lilith.lilithforum.common.web.ForumBridge;
import sh.lilith.lilithforum.common.web.ForumPresenterImpl;
import sh.lilith.lilithforum.common.web.IForumView;
import sh.lilith.lilithforum.common.web.IOrientation;
import sh.lilith.lilithforum.common.web.LilithForumCallbackHelper;
import sh.lilith.lilithforum.common.web.OrientationUtils;
import sh.lilith.lilithforum.utils.AndroidBug5497Workaround;
import sh.lilith.lilithforum.utils.LocaleHelper;
import sh.lilith.lilithforum.utils.NotchUtils;
import sh.lilith.lilithforum.utils.PermissionCheck;
import sh.lilith.lilithforum.webview.ForumWebViewClient;
import sh.lilith.lilithforum.webview.JSParamsHelper;

public class LilithForumMainActivity extends SDKFullScreenWebActivity
    implements IOrientation, IForumView {

  private LLWebView webView;
  private ForumBridge forumBridge;

  private ForumPresenterImpl presenter;

  @Override
  protected void attachBaseContext(Context context) {
    // The locale is applied here, before onCreate, so resources the activity resolves later come
    // from the wrapped context.
    super.attachBaseContext(LocaleHelper.onAttach(context));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registration lets finishAllActivities close this screen; onDestroy removes it again.
    LilithForumInternal.getInstance().attachActivity(this);

    // A failure of the resize workaround is only logged, so the forum still opens.
    try {
      AndroidBug5497Workaround.assistActivity(this);
    } catch (Exception e) {
      LLog.w("LilithForumMainActivity", "assistActivity error");
    }

    // Re-applies the current orientation, which also saves it to preferences and refreshes the
    // notch values held by PermissionCheck.
    setForumOrientation(OrientationUtils.getOrientation(this));

    initForumWebView();

    presenter = new ForumPresenterImpl(this);
    presenter.onCreate(this);
  }

  /**
   * Returns early when the base class gives no web view or root view; exceptions are only logged,
   * so later steps such as registering the remaining interfaces are skipped.
   */
  private void initForumWebView() {
    webView = getWebView();

    if (webView == null || mRootView == null) {
      return;
    }

    try {
      forumBridge = new ForumBridge(this, webView, this);

      webView.setWebViewClient(new ForumWebViewClient());
      webView.setWebChromeClient(new WebChromeClient() {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback,
            FileChooserParams fileChooserParams) {
          // presenter is assigned after this setup runs in onCreate, so the check covers requests
          // arriving before it exists; returning true claims the request for the app, leaving
          // valueCallback to the presenter.
          if (presenter != null) {
            presenter.onShowFileChooser(LilithForumMainActivity.this, valueCallback);
          }
          return true;
        }
      });

      // Each object is exposed to page scripts under the name its own class returns.
      webView.addJavascriptInterface(new LilithForumCallbackHelper(this),
          LilithForumCallbackHelper.getJavaScriptName());
      webView.addJavascriptInterface(JSParamsHelper.getInstance(),
          JSParamsHelper.getJavaScriptName());
      webView.addJavascriptInterface(forumBridge, ForumBridge.getJavaScriptName());
    } catch (Exception e){
      LLog.d("LilithForumMainActivity", "initForumWebView exception" + e.getMessage());
    }
  }

  @Override
  public int getCurrentOrientation() {
    return OrientationUtils.getOrientation(this);
  }

  @Override
  public void setForumOrientation(int orientation) {
    setRequestedOrientation(orientation);
    getSharedPreferences(LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE)
            .edit()
            .putInt("lilith_forum_sp_param_last_user_orientation",orientation)
            .apply();

    NotchUtils.doHandleNotch(this, notchHeight -> {
      PermissionCheck.height = notchHeight;
      PermissionCheck.currentOrientation = orientation;
    });
  }

  @Override
  public WebView getForumWebView() {
    return webView;
  }

  @Override
  public void onLoadWebPage(String url) {

  }

  @Override
  protected void onStart() {
    super.onStart();

    if (presenter != null) {
      presenter.onStart();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();

    if(presenter != null){
      presenter.onStop();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Drops this instance from the singleton's list so finishAllActivities no longer reaches it.
    LilithForumInternal.getInstance().detachActivity(this);

    if (presenter != null) {
      presenter.onDestroy(this);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // The bridge sees every result before the presenter, whatever the request code.
    forumBridge.onActivityResult(this, requestCode, resultCode, data);

    if (presenter != null) {
      presenter.onActivityResult(this, requestCode, resultCode, data);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Permission results go to the PermissionCheck singleton, not to the presenter.
    PermissionCheck.getInstance()
        .onRequestPermissionsResult(this, requestCode, permissions, grantResults);
  }
}
