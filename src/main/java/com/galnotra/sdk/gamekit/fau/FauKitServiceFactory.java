/*
 * Uploads a local file to the SDK server on a new thread for each call. It posts the raw bytes
 * with the file's name and type in the query, reports progress as bytes go out, reads the JSON
 * answer for its code and object URL, and posts the result to the main thread. Every failure is
 * logged and ends with ERR_UPLOAD and a null URL, so the callback gets exactly one result.
 */
package com.galnotra.sdk.gamekit.fau;

import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.base.network.HttpsEngine;
import com.galnotra.sdk.common.util.LLog;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * File upload (FAU): sends a file to the SDK's upload server, which stores it and answers its
 * object URL.
 */
public class FauKitServiceFactory {
    private static final String TAG = "FauKit";
    /** The code of an upload that failed here (file unreadable, server unreachable). */
    public static final int ERR_UPLOAD = -1;
    private static final FauKitServiceFactory INSTANCE = new FauKitServiceFactory();

    public static FauKitServiceFactory getInstance() {
        return INSTANCE;
    }

    /** Uploads the file as the given type of file; the result comes on the main thread. */
    public void uploadFile(String filePath, long type, FauResultCallback callback) {
        new Thread(() -> {
            // These keep their failure values unless the answer is read, so an exception anywhere
            // before that leaves ERR_UPLOAD and null.
            int code = ERR_UPLOAD;
            String objectUrl = null;
            File file = new File(filePath);
            try {
                URL url = new URL(HttpsEngine.getFinalHostUrl() + "/fau/upload?type=" + type
                        + "&name=" + URLEncoder.encode(file.getName(), "UTF-8"));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    // Fixed-length mode streams the body without buffering it in memory, so
                    // exactly file.length() bytes must be written.
                    connection.setFixedLengthStreamingMode(file.length());
                    try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                        byte[] buffer = new byte[8192];
                        long sent = 0;
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            sent += n;
                            // Progress is the share of bytes sent; for example, 8192 of 16384
                            // gives 0.5. It runs on the upload thread, not the main thread.
                            callback.onProgress((float) sent / file.length());
                        }
                    }
                    try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
                        // The \A delimiter matches only the start of input, so next() returns the
                        // whole body as one token.
                        JSONObject answer = new JSONObject(in.useDelimiter("\\A").next());
                        // A missing code counts as a failure, and only 0 counts as success.
                        code = answer.optInt("code", ERR_UPLOAD);
                        JSONObject data = answer.optJSONObject("data");
                        objectUrl = data == null ? null : data.optString("object_url", null);
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                LLog.w(TAG, "upload of " + filePath + " failed", e);
            }
            // The posted lambda needs effectively final values, hence the copies.
            int resultCode = code;
            String resultUrl = objectUrl;
            new Handler(Looper.getMainLooper()).post(() -> callback.onResult(resultCode == 0, resultCode, resultUrl));
        }).start();
    }
}
