/*
 * Read-only for callers; implementers supply the session id.
 */
package com.galnotra.sdk.base.report

/** The SDK's event tracking: the session id that its log SDK's logs carry. */
interface SDKTrackService {
    val aliLogSessionId: String
}
