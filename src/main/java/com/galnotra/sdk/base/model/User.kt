/*
 * Immutable, serializable account answer whose values are public Java fields. Kotlin callers may
 * leave out thirdToken to get an empty string.
 */
package com.galnotra.sdk.base.model

import com.galnotra.sdk.common.constant.LoginType
import java.io.Serializable

/** An SDK user as the account server answers it: uid, app token and the identities bound to it. */
class User(
    @JvmField val appUid: Long,
    @JvmField val appToken: String,
    /** The login type the user logged in with. */
    @JvmField val loginType: LoginType,
    @JvmField val userInfo: UserInfo,
    /** The third party's token that the user logged in with; empty for a user not logged in so. */
    @JvmField val thirdToken: String = ""
) : Serializable {

    /** The login types bound to the user, as the server's type numbers. */
    class UserInfo(val binds: List<String>) : Serializable {
        /**
         * True once the server lists any bound identity; an empty binds list gives false.
         */
        fun domesticHasBindAnyOne(): Boolean = binds.isNotEmpty()

        /** This domestic SDK binds no abroad identities. */
        fun aboradHasBindAnyOne(): Boolean = false
    }
}
