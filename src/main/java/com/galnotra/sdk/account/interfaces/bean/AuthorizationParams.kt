package com.galnotra.sdk.account.interfaces.bean

/**
 * What a third party's authorization gave: player_id and pass (its token), and any other fields
 * its strategy reported, all passed on to the account server.
 */
class AuthorizationParams(val info: Map<String, String>)
