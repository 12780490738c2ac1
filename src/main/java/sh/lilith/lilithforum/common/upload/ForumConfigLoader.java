/*
 * Runs one HttpsEngine GET on a new thread per call and hands the data object, or null, to the
 * callback on that same thread.
 */
package sh.lilith.lilithforum.common.upload;

import android.util.Log;

import com.galnotra.sdk.base.network.HttpsEngine;

import java.io.IOException;
import java.util.Collections;

import org.json.JSONObject;

/**
 * Asks the SDK server for the forum server of an env: its url, access_type and game_server.
 */
public class ForumConfigLoader {

  private static final String TAG = "ForumConfigLoader";
  private static final String PATH = "/api/v1/forum/server_config";

  public interface Callback {
    /** The env's config, or null where the server has none or could not be reached. */
    void onFinished(JSONObject result);
  }

  public static void loadServerConfig(final String envId, final Callback callback) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        JSONObject result = null;
        try {
          JSONObject answer = HttpsEngine.get(PATH, Collections.singletonMap("env_id", envId));
          // A missing code reads as -1 and yields null, as does code 0 with no data object.
          if (answer.optInt("code", -1) == 0) {
            result = answer.optJSONObject("data");
          }
        } catch (IOException e) {
          Log.w(TAG, "loadServerConfig failed", e);
        }
        // Reached after success and after an IOException, so the callback is called once either
        // way; callback must not be null.
        callback.onFinished(result);
      }
    }).start();
  }
}
