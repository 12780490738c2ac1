/*
 * Keeps the forum's process-wide state in one eagerly created singleton: a weak reference to the
 * host activity, weak references to open forum screens, the result callback, the orientation mode
 * and the red-point timer. loadServerUrl fetches the server config and saves url, access type and
 * game server in the preferences file named after LilithForumMainActivity. startMainActivity,
 * reportOnlineTime, the red-point refresh and quickLoginDismissRedPoint all read those values
 * back. setBaseActivity must therefore be called and the config loaded before they can build
 * requests. A successful load starts polling for notifications until a positive count is seen or
 * the forum is opened.
 */
package sh.lilith.lilithforum.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galnotra.sdk.base.config.AndroidResConfig;
import com.galnotra.sdk.base.web.WebViewParams;
import com.galnotra.sdk.webkit.LLWebBaseJSBridge;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithforum.LLFCallback;
import sh.lilith.lilithforum.LilithForum;
import sh.lilith.lilithforum.OrientationMode;
import sh.lilith.lilithforum.activities.LilithForumMainActivity;
import sh.lilith.lilithforum.common.network.HttpUtils;
import sh.lilith.lilithforum.common.network.IHttpCallback;
import sh.lilith.lilithforum.common.upload.ForumConfigLoader;
import sh.lilith.lilithforum.common.web.CommonUtil;
import sh.lilith.lilithforum.common.web.OrientationUtils;
import sh.lilith.lilithforum.utils.Config;
import sh.lilith.lilithforum.utils.Utils;

public class LilithForumInternal {

  private static final String TAG = "LilithForumInternal";

  /**
   * Caps the retries of loadServerUrl; the check uses a post-increment starting at 0, so after the
   * first attempt up to 60 retries run one second apart. The count is shared across all calls.
   */
  private static final int MAX_LOAD_CONFIG_TIMES = 60;

  private BroadcastReceiver mReceiver;
  private LLFCallback mCallback;

  private int mRetryTimes = 0;

  /**
   * Locale codes accepted by getRealLocale; the order matters because it stops at the first entry
   * that matches.
   */
  private List<String> mLocaleList = new ArrayList<>();

  /**
   * Weak so the singleton does not keep the host activity alive; once it is cleared, getAppContext
   * returns null and the methods that need an activity return without doing anything.
   */
  private WeakReference<Activity> mWeakBaseActivity;

  private OrientationMode orientationMode = OrientationMode.PORTRAIT;

  /**
   * Weak references to attached forum screens, walked by finishAllActivities and pruned by
   * detachActivity.
   */
  private List<WeakReference<Activity>> mActivityList = new ArrayList<>();

  private static final String SP_PARAM_SERVER_URL = "lilith_forum_sp_param_server_url";
  private static final String SP_PARAM_ACCESS_TYPE = "lilith_forum_sp_param_access_type";
  private static final String SP_PARAM_GAME_SERVER = "lilith_forum_sp_param_game_server";

  /**
   * Non-null only while polling; startRedPointTimer replaces it and stopRedPointTimer clears it.
   */
  private Timer redPointTimer;

  /**
   * Created at class load; the field is public as well as returned by getInstance.
   */
  public static final LilithForumInternal mInstance = new LilithForumInternal();

  public static LilithForumInternal getInstance() {
    return mInstance;
  }

  private LilithForumInternal() {
    mLocaleList.add("ar");
    mLocaleList.add("de");
    mLocaleList.add("en");
    mLocaleList.add("es");
    mLocaleList.add("fr");
    mLocaleList.add("in");
    mLocaleList.add("it");
    mLocaleList.add("ja");
    mLocaleList.add("ko");
    mLocaleList.add("pl");
    mLocaleList.add("pt");
    mLocaleList.add("ru");
    mLocaleList.add("th");
    mLocaleList.add("tr");
    mLocaleList.add("vi");
    mLocaleList.add("zh_CN");
    mLocaleList.add("zh_TW");
  }

