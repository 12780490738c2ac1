/*
 * Sends a one-off install event through the log center's interior channel, gated by a saved
 * install state. checkInstallState decides whether to send, and saveInstallInfo runs only after
 * the client takes the log, so a log that is not taken is sent again on a later call.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;

import com.aliyun.sls.android.producer.Log;
import com.galnotra.sdk.logalihelper.base.AliLogerInteriorCallBack;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

/** The log SDK's own events. */
public class AliLogTrackInteriorManager {
    private static final AliLogTrackInteriorManager INSTANCE = new AliLogTrackInteriorManager();

    public static AliLogTrackInteriorManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reports "lilith_install" when this install (version or channel) has not been reported yet;
     * the install is saved as reported once the SDK client takes the log.
     */
    public void reportInstall(final Context context) {
        if (!SdkUtils.checkInstallState(context)) {
            return;
        }
        Log log = new Log();
        log.putContent("event_name", "lilith_install");
        log.putContent("package_name", context.getPackageName());
        // The version code is 0 when the package cannot be read.
        log.putContent("version_code", String.valueOf(AppInfoUtils.getVersionCode(context)));
        // String.valueOf turns a null channel name into the text "null" instead of failing.
        log.putContent("channel_name", String.valueOf(ParametersHelper.getInstance().getChannelName()));
        log.putContent("time", SdkUtils.getCurrentTimeString());
        AliLogerLocalParmsCenter.getInstance().upLoadSDKInteriorLogInfo(log, new AliLogerInteriorCallBack() {
            @Override
            public void onSuccess() {
                // Saving only here means an install is never marked reported unless its log was
                // taken.
                SdkUtils.saveInstallInfo(context);
            }

            @Override
            public void onFailure() {
                System.out.println("lilith_install not taken, reported again at the next init");
            }
        });
    }
}
