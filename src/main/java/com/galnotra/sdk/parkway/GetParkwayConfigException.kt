package com.galnotra.sdk.parkway

/** A parkway config that could not be fetched; code is what initFail reports. */
class GetParkwayConfigException(val code: String, message: String) : Exception(message)
