/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid), not the vendor's code.
 * InitCert checks the certificate in native code (stubs/com/bun/miitmdid/msaoaidsec.c, built by the
 * Maven build into libmsaoaidsec), so it works only once the caller has loaded that library, as
 * with the real SDK. The device's identifier service is played by Device: the start leaves it as a
 * device whose maker has no such service; a test sets what it answers.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {

    public static boolean InitCert(Context context, String cert) {
        return checkCert(cert) && !Device.certificateRefused;
    }

    /** Returns the device's init code; with 1008610 and an OAID the listener is answered at once. */
    public static int InitSdk(Context context, boolean isLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        Device.listener = listener;
        if (Device.initCode == 1008610 && Device.oaid != null) {
            Device.answer(Device.oaid);
        }
        return Device.initCode;
    }

    private static native boolean checkCert(String cert);

    /** The device's identifier service. */
    public static final class Device {
        public static boolean certificateRefused;
        /** 1008610 ok, 1008611 maker not supported, 1008612 device not supported, 1008614 answer later. */
        public static int initCode = 1008611;
        public static String oaid;
        private static IIdentifierListener listener;

        /** The service answers the last InitSdk's listener with this OAID. */
        public static void answer(String oaid) {
            listener.onSupport(new IdSupplier() {
                @Override
                public String getOAID() {
                    return oaid;
                }

                @Override
                public String getProvider() {
                    return Build.MANUFACTURER;
                }
            });
        }
    }
}
