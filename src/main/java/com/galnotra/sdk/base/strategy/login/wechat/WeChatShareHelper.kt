/*
 * Builds WeChat share requests from a Bundle and sends them through an IWXAPI. share copies the
 * common fields (target, title, description, thumbnail path) into instance fields and then
 * dispatches on cmd: 10 image, 11 webpage, 12 text and 13 video, while any other command fails at
 * once. Each path wraps a WXMediaMessage in a SendMessageToWX.Req and lets wrapReq pick the scene
 * from mActionTarget. The listener is only called with failures. Because the builders and
 * shareBitmapToWechat read the shared fields, share must set them first.
 */
package com.galnotra.sdk.base.strategy.login.wechat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import androidx.core.content.FileProvider
import androidx.core.util.Supplier
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy.ActionListener
import com.galnotra.sdk.common.util.BitmapUtils
import com.galnotra.sdk.common.util.LLog
import com.galnotra.sdk.context.SDKContext
import com.galnotra.sdk.gamekit.share.ParkSharePlat
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class WeChatShareHelper(private val mSDKContext: SDKContext,
                        internal val mApi: IWXAPI,
                        private val mActivitySupplier: Supplier<Activity>) {

    private var mTitle: String? = null
    private var mDesc: String? = null
    /**
     * Holds a ParkSharePlat value; only WECHAT and WECHAT_TIMELINE change the scene in wrapReq.
     */
    internal var mActionTarget: Int = 0
    private var mBitmapFilePath: String? = null

    companion object {
        /**
         * Request code handed to the image picker so its activity result can be matched.
         */
        const val REQUEST_WECHAT_SHARE_PHOTO: Int = 2001
        /**
         * Used as both the width and the height bound when scaling a local image file.
         */
        const val MAX_SIZE: Int = 800
        /**
         * Thumbnail quality for image shares; icon thumbnails in the other paths use QUALITY_MAX.
         */
        const val QUALITY: Int = 60
        const val QUALITY_MAX: Int = 100
    }

    fun share(cmd: Int, params: Bundle, listener: ActionListener?) {
        // Every call overwrites all four fields, and a missing key leaves title, description or
        // path null.
        mActionTarget = params.getInt("action_target", ParkSharePlat.WECHAT.value)
        mTitle = params.getString("share_title")
        mDesc = params.getString("share_desc")
        mBitmapFilePath = params.getString("share_image_icon_path")

        when (cmd) {
            10 -> wechatSharePhoto(cmd, params, listener)
            11, 12 -> wechatShare(cmd, params, listener)
            13 -> wechatShareVideo(params, listener)
            else -> listener?.onResult(false, -1, null)
        }
    }


    /**
     * Command 12 needs "share_text" and 11 needs "share_url"; a missing key leaves mediaObject
     * null, which ends in the failure callback.
     */
    private fun wechatShare(cmd: Int, params: Bundle, listener: ActionListener? = null) {
        try {
            var mediaObject: WXMediaMessage.IMediaObject? = null
            when (cmd) {
                12 -> {

                    if (params.containsKey("share_text")) {
                        mediaObject = WXTextObject(params.getString("share_text"))
                    }
                }
                11 -> {
                    if (params.containsKey("share_url")) {
                        mediaObject = WXWebpageObject(params.getString("share_url"))
                    }
                }
            }

            if (mediaObject != null) {
                val msg = WXMediaMessage(mediaObject)
                if (!TextUtils.isEmpty(mTitle)) {
                    msg.title = mTitle
                }
                if (!TextUtils.isEmpty(mDesc)) {
                    msg.description = mDesc
                }

                // A thumbnail that fails to decode is only logged, and the share goes on without
                // one.
                if (!TextUtils.isEmpty(mBitmapFilePath)) {
                    val bitmap = BitmapFactory.decodeFile(mBitmapFilePath)
                    if (bitmap != null) {
                        LLog.d("WeChatLoginStrategy", "bitmap size = " + bitmap.byteCount)
                        msg.thumbData = BitmapUtils.bmpToByteArray(bitmap, QUALITY_MAX, true)
                    } else {
                        LLog.w("WeChatLoginStrategy", "bitmap size is null")
                    }
                }
                val req = SendMessageToWX.Req()
                req.message = msg
                wrapReq(req, mActionTarget)

                if (req.checkArgs()) {
                    // After sending, the method returns without calling the listener, and the
                    // result of sendReq is not checked here.
                    mApi.sendReq(req)
                    return
                }
            }
            listener?.onResult(false, -1, null)
        }
        catch (throwable: Throwable) {
            LLog.e("WeChatLoginStrategy", "wechat share error", throwable)
            // Catches any Throwable, so errors from decoding or the SDK are reported as failure
            // instead of being thrown to the caller.
            listener?.onResult(false, -1, null)
        }
    }

    private fun wechatShareVideo(params: Bundle, listener: ActionListener? = null) {
        try {
            val activity = mActivitySupplier.get()
            if (activity == null) {
                listener?.onResult(false, -1, null)
                return
            }

            val wxMedia = WXVideoObject()
            // If "share_url" is missing, !! throws, and the catch below turns that into a failure
            // callback.
            val url = params.getString("share_url")!!
            // A share_url starting with "http" is sent as is. A local path is sent as a content
            // URI, built below.
            if (url.startsWith("http")) {
                wxMedia.videoUrl = params.getString("share_url")
            } else {
                val uri = FileProvider.getUriForFile(
                    activity,
                    activity.packageName + ".lilith_file_provider",
                    File(url)
                )
                LLog.d("WeChatLoginStrategy", "wx share video uri = $uri")
                if (uri == null) {
                    LLog.e("WeChatLoginStrategy", "wechat share video uri is null")
                    listener?.onResult(false, -1, null)
                    return
                }
                // 授权
                activity.grantUriPermission(
                    "com.tencent.mm",
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
                wxMedia.videoUrl = uri.toString()
            }
            val msg = WXMediaMessage(wxMedia)
            // Unlike wechatShare, title and description are assigned even when null or empty.
            msg.title = mTitle
            msg.description = mDesc
            if (!TextUtils.isEmpty(mBitmapFilePath)) {
                // A thumbnail that fails to decode is skipped silently here.
                val bitmap = BitmapFactory.decodeFile(mBitmapFilePath)
                if (bitmap != null) {
                    msg.thumbData = BitmapUtils.bmpToByteArray(bitmap, QUALITY_MAX, true)
                }
            }
            val req = SendMessageToWX.Req()
            req.message = msg
            wrapReq(req, mActionTarget)

            if (req.checkArgs()) {
                mApi.sendReq(req)
            } else {
                LLog.e("WeChatLoginStrategy", "wechat share video args invalid")
                listener?.onResult(false, -1, null)
            }
        }
        catch (e: Exception) {
            LLog.e("WeChatLoginStrategy", "wechat share video error", e)
            listener?.onResult(false, -1, null)
        }

    }

    /**
     * 微信分享图片，浏览原图需要手机内存卡上面有图片文件
     * 未指定文件时先调用安卓图片选择器，让用户选择一张图片。然后再调用分享。
     * @param cmd       操作
     * @param params    参数
     * @param listener  回调
     */
    private fun wechatSharePhoto(cmd: Int, params: Bundle, listener: ActionListener? = null) {
        if (cmd == 10) {
            val filePath = params.getString("share_file_path")
            // With no file path, the image picker is opened and the method returns without calling
            // the listener.
            if (TextUtils.isEmpty(filePath)) {
                // 默认情况下先调用安卓图片选择器，让用户选择一张图片,然后再通过API同步到微信
                BitmapUtils.startImagePicker(mActivitySupplier.get(), REQUEST_WECHAT_SHARE_PHOTO)
                return
            }
            val file = File(filePath)
            // A path that does not exist, or that is a directory, reports failure.
            if (file.exists() && !file.isDirectory) {
                val bitmap = BitmapUtils.getScaledBitmapSafely(filePath, MAX_SIZE, MAX_SIZE)
                shareBitmapToWechat(bitmap, listener)
                return
            }

            listener?.onResult(false, -1, null)
            return
        }

        listener?.onResult(false, -1, null)
    }

    /**
     * Runs on Dispatchers.Default inside the SDK lifecycle scope and returns the Job. A null
     * bitmap reports failure. Otherwise the full image is sent with a QUALITY thumbnail, and
     * failure is reported only when checkArgs fails or sendReq returns false.
     */
    fun shareBitmapToWechat(bitmap: Bitmap?, listener: ActionListener? = null): Job {
        return mSDKContext.lifecycle.lifecycleScope.launch(context = Dispatchers.Default) {
            if (bitmap == null) {
                listener?.onResult(false, -1, null)
                return@launch
            }
            val msg = WXMediaMessage(WXImageObject(bitmap))
            msg.thumbData = BitmapUtils.bmpToByteArray(bitmap, QUALITY, false)
            val req = SendMessageToWX.Req()
            req.message = msg
            wrapReq(req, mActionTarget)
            if (!req.checkArgs() || !mApi.sendReq(req)) {
                listener?.onResult(false, -1, null)
            }
        }
    }

    /**
     * WECHAT selects the chat session scene and WECHAT_TIMELINE the timeline scene. Any other
     * value leaves the scene at the Req default.
     */
    internal fun wrapReq(req: SendMessageToWX.Req, actionTarget: Int) {
        when (actionTarget) {
            ParkSharePlat.WECHAT.value -> {
                req.scene = SendMessageToWX.Req.WXSceneSession
            }
            ParkSharePlat.WECHAT_TIMELINE.value -> {
                req.scene = SendMessageToWX.Req.WXSceneTimeline
            }
        }
    }
}
