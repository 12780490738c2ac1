/*
 * Tests sharing through each login strategy's doAction, which takes an action number and a Bundle
 * built by params carrying the target platform and the content. Each platform's SDK class records
 * what was sent, so a test reads the last request and then feeds answers back through wechatSends,
 * appAnswers or the Douyin entry activity. actionListener adds "share <ok> <code>" to results.
 * Local files are sent as content URIs under the app's lilith_file_provider, while web URLs pass
 * through unchanged.
 */
package com.galnotra.sdk.base.strategy.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.bytedance.sdk.open.aweme.base.ImageObject
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.ShareToContact
import com.galnotra.sdk.base.model.WBSuperGroupObject
import com.galnotra.sdk.base.model.WBWebObject
import com.galnotra.sdk.base.strategy.login.douyin.DouYinEntryActivity
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.gamekit.share.ParkSharePlat
import com.galnotra.sdk.idleUntil
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThirdPartyShareTest : ThirdPartyTestBase() {

    /**
     * Puts the platform value under action_target only when a target is given. Each pair is then
     * filed by type: a String as a string, a list as a string list of its items' toString, and
     * anything else as a Parcelable, where a non-Parcelable value throws ClassCastException.
     */
    private fun params(target: ParkSharePlat? = null, vararg pairs: Pair<String, Any>) = Bundle().apply {
        if (target != null) putInt("action_target", target.value)
        for ((key, value) in pairs) when (value) {
            is String -> putString(key, value)
            is ArrayList<*> -> putStringArrayList(key, value.map { it.toString() } as ArrayList<String>)
            else -> putParcelable(key, value as android.os.Parcelable)
        }
    }

    private fun lastWechatShare() = WXAPIFactory.SENT_REQUESTS.last() as SendMessageToWX.Req

    @Test
    fun wechatSharesTextPageVideoAndPhotos() {
        install(WXAPIFactory.WECHAT_PACKAGE)
        val wechat = strategy(LoginType.TYPE_WECHAT_LOGIN)
        wechat.doAction(12, params(null, "share_text" to "hello", "share_title" to "T"), actionListener)
        assertEquals("hello", (lastWechatShare().message.mediaObject as WXTextObject).text)
        // With no target, the WeChat share goes to the chat session, while WECHAT_TIMELINE sends
        // to the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, lastWechatShare().scene)

        wechat.doAction(11, params(ParkSharePlat.WECHAT_TIMELINE, "share_url" to "https://game/page"), actionListener)
        assertEquals("https://game/page", (lastWechatShare().message.mediaObject as WXWebpageObject).webpageUrl)
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastWechatShare().scene)

        val video = imageFile("clip.mp4")
        wechat.doAction(13, params(ParkSharePlat.WECHAT, "share_url" to video.path), actionListener)
        assertEquals("content://${app.packageName}.lilith_file_provider/cache/clip.mp4",
            (lastWechatShare().message.mediaObject as WXVideoObject).videoUrl)
        // A web URL is used as the video URL unchanged.
        wechat.doAction(13, params(ParkSharePlat.WECHAT, "share_url" to "https://cdn.game/clip.mp4"), actionListener)
        assertEquals("https://cdn.game/clip.mp4", (lastWechatShare().message.mediaObject as WXVideoObject).videoUrl)

        // The missing file sends nothing, so the image share is the fifth request (after text,
        // page and two videos). That share finishes asynchronously, hence idleUntil.
        wechat.doAction(10, params(null, "share_file_path" to app.cacheDir.path + "/missing.png"), actionListener)
        wechat.doAction(10, params(null, "share_file_path" to imageFile().path), actionListener)
        idleUntil { WXAPIFactory.SENT_REQUESTS.size == 5 }
        assertTrue(lastWechatShare().message.mediaObject is WXImageObject)

        // With no file path, the strategy opens a gallery pick under request 2001 and shares the
        // picked image once the result arrives, as the sixth request.
        wechat.doAction(10, params(), actionListener)
        val pick = shadowOf(host).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK to 2001, pick.intent.action to pick.requestCode)
        appAnswers(2001, Intent().setData(Uri.fromFile(imageFile())))
        idleUntil { WXAPIFactory.SENT_REQUESTS.size == 6 }
        assertTrue(lastWechatShare().message.mediaObject is WXImageObject)

        // Each share hears one answer, and only the latest strategy's share hears it.
        for (code in listOf(0, -2)) wechatSends(SendMessageToWX.Resp().apply { errCode = code })
        val text = params(null, "share_text" to "again")
        wechat.doAction(12, text, actionListener)
        strategy(LoginType.TYPE_WECHAT_LOGIN).doAction(12, text) { ok, code, _ -> results += "later $ok $code" }
        // This -2 reaches only the later strategy's share, as later false -20, and the earlier
        // wechat share hears nothing. The next share then takes -4 as false -21.
        wechatSends(SendMessageToWX.Resp().apply { errCode = -2 })
        wechat.doAction(12, text, actionListener)
        wechatSends(SendMessageToWX.Resp().apply { errCode = -4 })
        assertEquals(listOf("share false -1", "share true 0", "later false -20", "share false -21"), results)
    }

    @Test
    fun qqSharesToQQAndQzone() {
        val qq = strategy(LoginType.TYPE_QQ_LOGIN)
        // A QQ target sends title, URL and local image through shareToQQ with req_type 1, while a
        // QQ_ZONE target sends the video path through publishToQzone with req_type 4.
        qq.doAction(19, params(ParkSharePlat.QQ, "share_title" to "T", "share_url" to "https://u", "share_file_path" to "/p.png"), actionListener)
        val toQQ = Tencent.REQUESTS.last()
        assertEquals(listOf("shareToQQ", "T", "https://u", "/p.png", 1),
            listOf(toQQ.getString("action"), toQQ.getString("title"), toQQ.getString("targetUrl"), toQQ.getString("imageLocalUrl"), toQQ.getInt("req_type")))
        qq.doAction(13, params(ParkSharePlat.QQ_ZONE, "share_file_path" to "/v.mp4"), actionListener)
        val toQzone = Tencent.REQUESTS.last()
        assertEquals(listOf("publishToQzone", "/v.mp4", 4),
            listOf(toQzone.getString("action"), toQzone.getString("videoPath"), toQzone.getInt("req_type")))

        // A response extra means success, an error code of -5 becomes false -66, and a cancelled
        // result becomes false -20.
        appAnswers(Tencent.REQUEST_QQ_SHARE, Intent().putExtra(Tencent.KEY_RESPONSE, "{}"))
        appAnswers(Tencent.REQUEST_QZONE_SHARE, Intent().putExtra(Tencent.KEY_ERROR_CODE, -5))
        appAnswers(Tencent.REQUEST_QQ_SHARE, null, android.app.Activity.RESULT_CANCELED)
        assertEquals(listOf("share true 0", "share false -66", "share false -20"), results)
    }

    @Test
    fun weiboSharesEveryPartInOneMessage() {
        install(WBAPIFactory.WEIBO_PACKAGE)
        val weibo = strategy(LoginType.TYPE_WEIBO_LOGIN)
        val image = imageFile().path
        // Every part goes into one WeiboMultiMessage: text, a web object with a thumbnail from the
        // image, image data, the video as a provider URI, the multi-image list and the super
        // group.
        weibo.doAction(9, params(null, "share_text" to "hi",
            "share_web_object" to WBWebObject("title", "desc", image, "https://act", "text"),
            "share_file_path" to image, "share_video_url" to imageFile("clip.mp4").path,
            "share_multi_image_path" to arrayListOf(image, "/missing.png"),
            "share_super_group" to WBSuperGroupObject("group", "section", "ext")), actionListener)
        val message = WBAPIFactory.SENT.last() as WeiboMultiMessage
        assertEquals("hi", message.textObject.text)
        assertEquals("https://act", message.mediaObject.actionUrl)
        assertNotNull(message.mediaObject.thumbData)
        assertNotNull(message.imageObject.imageData)
        assertEquals("content://${app.packageName}.lilith_file_provider/cache/clip.mp4", message.videoSourceObject.videoPath.toString())
        // Both multi-image paths are kept, /missing.png included, so the list has 2 entries.
        assertEquals(2, message.multiImageObject.imageList.size)
        assertEquals("group", message.superGroupObject.sgName)

        // OK, cancel and fail answers arrive as true 0, false -20 and false -1. The share that
        // follows with empty params fails with -1.
        for (answer in listOf(WBAPIFactory.SHARE_OK, WBAPIFactory.SHARE_CANCEL, WBAPIFactory.SHARE_FAIL)) {
            appAnswers(WBAPIFactory.REQUEST_SHARE, Intent().putExtra(WBAPIFactory.KEY_SHARE_RESULT, answer))
        }
        weibo.doAction(9, params(), actionListener)
        assertEquals(listOf("share true 0", "share false -20", "share false -1", "share false -1"), results)
    }

    @Test
    fun douyinSharesToAFriendAndToPublish() {
        install(DouYinOpenApiFactory.DOUYIN_PACKAGE)
        val douyin = strategy(LoginType.TYPE_DOUYIN_LOGIN)
        // A DOUYIN target sends ShareToContact with DouYinEntryActivity as the caller's entry and
        // the image as a provider URI.
        douyin.doAction(10, params(ParkSharePlat.DOUYIN, "share_arryimg" to arrayListOf(imageFile().path)), actionListener)
        val toFriend = DouYinOpenApiFactory.SENT.last() as ShareToContact.Request
        assertEquals(DouYinEntryActivity::class.java.name, toFriend.callerLocalEntry)
        assertEquals(listOf("content://${app.packageName}.lilith_file_provider/cache/pic.png"),
            (toFriend.mMediaContent.mMediaObject as ImageObject).mImagePaths)

        // A DOUYIN_PUBLISH target sends a Share.Request with shareToPublish set and the one video
        // path.
        douyin.doAction(13, params(ParkSharePlat.DOUYIN_PUBLISH, "share_arryimg" to arrayListOf(imageFile("clip.mp4").path)), actionListener)
        val toPublish = DouYinOpenApiFactory.SENT.last() as Share.Request
        assertTrue(toPublish.shareToPublish)
        assertEquals(1, (toPublish.mMediaContent.mMediaObject as VideoObject).mVideoPaths.size)
        // With no share_arryimg, the share fails with -1.
        douyin.doAction(10, params(ParkSharePlat.DOUYIN), actionListener)
        assertEquals(listOf("share true 0", "share true 0", "share false -1"), results)

        // A Share.Response delivered to DouYinEntryActivity finishes the activity as soon as it is
        // created.
        val extras = Bundle().also { Share.Response().apply { errorCode = 0 }.toBundle(it) }
        val entry = Robolectric.buildActivity(DouYinEntryActivity::class.java, Intent().putExtras(extras)).create().get()
        assertTrue(entry.isFinishing)

        // An app that cannot share to a friend fails the share once; a caller without a listener gets no crash.
        shadowOf(app.packageManager).removePackage(DouYinOpenApiFactory.DOUYIN_PACKAGE)
        results.clear()
        val toAFriend = params(ParkSharePlat.DOUYIN, "share_arryimg" to arrayListOf(imageFile().path))
        // With Douyin removed, the friend share fails once with -1, and the same share with a null
        // listener adds nothing and does not throw.
        douyin.doAction(10, toAFriend, actionListener)
        douyin.doAction(10, toAFriend, null)
        assertEquals(listOf("share false -1"), results)
    }
}
