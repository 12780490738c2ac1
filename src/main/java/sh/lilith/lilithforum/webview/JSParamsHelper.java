/*
 * One shared instance holds the login parameter set from Java and turns it into JSON whenever the
 * page asks. getJavaScriptName gives the name the page uses for this object, and only the
 * annotated getParams can be called from JavaScript once the object is added to a WebView. Each
 * call builds a fresh JSON object from whatever login is current at that moment.
 */
package sh.lilith.lilithforum.webview;

import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.ForumLoginParam;

/** Gives the forum page the game's login ids. */
public class JSParamsHelper {

  private static final JSParamsHelper INSTANCE = new JSParamsHelper();

  private ForumLoginParam loginParam;

  public static JSParamsHelper getInstance() {
    return INSTANCE;
  }

  public static String getJavaScriptName() {
    return "LilithForumParams";
  }

  public void setLoginParam(ForumLoginParam loginParam) {
    this.loginParam = loginParam;
  }

  /** The login's ids as a JSON text; "{}" before the game's login. */
  @JavascriptInterface
  public String getParams() {
    JSONObject params = new JSONObject();
    // The field is read once into a local, so a setLoginParam call that runs meanwhile cannot
    // change which login this call reads.
    ForumLoginParam param = loginParam;
    if (param != null) {
      try {
        // A null field is left out of the JSON, because put with a null value removes the key.
        params.put("env_id", param.envId)
            .put("app_id", param.appId)
            .put("uid", param.uid)
            .put("token", param.token)
            .put("role_id", param.roleId)
            .put("locale", param.locale)
            .put("debug", param.debug);
      } catch (JSONException e) {
        // If one put fails, the keys put before it are kept and the page still gets valid JSON.
        e.printStackTrace();
      }
    }
    return params.toString();
  }
}
