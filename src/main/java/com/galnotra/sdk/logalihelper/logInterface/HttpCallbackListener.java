/*
 * Reports one of two outcomes: initFail without detail, or initSuccess with the parsed JSON.
 */
package com.galnotra.sdk.logalihelper.logInterface;

import org.json.JSONObject;

/** The answer to the SLS token request. */
public interface HttpCallbackListener {
    void initFail();

    void initSuccess(JSONObject response);
}
