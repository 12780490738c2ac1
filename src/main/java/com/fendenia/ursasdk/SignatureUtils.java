/*
 * Reads the app's own package info with its signatures, hashes the first certificate's encoded
 * bytes with SHA-256 and renders the 32 digest bytes as hex pairs joined by colons.
 */
package com.fendenia.ursasdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

/**
 * Fingerprints of the app's signing certificate.
 */
public class SignatureUtils {
    /**
     * SHA-256 of the first signing certificate as colon-separated upper-case hex
     * ("AB:CD:..."), or "" where the app has no signature.
     */
    public static String getSha256(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            // Only signatures[0] is hashed; any further certificates are ignored.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // %02X pads to two upper-case digits and prints a negative byte unsigned, so -1
                // gives FF; 32 bytes make 95 characters with 31 colons.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as a missing package or digest algorithm, is logged and gives the
            // same empty result as an unsigned app, so callers cannot tell them apart.
            UrsaSDK.LogError(e.toString());
            return "";
        }
    }
}
