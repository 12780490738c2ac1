/*
 * Wraps HttpURLConnection for the forum. getHttpUtil builds a one-shot request that holds url,
 * params and callback. httpGet or httpPost starts a new thread that runs request and passes its
 * string to the callback.
 */
package sh.lilith.lilithforum.common.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One request to the forum server, run on its own thread; the callback gets the answer's body on
 * that thread, or "" when the request failed.
 */
public class HttpUtils {

  private static final String TAG = "HttpUtils";
  private static final int TIMEOUT_MS = 10000;

  private final String url;
  private final String params;
  private final IHttpCallback callback;

  private HttpUtils(String url, String params, IHttpCallback callback) {
    this.url = url;
    this.params = params;
    this.callback = callback;
  }

  public static HttpUtils getHttpUtil(String url, String params, IHttpCallback callback) {
    return new HttpUtils(url, params, callback);
  }

  /** Gets url with params as its query. */
  public void httpGet() {
    start(url + "?" + params, null);
  }

  /** Posts params (a JSON text) to url. */
  public void httpPost() {
    // A null params reaches request as a null body, which makes the call a plain GET.
    start(url, params);
  }

  private void start(final String target, final String body) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        String result = request(target, body);
        // A null callback is allowed: the request still runs and its result is dropped.
        if (callback != null) {
          callback.onResponse(result);
        }
      }
    }).start();
  }

  private static String request(String target, String body) {
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(target).openConnection();
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      // Only a non-null body switches to POST with a JSON content type; otherwise the default GET
      // is used.
      if (body != null) {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
          out.write(body.getBytes(StandardCharsets.UTF_8));
        }
      }
      int code = connection.getResponseCode();
      // Any status outside 200-299, such as 301 or 404, gives "", which callers can't tell apart
      // from an empty body.
      if (code < 200 || code >= 300) {
        Log.w(TAG, "HTTP " + code + " from " + target);
        return "";
      }
      try (InputStream in = connection.getInputStream()) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
          out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
      }
    } catch (IOException e) {
      Log.w(TAG, "request failed: " + target, e);
      return "";
    } finally {
      // connection stays null when URL parsing fails, hence the check before disconnect.
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
}
