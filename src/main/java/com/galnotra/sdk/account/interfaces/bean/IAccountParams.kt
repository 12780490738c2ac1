/*
 * Implemented by DomesticThirdPartyParams, whose toParams adds a type entry taken from loginType.
 */
package com.galnotra.sdk.account.interfaces.bean

import com.galnotra.sdk.common.constant.LoginType

/** An identity to log in or bind with, as the account server's parameters. */
interface IAccountParams {
    val loginType: LoginType

    fun toParams(): Map<String, String>
}
