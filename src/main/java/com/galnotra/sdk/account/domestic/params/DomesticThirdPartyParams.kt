/*
 * Pairs a third party's authorization map with a login type, for login and for bind.
 */
package com.galnotra.sdk.account.domestic.params

import com.galnotra.sdk.account.interfaces.bean.AuthorizationParams
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.common.constant.LoginType

/** A third party's authorization for a login type, as account server parameters. */
class DomesticThirdPartyParams(
    override val loginType: LoginType,
    val authParams: AuthorizationParams
) : IAccountParams {
    /**
     * The pair on the right of + wins, so any "type" entry already in info is replaced by the
     * login type's own value.
     */
    override fun toParams(): Map<String, String> =
        authParams.info + ("type" to loginType.loginType.toString())
}
