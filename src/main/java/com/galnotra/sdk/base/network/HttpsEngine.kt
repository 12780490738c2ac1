/*
 * Sends blocking form-encoded requests to the SDK host and turns each answer into a JSONObject.
 * post and get build the URL from the host and the path, and both end in request. request sets
 * 10-second connect and read timeouts and reads the body. It throws IOException for a status of
 * 400 or above or for a body that is not a JSON object, so callers catch only one exception type.
 */
package com.galnotra.sdk.base.network

import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The SDK's requests to its server. The host comes from the system property HOST_PROPERTY where
 * it is set (a test or the launcher points it at a local server), else the SDK's default host.
 * Calls block: run them off the main thread.
 */
object HttpsEngine {
    const val HOST_PROPERTY = "lilith.sdk.host"
    private const val DEFAULT_HOST = "https://sdk.galnotra.com"
    private const val TIMEOUT_MS = 10_000

    @JvmStatic
    fun getFinalHostUrl(): String = System.getProperty(HOST_PROPERTY) ?: DEFAULT_HOST

    /** Posts params as a form to path on the SDK host and returns the JSON answer. */
    @JvmStatic
    @Throws(IOException::class)
    fun post(path: String, params: Map<String, String?>): JSONObject =
        request(URL(getFinalHostUrl() + path), "POST", encode(params).toByteArray())

    /** Gets path on the SDK host with params as the query and returns the JSON answer. */
    @JvmStatic
    @Throws(IOException::class)
    fun get(path: String, params: Map<String, String?>): JSONObject {
        val query = encode(params)
        // An empty query adds no "?": get("/p", emptyMap()) requests host + "/p".
        return request(URL(getFinalHostUrl() + path + if (query.isEmpty()) "" else "?$query"), "GET", null)
    }

    private fun request(url: URL, method: String, body: ByteArray?): JSONObject {
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                connection.outputStream.use { it.write(body) }
            }
            // Reading the status sends the request. Below 400 the body comes from the input
            // stream, else from the error stream, which may be null and then reads as empty.
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
            if (code >= 400) throw IOException("HTTP $code from $url: $text")
            return try {
                JSONObject(text)
            } catch (e: org.json.JSONException) {
                throw IOException("not JSON from $url: $text", e)
            }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Joins pairs with "&" in the map's iteration order. A null value becomes empty, and
     * URLEncoder turns spaces into "+": {"a" to "1 2", "b" to null} gives "a=1+2&b=".
     */
    private fun encode(params: Map<String, String?>): String =
        params.entries.joinToString("&") { (k, v) ->
            URLEncoder.encode(k, "UTF-8") + "=" + URLEncoder.encode(v ?: "", "UTF-8")
        }
}