  /**
   * Returns null when no base activity was set or it has been collected.
   */
  public Context getAppContext() {
    Activity activity = getBaseActivity();
    if (activity != null) {
      return activity.getApplicationContext();
    }

    return null;
  }

  public void setBaseActivity(Activity activity) {
    mWeakBaseActivity = new WeakReference<>(activity);
  }

  public Activity getBaseActivity() {
    if (mWeakBaseActivity != null) {
      return mWeakBaseActivity.get();
    }

    return null;
  }

  public void attachActivity(Activity activity) {
    mActivityList.add(new WeakReference<>(activity));
  }

  public void detachActivity(Activity activity) {
    // Compares referents by identity and removes only the first entry pointing at this same
    // instance.
    List<WeakReference<Activity>> tempList = new ArrayList<>(mActivityList);
    for (WeakReference<Activity> weakReference : tempList) {
      if (weakReference != null) {
        Activity curAct = weakReference.get();
        if (curAct == activity) {
          mActivityList.remove(weakReference);
          break;
        }
      }
    }
  }

  public void finishAllActivities() {
    // Loops over a copy, so changes to mActivityList during the loop do not affect it; activities
    // already finishing are skipped.
    List<WeakReference<Activity>> tempList = new ArrayList<>(mActivityList);
    for (WeakReference<Activity> weakReference : tempList) {
      if (weakReference != null) {
        Activity curAct = weakReference.get();
        if (curAct != null && !curAct.isFinishing()) {
          curAct.finish();
        }
      }
    }
  }

  public void startMainActivity() {
    startMainActivity(null, null);
  }

  public void startMainActivity(String url, String additionParams) {
    // Opening the forum dismisses the red-point badge and stops polling; a failure here is printed
    // and does not block the launch.
    try {
      SDKNotifier.getInstance().notifyForRedPointDismiss();
      stopRedPointTimer();
    } catch (Exception e) {
      e.printStackTrace();
    }


    Activity activity = getBaseActivity();
    if (activity != null) {
      Intent intent = new Intent(activity, LilithForumMainActivity.class);

      // The orientation is read from the base activity once for the URL and again for the web view
      // params.
      String startUrl = getForumUrl(activity, url, additionParams,
          OrientationUtils.getOrientation(activity));

      // An empty result means no server URL has been saved yet, so nothing is launched.
      if (TextUtils.isEmpty(startUrl)) {
        Log.d(TAG, "startForumActivity: url is null");
        return;
      }

      WebViewParams params = new WebViewParams(startUrl);
      params.setShowHeader(false);
      params.setOrientation(OrientationUtils.getOrientation(activity));
      params.setShowProgress(false);
      params.setShowLoading(false);
      // The user agent is the prefix, the forum version from resources, a space and the base
      // bridge UA; e.g. with version 1.2 it begins FF_SDK_WV/1.2 followed by a space.
      String customUa = "FF_SDK_WV/" + AndroidResConfig.getConfigValue(activity,
          "lilith_sdk_forum_version_name", "") + " " + LLWebBaseJSBridge.Companion.getUA();
      params.setUa(customUa);
      intent.putExtra("extra_params", params);

      activity.startActivity(intent);
    }
  }

