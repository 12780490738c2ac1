/*
 * Immutable record of one payment's outcome: success, item, price and pay type.
 */
package com.galnotra.sdk.domestic.activity

import com.galnotra.sdk.common.constant.PayType

class PayResult(
        val success: Boolean,
        val itemId: String,
        val price: Int,
        val payType: PayType
)
