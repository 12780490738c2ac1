/*
 * Runs Weibo login and Weibo sharing for the SDK through the Weibo open API client built in the
 * constructor. Login starts in doPreLogin, which calls authorize; the result comes back through
 * the activity-result observer into handleResult, which forwards it to the client only while
 * shouldCallback is set. Sharing starts in doAction, which builds a WeiboMultiMessage from the
 * Bundle with the add helpers, or opens an image picker whose result is decoded off the main
 * thread and shared. Share outcomes reach the caller's ActionListener through ShareCallback, and
 * any login outcome unregisters the observer.
 */
package com.galnotra.sdk.base.strategy.login.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.ActivityLifeCycleObserver;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.config.CommonSwitchManager;
import com.galnotra.sdk.base.model.WBSuperGroupObject;
import com.galnotra.sdk.base.model.WBWebObject;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.CommonSwitchType;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.BitmapUtils;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.common.widget.CommonToast;
import com.galnotra.sdk.gamekit.share.ParkSharePlat;
import com.galnotra.sdk.provider.LilithShareProvider;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.SuperGroupObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 微博登录策略类
 *
 */
public class WeiboLoginStrategy extends BaseLoginStrategy {
    private static final String TAG = "WeiBoLoginStrategy";
    /**
     * Holds the caller's login entries plus the player_id and pass values from a successful
     * authorization; the same map instance is passed to every notifyPreLoginFinish call.
     */
    private final Map<String, String> mLocalLoginInfo = new HashMap<>();
    /**
     * Stays null when the constructor gets a null activity; every path that uses it checks for
     * null first, except shareBitmapToWeibo and the add helpers, which are reached only after such
     * a check.
     */
    private IWBAPI mWBAPI;

    /**
     * True only between the authorize call in doPreLogin and the first login outcome, so
     * handleResult hands activity results to authorizeCallback only while a login is pending.
     */
    private boolean shouldCallback = false;

    /**
     * 请求图片选择，分享图片到微博
     */
    private static final int REQUEST_WEIBO_SHARE_PHOTO = 2002;
    /**
     * Largest width and height, in pixels, passed to the picked-image decoder before sharing.
     */
    private static final int MAX_SIZE = 800;

    /**
     * Read from the action_target key on each share request, with the Weibo platform value as
     * default.
     */
    private int mActionTarget;

    /**
     * Replaced on every doAction call, so share results and picker results go to the listener of
     * the latest request.
     */
    private ActionListener mActionListener;