  /**
   * Returns an empty string when no server URL is stored. Otherwise it keeps the caller's url only
   * if it contains the stored server URL, e.g. server S with url S/post/7 keeps the post URL,
   * while a null url or one without S falls back to S.
   */
  private String getForumUrl(Activity activity, String url, String additionParams,
      int orientation) {
    SharedPreferences sharedPreferences = activity.getSharedPreferences(
        LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE);

    String curServerUrl = sharedPreferences.getString(SP_PARAM_SERVER_URL, null);
    Log.d(TAG, "getForumUrl: " + curServerUrl);
    if (!TextUtils.isEmpty(curServerUrl)) {
      String accessType = sharedPreferences.getString(SP_PARAM_ACCESS_TYPE, "");
      String gameServer = sharedPreferences.getString(SP_PARAM_GAME_SERVER, "");

      Log.d(TAG, "startLoad " + url + ", " + curServerUrl);
      if (url == null || url.isEmpty() || !url.contains(curServerUrl)) {
        return CommonUtil.generateUrl(activity, curServerUrl, additionParams, accessType,
            gameServer,
            orientation);
      } else {
        return CommonUtil.generateUrl(activity, url, additionParams, accessType, gameServer,
            orientation);
      }
    }

    return "";
  }

  public void registerReceiver() {
    Activity activity = getBaseActivity();
    if (activity != null) {
      // Registered once, on the application context so it outlives the base activity; the action
      // is scoped by package name and the receiver is not exported.
      if (mReceiver == null) {
        mReceiver = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", -1);
            // Type 1000 opens the forum at the intent's URL; any other type is ignored.
            if (type == 1000) {
              LilithForum.show(intent.getStringExtra("url"), null, null);
            }
          }
        };
        activity.getApplicationContext().registerReceiver(mReceiver, new IntentFilter(
                activity.getPackageName() + ".lilithforum.action"),
            Context.RECEIVER_NOT_EXPORTED);
      }
    }
  }

  public void loadServerUrl() {
    Log.d(TAG, "loadServerUrl " + Config.getInstance().envId);
    ForumConfigLoader.loadServerConfig(Config.getInstance().envId, new ForumConfigLoader.Callback() {
      @Override
      public void onFinished(JSONObject result) {
        Log.d(TAG, "loadServerConfig finished " + result);
        // A null result or a missing base activity both fall through to the retry path; on success
        // the three values are saved and polling starts. A missing url becomes an empty string,
        // which startMainActivity treats as no URL.
        if (result != null) {
          Log.d(LilithForumMainActivity.class.getName(), result.toString());

          String url = result.optString("url");
          String accessType = result.optString("access_type", "");
          String gameServer = result.optString("game_server", "");

          Activity activity = getBaseActivity();
          if (activity != null) {
            SharedPreferences sharedPreferences =
                activity.getSharedPreferences(LilithForumMainActivity.class.getName(),
                    Context.MODE_PRIVATE);

            sharedPreferences.edit().putString(SP_PARAM_SERVER_URL, url)
                .putString(SP_PARAM_ACCESS_TYPE, accessType)
                .putString(SP_PARAM_GAME_SERVER, gameServer).apply();

            startRedPointTimer();
            return;
          }
        }

        Log.d(TAG, "start retry");
        // Retries are posted to the main thread after one second.
        if (mRetryTimes++ < MAX_LOAD_CONFIG_TIMES) {
          new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
              loadServerUrl();
            }
          }, 1000);
        }
      }
    });
  }

  /**
   * Adds access type, game server, role id, a seconds timestamp and a signature to params,
   * creating it when null, and posts it to the server's oss_logs path; the response is only
   * logged.
   */
  public void reportOnlineTime(JSONObject params) {
    Activity activity = getBaseActivity();

    if (activity == null) {
      return;
    }

    SharedPreferences sharedPreferences = activity.getSharedPreferences(
        LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE);

    String curServerUrl = sharedPreferences.getString(SP_PARAM_SERVER_URL, null);

    String accessType = sharedPreferences.getString(SP_PARAM_ACCESS_TYPE, "");
    String gameServer = sharedPreferences.getString(SP_PARAM_GAME_SERVER, "");
    long roleId = Config.getInstance().roleId;
    long timestamp = System.currentTimeMillis() / 1000;

    // The signature is the MD5 of these four fields in fixed order plus the constant suffix, e.g.
    // access_type=a&game_server=g&role_id=5&timestamp=100 followed by that suffix.
    String signSource =
        "access_type=" + accessType + "&game_server=" + gameServer + "&role_id=" + roleId + "&timestamp=" + timestamp;

    String sign = Utils.getMD5(signSource + "YOUR_SIGN_SALT");

    if (params == null) {
      params = new JSONObject();
    }

    try {
      params.put("access_type", accessType);
      params.put("game_server", gameServer);
      params.put("role_id", roleId);
      params.put("timestamp", timestamp);
      params.put("signature", sign);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    HttpUtils httpUtils =
        HttpUtils.getHttpUtil(curServerUrl + "/api/v1/public/oss_logs", params.toString(),
            new IHttpCallback() {
              @Override
              public void onResponse(String result) {
                Log.d("report online time:", result);
              }
            });
    httpUtils.httpPost();
  }

  /**
   * Maps a locale to a listed entry. An exact match is kept; otherwise the part before the first
   * underscore is used when it is listed. For example, en_US becomes en, zh_CN stays, and an
   * unlisted zh_HK comes back unchanged. Empty or null gives an empty string.
   */
  private String getRealLocale(String locale) {
    if (TextUtils.isEmpty(locale)) {
      return "";
    }

    String realLocale = locale;
    for (String oneLocale : mLocaleList) {
      if (oneLocale.equals(realLocale)) {
        break;
      }

      String[] items = realLocale.split("_");
      if (items.length > 0 && oneLocale.equals(items[0])) {
        realLocale = items[0];
        break;
      }

    }

    return realLocale;
  }

  private void refreshRedPointStatusFromServer() {
    Log.d(TAG, "refreshRedPointStatusFromServer");

    Activity activity = getBaseActivity();

    if (activity == null) {
      return;
    }

    SharedPreferences sharedPreferences = activity.getSharedPreferences(
        LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE);

    String curServerUrl = sharedPreferences.getString(SP_PARAM_SERVER_URL, null);

    String accessType = sharedPreferences.getString(SP_PARAM_ACCESS_TYPE, "");
    String gameServer = sharedPreferences.getString(SP_PARAM_GAME_SERVER, "");
    long timestamp = System.currentTimeMillis() / 1000;

    // Same signed field string as reportOnlineTime; the locale is appended after the signature, so
    // it is not covered by it.
    String params =
        "access_type=" + accessType + "&game_server=" + gameServer + "&role_id=" + Config.getInstance().roleId + "&timestamp=" + timestamp;

    String signature = Utils.getMD5(params + "YOUR_SIGN_SALT");

    String query = params +
        "&signature=" + signature +
        "&locale=" + getRealLocale(Config.getInstance().locale);


    Log.d(TAG, "refreshRedPointStatusFromServer params = " + query);

    HttpUtils httpUtils =
        HttpUtils.getHttpUtil(curServerUrl + "/api/v1/public/notifications", query,
            new IHttpCallback() {
              @Override
              public void onResponse(String result) {
                try {
                  // Empty or missing bodies are ignored; malformed JSON is printed and dropped.
                  if (result == null || result.isEmpty()) {
                    return;
                  }
                  Log.d(TAG, "refreshRedPointStatusFromServer result = " + result);

                  JSONObject object = new JSONObject(result);
                  // optInt gives 0 when count is absent, which leads to the dismiss branch below.
                  int count = object.optInt("count");

                  // The count is broadcast only to this app's package, so the game can update its
                  // own badge.
                  Context appContext = LilithForumInternal.getInstance().getAppContext();
                  if (appContext != null) {
                    String action = appContext.getPackageName() + ".lilithforum.redpoint";
                    Intent intent = new Intent(action);
                    intent.putExtra("count", count);
                    intent.setPackage(appContext.getPackageName());
                    appContext.sendBroadcast(intent);
                  }

                  // A positive count stops polling; it resumes only when startRedPointTimer is
                  // called again, such as after a config load or a successful quick login.
                  if (count > 0) {
                    SDKNotifier.getInstance().notifyForRedPointShow();
                    stopRedPointTimer();
                  } else {
                    SDKNotifier.getInstance().notifyForRedPointDismiss();
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            });

    httpUtils.httpGet();
  }

  /**
   * Sends the signed fields to the quick_login path; when the response's success flag is true,
   * polling restarts two seconds later on the main thread. Exceptions while building the request
   * are swallowed, and a missing success key is printed.
   */
  public void quickLoginDismissRedPoint() {
    try {
      Activity activity = getBaseActivity();
      if (activity != null) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(
            LilithForumMainActivity.class.getName(), Context.MODE_PRIVATE);

        String curServerUrl = sharedPreferences.getString(SP_PARAM_SERVER_URL, null);

        String accessType = sharedPreferences.getString(SP_PARAM_ACCESS_TYPE, "");
        String gameServer = sharedPreferences.getString(SP_PARAM_GAME_SERVER, "");
        long timestamp = System.currentTimeMillis() / 1000;

        String params =
            "access_type=" + accessType + "&game_server=" + gameServer + "&role_id=" + Config.getInstance().roleId + "&timestamp=" + timestamp;

        String signature = Utils.getMD5(params + "YOUR_SIGN_SALT");

        String query = params +
            "&signature=" + signature;

        HttpUtils httpUtils =
            HttpUtils.getHttpUtil(curServerUrl + "/api/v1/public/quick_login", query,
                new IHttpCallback() {
                  @Override
                  public void onResponse(String result) {
                    try {
                      JSONObject jsonObj = new JSONObject(result);
                      boolean isSuccess = jsonObj.getBoolean("success");
                      if (isSuccess) {
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                          @Override
                          public void run() {
                            startRedPointTimer();
                          }
                        }, 2000);

                      }
                    } catch (JSONException e) {
                      e.printStackTrace();
                    }
                  }
                });

        httpUtils.httpGet();
      }
    } catch (Exception e) {

    }
  }

  /**
   * Cancels any running timer first, so only one poller exists; the first refresh runs at once,
   * then every 300000 ms (1000 * 60 * 5, five minutes) on the timer's own thread.
   */
  public void startRedPointTimer() {
    if (redPointTimer != null) {
      stopRedPointTimer();
    }

    redPointTimer = new Timer();
    redPointTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        refreshRedPointStatusFromServer();
      }
    }, 0, 1000 * 60 * 5);
  }

  /**
   * cancel prevents future runs but does not interrupt a refresh already in progress.
   */
  public void stopRedPointTimer() {
    if (redPointTimer != null) {
      redPointTimer.cancel();
      redPointTimer = null;
    }
  }

  public void setCallback(LLFCallback callback) {
    mCallback = callback;
  }

  /**
   * Does nothing until setCallback has been given a callback.
   */
  public void doCallback(int operate, String detail) {
    if (mCallback != null) {
      mCallback.callback(operate, detail);
    }
  }

  public void setLanguage() {
    Activity activity = getBaseActivity();
    if (activity != null) {
      Config.getInstance().setLanguage(activity);
    }
  }

  /**
   * Only stored here; the mode defaults to PORTRAIT.
   */
  public void setOrientationMode(OrientationMode orientationMode) {
    this.orientationMode = orientationMode;
  }

  public OrientationMode getOrientationMode() {
    return orientationMode;
  }

  /**
   * Reports a bind result to this app's own package as type 10000 with the success flag, on an
   * action separate from the red-point broadcast.
   */
  public void sendBindResult(Context context, boolean isSuccess) {
    String action = context.getPackageName() + ".lilith.outside";
    Intent intent = new Intent(action);
    intent.putExtra("type", 10000);
    intent.putExtra("success", isSuccess);
    intent.setPackage(context.getPackageName());
    context.sendBroadcast(intent);
  }
}
