/*
 * Keeps verification-code sends from repeating for 60 seconds per target, type and scene. Each
 * sendCodeWithCache overload returns an unexpired status from SendCodeCache without calling the
 * service; otherwise it sends, stores the answer with a deadline of elapsedRealtime plus 60 000
 * ms, and returns it. Account-based and appId/appUid-based entries share one in-memory map under
 * different key prefixes.
 */
package com.galnotra.sdk.account.ui

import android.os.SystemClock
import com.galnotra.sdk.account.interfaces.account.ISendCode
import com.galnotra.sdk.account.interfaces.account.SendCodeResult
import com.galnotra.sdk.account.sendCode
import com.galnotra.sdk.account.sendCodeByUid
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType

/**
* 带缓存的发送验证码
* @param account 账号
* @param type 验证码类型
* @param scene 验证码场景
* **/
suspend fun ISendCode.sendCodeWithCache(
    account: String,
    type: SendCodeType,
    scene: SendCodeScene
): SendCodeStatus {
    // 读取缓存
    SendCodeCache.get(account, type = type, scene = scene)?.let {
        // A hit returns the stored result with its original retryEndAt, so a caller can show the
        // remaining wait without sending again.
        return it
    }

    // If sendCode throws, nothing is cached and the next call tries again.
    val result = sendCode(
        account, type, scene
    )
    // elapsedRealtime is unaffected by wall-clock changes; sending at 5 000 ms gives retryEndAt 65
    // 000 ms.
    val retryEndAt = SystemClock.elapsedRealtime() + 60_000
    SendCodeCache.set(
        account, type = type, scene = scene,
        expireTime = retryEndAt,
        result = result
    )

    return SendCodeStatus(retryEndAt, result)
}

/**
 * 带缓存的发送验证码
 * @param appId 应用ID
 * @param appUid 应用用户ID
 * @param type 验证码类型
 * @param scene 验证码场景
 * **/
suspend fun ISendCode.sendCodeWithCache(
    appId: String,
    appUid: String,
    type: SendCodeType,
    scene: SendCodeScene
): SendCodeStatus {
    // 读取缓存
    SendCodeCache.get(appId = appId, appUid = appUid, type = type, scene = scene)?.let {
        return it
    }

    // Same flow as the account overload, keyed by appId and appUid instead.
    val result = sendCodeByUid(
        appId, appUid, type, scene
    )
    val retryEndAt = SystemClock.elapsedRealtime() + 60_000
    SendCodeCache.set(
        appId = appId, appUid = appUid, type = type, scene = scene,
        expireTime = retryEndAt,
        result = result
    )

    return SendCodeStatus(retryEndAt, result)
}

/** A sent code's answer and the elapsedRealtime until which no new code is asked for. */
data class SendCodeStatus(val retryEndAt: Long, val result: SendCodeResult)

/** Answers of sent codes, kept until their expiry, by account or by appId and appUid. */
object SendCodeCache {
    private val entries = HashMap<String, SendCodeStatus>()

    /**
     * Joins owner, type.type and scene.scene with '|'.
     */
    private fun key(owner: String, type: SendCodeType, scene: SendCodeScene) = "$owner|${type.type}|${scene.scene}"

    private fun uidOwner(appId: String, appUid: String) = "uid:$appId:$appUid"

    @Synchronized
    private fun get(key: String): SendCodeStatus? {
        val status = entries[key] ?: return null
        // An entry is live only while retryEndAt is later than now; with retryEndAt 65 000, a read
        // at 65 000 drops it and returns null.
        if (status.retryEndAt > SystemClock.elapsedRealtime()) return status
        entries.remove(key)
        return null
    }

    fun get(account: String, type: SendCodeType, scene: SendCodeScene): SendCodeStatus? =
        get(key("account:$account", type, scene))

    fun get(appId: String, appUid: String, type: SendCodeType, scene: SendCodeScene): SendCodeStatus? =
        get(key(uidOwner(appId, appUid), type, scene))

    @Synchronized
    fun set(account: String, type: SendCodeType, scene: SendCodeScene, expireTime: Long, result: SendCodeResult) {
        entries[key("account:$account", type, scene)] = SendCodeStatus(expireTime, result)
    }

    @Synchronized
    fun set(appId: String, appUid: String, type: SendCodeType, scene: SendCodeScene, expireTime: Long, result: SendCodeResult) {
        entries[key(uidOwner(appId, appUid), type, scene)] = SendCodeStatus(expireTime, result)
    }
}
