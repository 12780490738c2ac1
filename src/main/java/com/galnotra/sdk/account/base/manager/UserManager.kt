/*
 * Holds, for the whole process, the logged-in user and the last reported role. It keeps the log
 * SDK's uid and token in step with the user.
 */
package com.galnotra.sdk.account.base.manager

import android.os.SystemClock
import com.galnotra.sdk.base.model.RoleInfo
import com.galnotra.sdk.base.model.User
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter

/** The logged-in user and the role the game last reported. */
class UserManager private constructor() {
    /** The log SDK tags its logs with the current user's uid and token. */
    @Volatile
    var currentUser: User? = null
        /**
         * Every assignment, null included, restamps tokenTime and pushes the uid and token to the
         * log SDK; null pushes empty strings. The lock is the same one that replaceCurrentUser
         * holds.
         */
        @Synchronized set(value) {
            field = value
            tokenTime = SystemClock.elapsedRealtime()
            AliLogerLocalParmsCenter.getInstance().setAppUid(value?.appUid?.toString() ?: "")
            AliLogerLocalParmsCenter.getInstance().setAppToken(value?.appToken ?: "")
        }

    /** When the current user's app token was got (elapsedRealtime). */
    @Volatile
    var tokenTime = 0L

    @Volatile
    var roleInfo: RoleInfo = RoleInfo()

    /** Takes a newer answer for the current user; a user logged out or switched meanwhile stays so. */
    @Synchronized
    fun replaceCurrentUser(user: User) {
        // The appUid compare and the set happen under one lock. A logout (null) or a switch to
        // another uid made before this answer arrives is therefore not undone.
        if (currentUser?.appUid == user.appUid) currentUser = user
    }

    companion object {
        private val instance = UserManager()

        @JvmStatic
        fun getInstance(): UserManager = instance
    }
}
