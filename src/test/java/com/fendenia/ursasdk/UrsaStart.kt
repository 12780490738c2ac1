/*
 * Runs the game's launcher activity end to end from a plain main method and prints the SDK's init
 * outcome and every message sent toward Unity. main hands UrsaStartRun to JUnitCore. The test
 * starts the SDK server and drives the activity through create, start and resume. It then pumps
 * the main looper until init reaches initOK or 15 s pass, prints the state, fail code and
 * messages, and tears the activity down.
 */
package com.fendenia.ursasdk

import android.os.Looper
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdkserver.SdkServer
import kotlin.system.exitProcess

/**
 * The start (README): runs the app under Robolectric as Android would and prints what reaches
 * Unity. Robolectric leaves a non-daemon thread, hence the exit.
 */
object UrsaStart {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore.runClasses(UrsaStartRun::class.java)
        result.failures.forEach { println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/** The host's part: Robolectric has run UrsaApplication.onCreate; this drives the launcher. */
@RunWith(RobolectricTestRunner::class)
class UrsaStartRun {
    @Test
    fun start() {
        println("SDK server: " + SdkServer.start().url())
        val controller = Robolectric.buildActivity(UrsaUnityPlayerActivity::class.java).create().start().resume()
        val activity = controller.get()
        val end = System.currentTimeMillis() + 15_000
        // The comparison uses value(), so any state at or past initOK ends the wait. The sleep
        // gives work on other threads time to post back before idle runs what they posted.
        while (activity.sdkInitState.value() < SDKHelper.SDKInitState.initOK.value() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        shadowOf(Looper.getMainLooper()).idle()
        println("getSdkInitState: " + activity.sdkInitState)
        println("getSdkInitFailCode: " + activity.sdkInitFailCode)
        UnityPlayer.MESSAGES.forEach { println("to Unity: ${it[0]}.${it[1]}(\"${it[2]}\")") }
        controller.pause().stop().destroy()
    }
}