    protected WeiboLoginStrategy(Activity activity, LoginType loginType, PreLoginListener preLoginListener) {
        super(activity, loginType, preLoginListener);
        LLog.d(TAG, "WeiboLoginStrategy init " + this);
        if (activity != null) {
            boolean isOpenDebug = CommonSwitchManager.commonSwitchValid(CommonSwitchType.TYPE_DEBUG);
            String appKey = SDKRuntime.getInstance().getConfigParmsInfo().getWeiboAppKey();
            final String redirectUrl = SDKRuntime.getInstance().getConfigParmsInfo().getWeiboRedirectUrl();
            final String scope = "all";
            // Scope is the constant "all", so in practice only an empty app key or redirect URL
            // shows this toast; setup still continues afterwards with the empty values.
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(scope) || TextUtils.isEmpty(redirectUrl)) {
                CommonToast.makeCommonText(activity, "appkey or scope or redirectUrl is empty", Toast.LENGTH_SHORT).showAtCenter();
            }
            AuthInfo authInfo = new AuthInfo(activity, appKey, redirectUrl, scope);
            mWBAPI = WBAPIFactory.createWBAPI(activity);
            mWBAPI.registerApp(activity, authInfo);
            // Client logging follows the SDK's debug switch.
            mWBAPI.setLoggerEnable(isOpenDebug);
            LLog.d(TAG, "activity = "+ activity.getClass().getName());
            // The observer is keyed by the activity's class name and routes that activity's
            // results into handleResult.
            mActivityLifeCycleObserver = new ActivityLifeCycleObserver(activity.getClass().getName()) {
                @Override
                protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
                    super.onActivityResult(requestCode, resultCode, data);
                    handleResult(requestCode, resultCode, data);
                }

                @Override
                protected void onDestroy() {
                    super.onDestroy();
                    // Unregisters itself when the activity is destroyed so the observer does not
                    // outlive it.
                    SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
                }
            };
            SDKRuntime.getInstance().addObserver(mActivityLifeCycleObserver, 1);
        }
    }

    /**
     * Sorts activity results into two kinds: the image picker request code starts a background
     * share, and any other code is given to the Weibo client as a possible login or share result.
     */
    private void handleResult(int requestCode, int resultCode, Intent data){
        LLog.d(TAG, "onActivityResult requestCode = "+ requestCode + ", resultCode = "+resultCode + ", data = "+data);
        if (requestCode == REQUEST_WEIBO_SHARE_PHOTO) {
            // Decoding and scaling the picked image is done on the short-task executor rather than
            // on the calling thread.
            SDKRuntime.getInstance().getThreadManager().getShortTaskExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = BitmapUtils.handleImagePickResult(getActivity(), data, MAX_SIZE, MAX_SIZE);
                    shareBitmapToWeibo(bitmap);
                }
            });
        } else if (mWBAPI != null) {
            LLog.d(TAG, "handleResult: shouldCallback " + shouldCallback+", " + this);
            if (shouldCallback) {
                // Authorization results are forwarded only while a login started by doPreLogin is
                // pending.
                mWBAPI.authorizeCallback(getActivity(), requestCode, resultCode, data);
            }
            // Runs for every non-picker result, whether or not a login is pending, so the client
            // can report share outcomes to ShareCallback.
            mWBAPI.doResultIntent(data, new ShareCallback());
        }
    }

    @Override
    protected void doPreLogin(Map<String, String> loginInfo) {
        // mLocalLoginInfo starts again from this attempt's entries, so no earlier attempt's token
        // goes with this attempt's result.
        mLocalLoginInfo.clear();
        if (loginInfo != null) {
            mLocalLoginInfo.putAll(loginInfo);
        }
        LLog.d(TAG, "weibo doPreLogin " + this);
        if (mWBAPI != null) {
            try {
                // Set before authorize so the result that comes back through handleResult is
                // forwarded to authorizeCallback; each listener branch and the catch block clear
                // it again.
                shouldCallback = true;
                mWBAPI.authorize(getActivity(), new WbAuthListener() {
                    @Override
                    public void onComplete(Oauth2AccessToken oauth2AccessToken) {

                        // A token counts as success only with both a non-empty uid and a non-empty
                        // access token; a token lacking either one is reported as a failure with
                        // the code below.
                        if (oauth2AccessToken != null && !TextUtils.isEmpty(oauth2AccessToken.getUid())
                                && !TextUtils.isEmpty(oauth2AccessToken.getAccessToken())) {
                            LLog.d(TAG, "weibo login onComplete " + oauth2AccessToken.getScreenName()
                                    + ", uid = "+oauth2AccessToken.getUid());
                            // The uid becomes player_id and the access token becomes pass in the
                            // map sent with the success notification.
                            mLocalLoginInfo.put("player_id", oauth2AccessToken.getUid());
                            mLocalLoginInfo.put("pass", oauth2AccessToken.getAccessToken());
                            mExtraInfo.putString("user_name", oauth2AccessToken.getScreenName());
                            notifyPreLoginFinish(true, 0, mLocalLoginInfo);
                            // The strategy type changes only after listeners have been notified,
                            // so they still see the previous type during the callback.
                            mStrategyType = TYPE_LOGIN;
                        } else {
                            notifyPreLoginFinish(false, 10025200, mLocalLoginInfo);
                        }
                        shouldCallback = false;
                    }

                    @Override
                    public void onError(UiError uiError) {
                        if (uiError != null) {
                            LLog.reportTraceLog(TAG, "weibo login onError " + uiError.errorCode + ", msg = "+uiError.errorMessage+", detail = "+uiError.errorDetail);
                            LLog.reportThirdErrorLog("login_weibo", String.valueOf(uiError.errorCode), uiError.errorMessage + ", " + uiError.errorDetail);
                        }
                        // Uses the client's own error code when one is present, otherwise a fixed
                        // code.
                        notifyPreLoginFinish(false, uiError != null ? uiError.errorCode : 10025201, mLocalLoginInfo);
                        shouldCallback = false;
                    }

                    @Override
                    public void onCancel() {
                        LLog.reportTraceLog(TAG, "onCancel");
                        // Cancellation is reported with -20, the same value used for cancelled
                        // shares and empty picker results.
                        notifyPreLoginFinish(false, -20, mLocalLoginInfo);
                        shouldCallback = false;
                    }
                });
            } catch (Exception e) {
                // An exception thrown by authorize is turned into a failed pre-login instead of
                // escaping.
                LLog.w(TAG, "wb authorize fail", e);
                notifyPreLoginFinish(false, 10025202, mLocalLoginInfo);
                shouldCallback = false;
            }
        } else {
            // Reached when the constructor got no activity and so built no client.
            notifyPreLoginFinish(false, 10025203, mLocalLoginInfo);
        }
    }

    @Override
    public void doAction(int cmd, Bundle params, ActionListener listener) {
        super.doAction(cmd, params, listener);
        LLog.d(TAG, "doAction");
        mActionListener = listener;
        // A missing Bundle or missing client fails at once with -1 through the listener passed in,
        // without checking whether the app is installed.
        if (params != null && mWBAPI != null) {
            LLog.d(TAG, "params = "+params.toString());
            if (mWBAPI.isWBAppInstalled()) {
                mActionTarget = params.getInt("action_target", ParkSharePlat.WEIBO.getValue());
                WeiboMultiMessage message = new WeiboMultiMessage();
                // Commands 9 to 13, 16 and 18 all build a message from the Bundle; 17 opens the
                // image picker, whose result arrives later in handleResult; any other command
                // fails with -1.
                switch (cmd) {
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 16:
                    case 18:
                        try {
                            if (handleShareMessage(message, params)) {
                                // Nothing is reported here on success; the outcome arrives later
                                // via doResultIntent and ShareCallback.
                                mWBAPI.shareMessage(getActivity(), message, true);
                                LLog.d(TAG, "shareMessage start");
                            } else {
                                if (mActionListener != null) {
                                    mActionListener.onResult(false, -1, null);
                                }
                            }
                        } catch (Exception e) {
                            LLog.w(TAG, "wb share exception", e);
                            if (mActionListener != null) {
                                mActionListener.onResult(false, -1, null);
                            }
                        }
                        break;
                    case 17:
                        // Only the picker is started here; the listener is called later from
                        // shareBitmapToWeibo or ShareCallback.
                        BitmapUtils.startImagePicker(getActivity(), REQUEST_WEIBO_SHARE_PHOTO);
                        break;
                    default:
                        if (mActionListener != null) {
                            mActionListener.onResult(false, -1, null);
                        }
                        break;
                }
            } else {
                Activity activity = getActivity();
                if (activity != null) {
                    // The display name is passed twice because the message format takes two
                    // arguments.
                    CommonToast.makeCommonText(activity, activity.getString(R.string.lilith_sdk_domestic_err_third_party_login_not_installed,
                            activity.getString(R.string.lilith_sdk_domestic_weibo_login_name), activity.getString(R.string.lilith_sdk_domestic_weibo_login_name)), Toast.LENGTH_SHORT).showAtCenter();
                }
                if (mActionListener != null) {
                    mActionListener.onResult(false, -1, null);
                }
            }
        } else {
            if (listener != null) {
                listener.onResult(false, -1, null);
            }
        }
    }

    /**
     * Every helper runs, since |= does not short-circuit, so text, link, image, video, multi-image
     * and super group parts can all go into one message; for example, a Bundle holding only
     * share_text yields true from addText and false from the rest, so the result is true.
     */
    private boolean handleShareMessage(WeiboMultiMessage message, Bundle params) {
        try {
            boolean hasContent = addText(message, params);
            hasContent |= addLink(message, params);
            hasContent |= addImage(message, params);
            hasContent |= addVideo(message, params);
            hasContent |= addMultiImage(message, params);
            hasContent |= addSuperGroupObject(message, params);
            return hasContent;
        } catch (Exception e) {
            LLog.d(TAG, "handleShareMessage fail ", e);
        }
        return false;
    }

    /**
     * Adds multi-image content only when the installed app supports it and at least one listed
     * path exists.
     */
    private boolean addMultiImage(WeiboMultiMessage message, Bundle params) {
        if (mWBAPI.isWBAppSupportMultipleImage()) {
            ArrayList<String> imagePaths = params.getStringArrayList("share_multi_image_path");
            if (atLeastOneFileExist(imagePaths)) {
                MultiImageObject multiImageObject = new MultiImageObject();
                ArrayList<Uri> imageUriList = new ArrayList<>();
                // Every path is converted, not only those that exist: with three paths of which
                // one exists, the check above passes and all three file URIs go into the list.
                for (int i = 0; i < imagePaths.size(); i++) {
                    try {
                        imageUriList.add(Uri.fromFile(new File(imagePaths.get(i))));
                    } catch (Exception e) {
                        LLog.w(TAG, "fail to parse image file " + imagePaths.get(i), e);
                    }
                }
                multiImageObject.imageList = imageUriList;
                message.multiImageObject = multiImageObject;
                return true;
            }
        } else {
            LLog.d(TAG, "isWBAppSupportMultipleImage false");
        }
        return false;
    }

    /**
     * A key that is present but whose path is missing, empty or a directory leaves the image out
     * and returns false.
     */
    private boolean addImage(WeiboMultiMessage message, Bundle params) {
        if (params.containsKey("share_file_path")) {
            String filePath = params.getString("share_file_path");
            LLog.d(TAG, "filePath = "+filePath);
            LLog.d(TAG, "storageDirectory = "+Environment.getExternalStorageDirectory().getPath());
            if (isFileExist(filePath)) {
                ImageObject imageObject = new ImageObject();
                // The file is decoded at full size, unlike picked images, which are scaled to
                // MAX_SIZE.
                imageObject.setImageData(BitmapFactory.decodeFile(filePath));
                message.imageObject = imageObject;
                LLog.d(TAG, "set image object");
                return true;
            }
        }
        return false;
    }

    private boolean addLink(WeiboMultiMessage message, Bundle params) {
        if (params.containsKey("share_web_object")) {
            WBWebObject webObject = params.getParcelable("share_web_object");
            if (webObject != null) {
                LLog.d(TAG, "init WebpageObject");
                WebpageObject webpageObject = new WebpageObject();
                // A fresh random identifier is set for each shared web page.
                webpageObject.identify = UUID.randomUUID().toString();
                webpageObject.title = webObject.getTitle();
                webpageObject.description = webObject.getDescription();
                String describeImagePath = webObject.getDescribeImagePath();
                // The thumbnail is optional: the page is still shared with its title, description
                // and URL when the image file is absent.
                if (isFileExist(describeImagePath)) {
                    LLog.d(TAG, "describeImagePath exist " + describeImagePath);
                    Bitmap bitmap = BitmapFactory.decodeFile(describeImagePath);
                    ByteArrayOutputStream baos = null;
                    try {
                        baos = new ByteArrayOutputStream();
                        // The thumbnail is encoded as JPEG at quality 85 into the byte array the
                        // page object carries.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, baos);
                        webpageObject.thumbData = baos.toByteArray();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (baos != null) {
                                baos.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                webpageObject.actionUrl = webObject.getActionUrl();
                LLog.d(TAG, "actionUrl = " + webpageObject.actionUrl);
                webpageObject.defaultText = webObject.getDefaultText();
                message.mediaObject = webpageObject;
                return true;
            }
        }
        return false;
    }

    private boolean addVideo(WeiboMultiMessage message, Bundle params) {
        if (params.containsKey("share_video_url")) {
            String videoPath = params.getString("share_video_url");
            if (isFileExist(videoPath)) {
                VideoSourceObject videoObject = new VideoSourceObject();
                LLog.d(TAG, "video path = " + videoPath);
                // The video is given as a content URI from the SDK's file provider, whose
                // authority is the app's package name plus the fixed suffix, rather than as a raw
                // file path.
                videoObject.videoPath = LilithShareProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".lilith_file_provider", new File(videoPath));
                message.videoSourceObject = videoObject;
                return true;
            }
        }
        return false;
    }

    private boolean addText(WeiboMultiMessage message, Bundle params) {
        // The key's presence alone counts as content, even if its value is null or empty.
        if (params.containsKey("share_text")) {
            TextObject textObject = new TextObject();
            textObject.text = params.getString("share_text");
            LLog.d(TAG, "text = "+ textObject.text);
            message.textObject = textObject;
            return true;
        }
        return false;
    }

    private boolean addSuperGroupObject(WeiboMultiMessage message, Bundle params) {
        // Copies the super group name, section name and extra parameter from the SDK's parcelable
        // model into the Weibo object.
        if (params.containsKey("share_super_group")) {
            WBSuperGroupObject superGroup = params.getParcelable("share_super_group");
            if (superGroup != null) {
                SuperGroupObject superGroupObject = new SuperGroupObject();
                superGroupObject.sgName = superGroup.sgName;
                superGroupObject.secName = superGroup.secName;
                superGroupObject.sgExtParam = superGroup.sgExtParam;
                message.superGroupObject = superGroupObject;
                return true;
            }
        }
        return false;
    }

    /**
     * Called on the executor thread after the picker; a null bitmap, for example from a cancelled
     * or unreadable pick, is reported as -20 and nothing is shared.
     */
    private void shareBitmapToWeibo(Bitmap bitmap) {
        if (bitmap == null) {
            if (mActionListener != null) {
                mActionListener.onResult(false, -20, null);
            }
            return;
        }

        WeiboMultiMessage message = new WeiboMultiMessage();
        ImageObject imageObject = new ImageObject();
        imageObject.setImageData(bitmap);
        message.imageObject = imageObject;
        // As in doAction, the outcome is reported later by ShareCallback.
        mWBAPI.shareMessage(getActivity(), message, true);
    }

    @Override
    protected void notifyPreLoginFinish(final boolean bSuccess, final int errCode, Map<String, String> info) {
        // After this, activity results, including later picker and share results, no longer go
        // through handleResult until an observer is registered again.
        SDKRuntime.getInstance().deleteObserver(mActivityLifeCycleObserver);
        super.notifyPreLoginFinish(bSuccess, errCode, info);
    }

    /**
     * Accepts only a non-empty path naming an existing entry that is not a directory.
     */
    private boolean isFileExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.isDirectory() && file.exists()) {
            return true;
        }

        LLog.d(TAG, "file " + filePath + " not exists");

        return false;
    }

    /**
     * 检查图片列表中是否有可用的图片
     */
    private boolean atLeastOneFileExist(ArrayList<String> imagePaths) {
        // A null list means no images; an empty list also returns false because the count stays
        // zero.
        if (imagePaths == null) {
            return false;
        }
        int existCount = 0;
        for(String path : imagePaths) {
            if (isFileExist(path)) {
                existCount++;
            }
        }

        return existCount != 0;
    }

    /**
     * Maps share outcomes to the last stored ActionListener: success gives true with 0, an error
     * gives false with -1, and a cancel gives false with -20.
     */
    private class ShareCallback implements WbShareCallback {

        @Override
        public void onComplete() {
            LLog.d(TAG, "share onComplete");
            if (mActionListener != null) {
                mActionListener.onResult(true, 0, null);
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (uiError != null) {
                LLog.d(TAG, "share onError " + uiError.errorCode + ", msg = "+uiError.errorMessage+", detail = "+uiError.errorDetail);
                // Client share errors are also sent to the third-party error log under
                // share_weibo.
                LLog.reportThirdErrorLog("share_weibo", String.valueOf(uiError.errorCode), uiError.errorMessage + ", " + uiError.errorDetail);
            }
            if (mActionListener != null) {
                mActionListener.onResult(false, -1, null);
            }
        }

        @Override
        public void onCancel() {
            LLog.d(TAG, "share onCancel");
            if (mActionListener != null) {
                mActionListener.onResult(false, -20, null);
            }
        }
    }
}
