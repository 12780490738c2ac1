/*
 * The activity hosting the forum page forwards its lifecycle and results here. onCreate and
 * onDestroy register and drop the bind result receiver, onStart and onStop time the page, and
 * onShowFileChooser with onActivityResult run the image picker. filePathCallback holds the page's
 * single pending chooser request between these calls.
 */
package sh.lilith.lilithforum.common.web;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.common.LilithForumInternal;
import sh.lilith.lilithforum.utils.PermissionCheck;

/**
 * The forum page's work beside its view: the time it is on screen goes to the forum server,
 * the game's bind result goes to the page, and the page's file chooser picks images.
 */
public class ForumPresenterImpl {

  /**
   * Tags the chooser's result so onActivityResult ignores other requests.
   */
  private static final int REQUEST_FILE_CHOOSER = 0x4c47;

  private final IForumView view;
  private BroadcastReceiver bindResultReceiver;
  private ValueCallback<Uri[]> filePathCallback;
  private long startTime;

  public ForumPresenterImpl(IForumView view) {
    this.view = view;
  }

  /** Listens for the game's bind result (LilithForum.sendBindResult) and tells the page. */
  public void onCreate(Activity activity) {
    bindResultReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        WebView webView = view.getForumWebView();
        // Only broadcasts whose type extra is 10000 are passed on, and only while the view has a
        // WebView; success defaults to false when absent.
        if (intent.getIntExtra("type", -1) == 10000 && webView != null) {
          boolean success = intent.getBooleanExtra("success", false);
          webView.evaluateJavascript(
              "window.onBindPhoneResult && window.onBindPhoneResult(" + success + ")", null);
        }
      }
    };
    // The action is this app's package name plus ".lilith.outside", and RECEIVER_NOT_EXPORTED
    // keeps other apps' broadcasts from reaching it.
    activity.registerReceiver(bindResultReceiver,
        new IntentFilter(activity.getPackageName() + ".lilith.outside"),
        Context.RECEIVER_NOT_EXPORTED);
  }

  public void onStart() {
    startTime = SystemClock.elapsedRealtime();
  }

  /** Reports the seconds the page was on screen. */
  public void onStop() {
    JSONObject params = new JSONObject();
    try {
      // Integer division floors: 90,500 ms on screen reports 90 seconds.
      params.put("online_time", (SystemClock.elapsedRealtime() - startTime) / 1000);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    LilithForumInternal.getInstance().reportOnlineTime(params);
  }

  public void onDestroy(Activity activity) {
    // The null check and reset turn a second onDestroy into a no-op instead of an
    // IllegalArgumentException from unregistering twice.
    if (bindResultReceiver != null) {
      activity.unregisterReceiver(bindResultReceiver);
      bindResultReceiver = null;
    }
  }

  /** Picks images for the page; before Android 13 reading them needs the storage permission. */
  public void onShowFileChooser(final Activity activity, ValueCallback<Uri[]> valueCallback) {
    // Any earlier pending request is answered with null first, since WebView expects every chooser
    // callback to be answered.
    deliverFiles(null);
    filePathCallback = valueCallback;
    // On API 33 and above no storage permission is requested.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      openChooser(activity);
      return;
    }
    PermissionCheck.getInstance().request(activity, Manifest.permission.READ_EXTERNAL_STORAGE,
        new ValueCallback<Boolean>() {
          @Override
          public void onReceiveValue(Boolean granted) {
            if (granted) {
              openChooser(activity);
            } else {
              deliverFiles(null);
            }
          }
        });
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_FILE_CHOOSER) {
      // parseResult gives null when the pick was cancelled, and deliverFiles passes that on as is.
      deliverFiles(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
    }
  }

  private void openChooser(Activity activity) {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType("image/*");
    activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE_CHOOSER);
  }

  private void deliverFiles(Uri[] files) {
    if (filePathCallback != null) {
      // Clearing after delivery answers each request once; later calls find null and do nothing.
      filePathCallback.onReceiveValue(files);
      filePathCallback = null;
    }
  }
}
