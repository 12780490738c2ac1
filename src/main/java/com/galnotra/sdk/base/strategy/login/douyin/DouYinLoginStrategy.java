/*
 * Implements sharing through the DouYin open API rather than login. doPreLogin and
 * notifyPreLoginFinish are empty overrides, so startLogin on this strategy reaches neither the
 * listener nor the login handler. The constructor initializes the open API factory with an app id
 * read from resource config. doAction stores the caller's ActionListener, and share then checks
 * the image list, picks a target from action_target, and calls shareToFriend or shareToPublish.
 * Those helpers turn file paths into file-provider URIs, grant read access and send a request.
 * share reports success once the request is sent, and any exception from the helpers becomes a -1
 * failure.
 */
package com.galnotra.sdk.base.strategy.login.douyin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.sdk.open.aweme.base.ImageObject;
import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.ShareToContact;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.galnotra.sdk.base.config.AndroidResConfig;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.gamekit.share.ParkSharePlat;
import com.galnotra.sdk.provider.LilithShareProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 抖音分享策略对象
 */

public class DouYinLoginStrategy extends BaseLoginStrategy {
    private static final String TAG = "DouYinLoginStrategy";


    /**
     * This three-argument signature is the one createStrategy falls back to when no SDKContext
     * constructor exists. An empty app id only logs a warning and leaves the factory uninitialized
     * by this constructor.
     */
    protected DouYinLoginStrategy(Activity activity, LoginType loginType, PreLoginListener listener) {
        super(activity, loginType, listener);
        String appId = AndroidResConfig.getConfigValue(activity, "lilith_sdk_douyin_share_appid", "");
        if (!TextUtils.isEmpty(appId)) {
            DouYinOpenApiFactory.init(new DouYinOpenConfig(appId));
        } else {
            LLog.w(TAG, "douyin share appid is empty");
        }
    }

    @Override
    protected void doPreLogin(Map<String, String> info) {

    }

    /**
     * Overridden to do nothing, so the base class never posts listener callbacks or hands off to
     * LoginHandler for this strategy.
     */
    @Override
    protected void notifyPreLoginFinish(boolean result, int errCode, Map<String, String> info) {

    }

    @Override
    public String getLoginName() {
        return "DouYin";
    }

    @Override
    public void doAction(int actionId, Bundle extra, ActionListener listener) {
        // Stored before the branch because share and its helpers report through this field, not
        // through the parameter. A null listener is kept as one that ignores the result.
        mActionListener = listener != null ? listener : (isSuccess, errorCode, extras) -> { };
        // 10: 图片分享 13: 视频分享
        if (actionId == 10 || actionId == 13) {
            share(actionId, extra);
        } else {
            // Any other id, e.g. 12, fails at once with -1 and null extras. A null listener gets
            // no call here.
            if (listener != null) {
                listener.onResult(false, -1, null);
            }
            return;
        }
    }

    /**
     * Read by share and its result reporting, which run synchronously inside doAction.
     */
    private ActionListener mActionListener;

    private void share(int actionId, Bundle extra) {
        // Checked before the try, so a missing or empty share_arryimg list fails with -1 for both
        // targets.
        if (extra.getStringArrayList("share_arryimg") == null || extra.getStringArrayList("share_arryimg").size() == 0) {
            mActionListener.onResult(false, -1, null);
            return;
        }
        try {
            // getInt returns 0 when action_target is absent. That matches a target only if a
            // ParkSharePlat value is 0; otherwise the throw below turns it into a -1 result.
            int shareTarget = extra.getInt("action_target");

            if (shareTarget == ParkSharePlat.DOUYIN.getValue()) {
                shareToFriend(actionId, extra);
            } else if (shareTarget == ParkSharePlat.DOUYIN_PUBLISH.getValue()) {
                shareToPublish(actionId, extra);

            } else {
                throw new IllegalArgumentException("unknown share target " + shareTarget);
            }
            // Success means the request was handed to the open API, not that the user finished
            // sharing.
            mActionListener.onResult(true, 0, null);
        } catch (Exception e) {
            mActionListener.onResult(false, -1, null);
            LLog.e(TAG, "douyin share exception", e);
        }

    }


