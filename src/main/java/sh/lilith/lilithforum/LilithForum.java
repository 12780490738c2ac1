/*
 * Static entry points that hold no state of their own: each call forwards to the
 * LilithForumInternal singleton, Config or JSParamsHelper.
 */
package sh.lilith.lilithforum;

import android.app.Activity;
import android.content.Context;

import sh.lilith.lilithforum.common.LilithForumInternal;
import sh.lilith.lilithforum.utils.Config;
import sh.lilith.lilithforum.webview.JSParamsHelper;

/**
 * The forum's facade for the game.
 */
public class LilithForum {

  /** Makes activity the forum's base and listens for the forum's show broadcast. */
  public static void init(Activity activity) {
    LilithForumInternal.getInstance().setBaseActivity(activity);
    LilithForumInternal.getInstance().registerReceiver();
  }

  public static void setCallback(LLFCallback callback) {
    LilithForumInternal.getInstance().setCallback(callback);
  }

  /** Keeps the game's ids for the page and loads the forum server's address for the env. */
  public static void login(ForumLoginParam param) {
    Config config = Config.getInstance();
    // The ids are stored before setLanguage and loadServerUrl are called; a second login
    // overwrites them.
    config.envId = param.envId;
    config.roleId = param.roleId;
    config.locale = param.locale;
    JSParamsHelper.getInstance().setLoginParam(param);
    LilithForumInternal.getInstance().setLanguage();
    LilithForumInternal.getInstance().loadServerUrl();
  }

  public static void show(OrientationMode orientationMode) {
    show(null, null, orientationMode);
  }

  /** Opens the forum page on url (the server's address where url is not on it). */
  public static void show(String url, String additionParams, OrientationMode orientationMode) {
    // A null mode leaves the orientation mode as it was.
    if (orientationMode != null) {
      LilithForumInternal.getInstance().setOrientationMode(orientationMode);
    }
    LilithForumInternal.getInstance().startMainActivity(url, additionParams);
  }

  /**
   * The game's answer to a code 5 bind request; ForumPresenterImpl's receiver hands it to the page
   * as onBindPhoneResult.
   */
  public static void sendBindResult(Context context, boolean isSuccess) {
    LilithForumInternal.getInstance().sendBindResult(context, isSuccess);
  }
}