    /**
     * Only the first path in share_arryimg is shared, and always as an image, whatever actionId
     * says.
     */
    private void shareToFriend(int actionId, Bundle extra) {
        DouYinOpenApi douyinOpenApi = DouYinOpenApiFactory.create(getActivity());
        ShareToContact.Request request = new ShareToContact.Request();
        request.callerLocalEntry = DouYinEntryActivity.class.getCanonicalName();
        ArrayList<String> imagePathList = new ArrayList<>();
        ArrayList<String> sharelist = extra.getStringArrayList("share_arryimg");
        if (sharelist == null) {
            LLog.e(TAG, "shareToFriend list is null");
            return;
        }
        File file = new File(sharelist.get(0));
        // The provider authority is built from the host app's package name, so the content URI
        // differs per app.
        Uri imageUri = LilithShareProvider.getUriForFile(this.getActivity(), this.getActivity().getPackageName() + ".lilith_file_provider", file);
        // Read access is granted to three fixed package names before the request is sent, so the
        // receiving app can open the content URI.
        this.getActivity().grantUriPermission("com.ss.android.ugc.aweme", imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.getActivity().grantUriPermission("com.ss.android.ugc.aweme.lite", imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        this.getActivity().grantUriPermission("com.ss.android.ugc.live", imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        imagePathList.add(imageUri.toString());
        ImageObject imageObject = new ImageObject();
        imageObject.mImagePaths = imagePathList;
        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = imageObject;
        request.mMediaContent = mediaContent;
        // Sharing to contacts needs support in the installed app. Otherwise share() reports -1.
        if (douyinOpenApi.isAppSupportShareToContacts()) {
            // A request is sent only when the installed app reports contact-share support. The
            // exception below reaches share's catch and is reported as -1.
            douyinOpenApi.shareToContacts(request);
        } else {
            throw new UnsupportedOperationException("douyin app does not support share to contacts");
        }
    }


    /**
     * Unlike shareToFriend, every path is converted. A missing key leaves the list empty, though
     * share has already rejected that case.
     */
    private void shareToPublish(int actionId, Bundle extra) {
        Share.Request request = new Share.Request();
        DouYinOpenApi douyinOpenApi = DouYinOpenApiFactory.create(getActivity());
        request.callerLocalEntry = DouYinEntryActivity.class.getCanonicalName();
        ArrayList<String> imagePathList = new ArrayList<>();
        if (extra.containsKey("share_arryimg")) {
            for (String path : extra.getStringArrayList("share_arryimg")) {
                File file = new File(path);
                Uri imageUri = LilithShareProvider.getUriForFile(this.getActivity(), this.getActivity().getPackageName() + ".lilith_file_provider", file);
                this.getActivity().grantUriPermission("com.ss.android.ugc.aweme", imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                this.getActivity().grantUriPermission("com.ss.android.ugc.aweme.lite", imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                this.getActivity().grantUriPermission("com.ss.android.ugc.live", imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                imagePathList.add(imageUri.toString());
            }
        }
        // actionId 10 wraps the URIs as images and 13 as videos. Any other id leaves mMediaContent
        // unset, though doAction only passes 10 or 13.
        if (actionId == 10) {
            ImageObject imageObject = new ImageObject();
            imageObject.mImagePaths = imagePathList;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = imageObject;
            request.mMediaContent = mediaContent;
        } else if (actionId == 13) {
            VideoObject videoObject = new VideoObject();
            videoObject.mVideoPaths = imagePathList;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = videoObject;
            request.mMediaContent = mediaContent;
        }
        // The shareToPublish flag is set only when the installed app supports it, but the request
        // is sent either way.
        if (douyinOpenApi.isAppSupportShareToPublish()) {
            request.shareToPublish = true;
        }
        douyinOpenApi.share(request);

    }
}
