/*
 * Static helpers for a logging SDK. They read typed Android resources by name, clean and convert
 * strings (hex, JSON, control characters), build random identifiers, query device data such as
 * total memory, system properties and the OS brand, and convert times to minutes-until or UTC
 * strings. checkInstallState and saveInstallInfo share a per-package SharedPreferences file: the
 * check compares the current channel with what the save last stored, and the check's outcome is
 * also kept in the static installChanged flag.
 */
package com.galnotra.sdk.logalihelper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SdkUtils {
    /**
     * Lookup table for the private bytesToHex: index 0 to 15 gives the uppercase hex digit.
     */
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    /**
     * Records the outcome of the latest checkInstallState call; it is left untouched when that
     * call hits an exception.
     */
    private static boolean installChanged = false;
    /**
     * Executable started directly by runCommandFirstLine; getSystemProperty instead runs getprop
     * through a shell.
     */
    private static String GETPROP_PATH = "/system/bin/getprop";
    /**
     * Matches actual tab, carriage-return and newline characters, not their backslash escapes.
     */
    private static Pattern CONTROL_CHAR_PATTERN = Pattern.compile("\\t|\\r|\\n");

    /**
     * A null context returns defaultVal, but any failure during lookup returns false rather than
     * defaultVal.
     */
    public static final boolean getBooleanResource(Context context, String name, Boolean defaultVal) {
        if (context == null) {
            return defaultVal.booleanValue();
        }
        try {
            return getResourceValue(context, name, Boolean.class, defaultVal).booleanValue();
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * There is no catch here, so a missing resource falls back to defaultVal while exceptions from
     * the lookup propagate to the caller.
     */
    public static final int getIntegerResource(Context context, String name, Integer defaultVal) {
        return getResourceValue(context, name, Integer.class, defaultVal).intValue();
    }

    /**
     * Strips 'T' and 'Z', parses the rest as UTC "yyyy-MM-dd HH:mm:ss", and returns whole minutes
     * from now until then minus one. It returns 50 when the input has neither 'T' nor 'Z' or
     * cannot be parsed.
     */
    public static long getMinutesUntil(String date) {
        long interval;
        if (date.contains("T") || date.contains("Z")) {
            try {
                String time = date.replace("T", " ").replace("Z", "");
                SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                dates.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date inCurTime = dates.parse(time);
                SimpleDateFormat sdfLocalTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdfLocalTime.setTimeZone(TimeZone.getDefault());
                Date revertDate = sdfLocalTime.parse(sdfLocalTime.format(Long.valueOf(inCurTime.getTime())));
                // Integer division truncates: a target 150000 ms ahead gives 150 s, then 2
                // minutes, and the caller receives 1. Past times give negative results.
                interval = ((revertDate.getTime() - System.currentTimeMillis()) / 1000) / 60;
            } catch (Exception exception) {
                exception.printStackTrace();
                return 50L;
            }
        } else {
            return 50L;
        }
        return interval - 1;
    }

    public static String getGetpropPath() {
        return GETPROP_PATH;
    }

    /**
     * Chooses the resource type from requiredClass: String gives "string", Integer or Long gives
     * "integer", and Boolean gives "bool". Any other class or null throws
     * IllegalArgumentException. The name is looked up in the app's own package, and defaultVal is
     * returned when the context is null, the name is empty, or the resource is missing.
     */
    private static final <T> T getResourceValue(Context context, String name, Class<T> requiredClass, T defaultVal) {
        String resourceType = null;
        if (requiredClass != null) {
            if (String.class.isAssignableFrom(requiredClass)) {
                resourceType = "string";
            } else if (Integer.class.isAssignableFrom(requiredClass) || Long.class.isAssignableFrom(requiredClass)) {
                resourceType = "integer";
            } else if (Boolean.class.isAssignableFrom(requiredClass)) {
                resourceType = "bool";
            }
        }
        if (TextUtils.isEmpty(resourceType)) {
            throw new IllegalArgumentException("return type not valid...");
        }
        if (context != null && !TextUtils.isEmpty(name)) {
            Resources resources = context.getResources();
            // getIdentifier returns 0 when no resource of that name and type exists, which the id
            // > 0 check treats as missing.
            int id = resources.getIdentifier(name, resourceType, context.getPackageName());
            if (id > 0) {
                try {
                    if ("string".equals(resourceType)) {
                        return (T) resources.getString(id);
                    }
                    if ("integer".equals(resourceType)) {
                        return (T) Integer.valueOf(resources.getInteger(id));
                    }
                    if ("bool".equals(resourceType)) {
                        return (T) Boolean.valueOf(resources.getBoolean(id));
                    }
                } catch (Resources.NotFoundException exception) {
                    exception.printStackTrace();
                }
            }
        }
        return defaultVal;
    }

    public static final String getVersionName(Context context) {
        // Returns "" when the app defines no such string resource.
        return getResourceValue(context, "lilith_sdk_version_name", String.class, "");
    }

    /**
     * Any exception gives "", not defaultVal; a merely missing resource still gives defaultVal.
     */
    public static final String getStringResource(Context context, String name, String defaultVal) {
        try {
            return getResourceValue(context, name, String.class, defaultVal);
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Copies the map and replaces every "event_value" inside a key with "info", so "event_value_1"
     * becomes "info_1". If two keys rename to the same key, the one iterated later wins. A null
     * map or null key throws inside the try, and the method returns "".
     */
    public static String mapToJson(HashMap<String, String> map) {
        String key;
        HashMap<String, String> renamedMap = new HashMap<>();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                key = entry.getKey().toString();
                if (key.contains("event_value")) {
                    key = key.replace("event_value", "info");
                }
                renamedMap.put(key, entry.getValue());
            }
            JSONObject object = new JSONObject(renamedMap);
            return object.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    private static String bytesToHex(byte[] bytes) {
        // Each byte becomes two characters: for 0xAB the high nibble 10 gives 'A' and the low
        // nibble 11 gives 'B'.
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 255;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[(j * 2) + 1] = HEX_DIGITS[v & 15];
        }
        return new String(hexChars);
    }

    /**
     * Adds the entry only when the map is non-null and both key and value are non-empty.
     */
    private void putIfNotEmpty(Map<String, String> map, String key, String value) {
        if (!(map == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(value))) {
            map.put(key, value);
        }
    }

    public static String generateUuid() {
        String uuid = "";
        try {
            uuid = UUID.randomUUID().toString();
            // A random UUID string has 32 hex digits once its four hyphens are removed, so the
            // substring keeps them all.
            return uuid.replaceAll("-", "").substring(0, 32);
        } catch (Exception e) {
            e.printStackTrace();
            return uuid;
        }
    }

    public static String getTotalMemory(Context ctx) {
        String memory = "";
        try {
            ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // totalMem is in bytes, so 4294967296 becomes "4194304kb". On failure the empty string
            // passes through unchanged.
            long totalKb = mi.totalMem / 1024;
            memory = totalKb + "kb";
        } catch (Exception e) {
        }
        return trimAndStripControlChars(memory);
    }

    public static final String getStringResourceOrDefault(Context context, String name, String defaultValue) {
        // A null context returns "", not defaultValue. Resources come from the application
        // context.
        if (context == null) {
            return "";
        }
        Resources resources = context.getApplicationContext().getResources();
        int id = resources.getIdentifier(name, "string", context.getPackageName());
        if (id > 0) {
            try {
                return resources.getString(id);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * Trims, replaces each tab, CR or LF with a space, then replaces the two-character sequences
     * backslash-n, backslash-r and backslash-t, trimming again after each pass. For example, "a\tb
     * " becomes "a b". Empty or null input is returned as given.
     */
    public static String trimAndStripControlChars(String original) {
        try {
            if (TextUtils.isEmpty(original)) {
                return original;
            }
            String replacedStr = original.trim();
            Matcher m = CONTROL_CHAR_PATTERN.matcher(replacedStr);
            if (m.find()) {
                // Prints a marker to standard output each time a control character is found.
                System.out.println("=== replaceChar ===");
                replacedStr = m.replaceAll(" ").trim();
            }
            return replacedStr.replace("\\n", " ").replace("\\r", " ").replace("\\t", " ").trim();
        } catch (Exception e) {
            return original;
        }
    }

    /**
     * With a context held by SdkContextHolder, the result is
     * "<external>/Android/data/<package>/lilith_sdk/"; without one it is the external storage root
     * plus a separator. Both forms end in a separator.
     */
    public static String getLogDirectory() {
        StringBuilder builder = new StringBuilder();
        if (SdkContextHolder.getInstance().getContext() != null) {
            Context context = SdkContextHolder.getInstance().getContext();
            builder.append(Environment.getExternalStorageDirectory().getPath()).append("/Android/data/").append(context.getPackageName()).append("/lilith_sdk/");
        } else {
            builder.append(Environment.getExternalStorageDirectory().getPath()).append(File.separator);
        }
        return builder.toString();
    }

    /**
     * Same replacements as trimAndStripControlChars, but trims only once before replacing, so
     * spaces produced at the ends are kept.
     */
    public static String stripControlChars(String original) {
        try {
            if (TextUtils.isEmpty(original)) {
                return original;
            }
            String replacedStr = original.trim();
            Matcher m = CONTROL_CHAR_PATTERN.matcher(replacedStr);
            if (m.find()) {
                System.out.println("=== replaceChar ===");
                replacedStr = m.replaceAll(" ");
            }
            return replacedStr.replace("\\n", " ").replace("\\r", " ").replace("\\t", " ");
        } catch (Exception e) {
            return original;
        }
    }

    public static final class ShellUtils {

        /**
         * Dumps all properties with "getprop" through a shell and parses each "[key]: [value]"
         * line into a local map. If the key is absent from the dump, it falls back to
         * runCommandFirstLine. It returns null when the dump yields no entries at all.
         */
        public static String getSystemProperty(String key) {
            Map map = new HashMap();
            String shellCmd = "/system/bin/sh";
            File shell = new File(shellCmd);
            // Falls back to "sh" resolved from the path when /system/bin/sh is missing or not
            // executable.
            if (!shell.exists() || !shell.canExecute()) {
                shellCmd = "sh";
            }
            // The key needs at least one character but the value may be empty, so "[ro.x]: []"
            // stores "".
            Pattern pattern = Pattern.compile("\\[(.+)\\]: \\[(.*)\\]");
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(new String[]{shellCmd, "-c", "getprop"});
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                // Exceptions while reading are swallowed, so whatever lines were parsed before the
                // failure are still used.
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    Matcher m = pattern.matcher(line.trim());
                    if (m.find()) {
                        String propKey = m.group(1);
                        String propValue = m.group(2);
                        if (!(propKey == null || propValue == null)) {
                            map.put(propKey.trim(), propValue.trim());
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                // Destroying the process also closes its streams, and so the reader.
                if (process != null) {
                    process.destroy();
                }
            }
            if (map.size() > 0) {
                if (map.containsKey(key)) {
                    return (String) map.get(key);
                }
                String value = runCommandFirstLine(key);
                if (value != null) {
                    value = value.trim();
                    // The map is local to this call, so this entry is not reused by later calls.
                    map.put(key, value);
                }
                return value;
            }
            return null;
        }

        // Runs getprop for a single key and returns the first line of its output.
        public static String runCommandFirstLine(String key) {
            BufferedReader reader = null;
            Process process = null;
            try {
                // Error output is merged into standard output, so an error message may come back
                // as the first line. When there is no output at all, readLine returns null.
                process = new ProcessBuilder().command(getGetpropPath(), key).redirectErrorStream(true).start();
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                return reader.readLine();
            } catch (Exception e) {
                return null;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
                if (process != null) {
                    process.destroy();
                }
            }
        }
    }

    /**
     * Returns true on first run (no saved version code), when the saved channel differs from the
     * current one, or when nothing was saved but a channel now exists. A saved "a" with a current
     * "b" gives true, and both empty gives false. Exceptions return false.
     */
    public static boolean checkInstallState(Context context) {
        if (context == null) {
            installChanged = false;
            return false;
        }
        try {
            String pkgName = context.getPackageName();
            String prefsName = String.format(Locale.US, "%s.lilith.loggerali.install", pkgName);
            SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if (!prefs.contains("lilith_loggerali_version_code")) {
                installChanged = true;
                return true;
            }
            String storedChannel = prefs.getString("lilith_loggerali_channel_id", null);
            String channelName = ParametersHelper.getInstance().getChannelName();
            if (!TextUtils.isEmpty(storedChannel)) {
                // A null current channel never equals the stored one, so this counts as a change.
                boolean changed = !storedChannel.equals(channelName);
                installChanged = changed;
                return changed;
            } else if (!TextUtils.isEmpty(channelName)) {
                installChanged = true;
                return true;
            } else {
                installChanged = false;
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Joins nanoTime, the configured log session id and a random number with no separators, so the
     * length of the id varies.
     */
    public static String generateSessionId() {
        String sessionId = "";
        try {
            // Math.random is below 1, so the truncated product ranges from 0 to 99999999.
            long sessionRandom = (long) (Math.random() * 100000000.0d);
            StringBuffer buffer = new StringBuffer();
            buffer.append(System.nanoTime()).append(LogConfigSettingHelper.getInstance().getLogSessionId()).append(sessionRandom);
            sessionId = buffer.toString();
            return sessionId;
        } catch (Exception e) {
            e.printStackTrace();
            return sessionId;
        }
    }

    /**
     * Accepts only non-empty strings of ASCII letters and digits, returning "" otherwise. Each
     * letter flips case when (int)(6 * random) is 0, 2 or 4, which happens half the time; digits
     * are copied unchanged.
     */
    public static String randomizeCase(String str) {
        try {
            int sLen = str.length();
            char[] buf = new char[sLen];
            if (Pattern.matches("^[a-z0-9A-Z]+$", str)) {
                for (int i = 0; i < str.length(); i++) {
                    buf[i] = str.charAt(i);
                    int val = str.charAt(i);
                    if (Pattern.matches("^[a-zA-Z]+$", Character.toString((char) val)) && ((int) (6.0d * Math.random())) % 2 == 0) {
                        // 'A' (65) plus 32 gives 'a' (97); lowercase letters go the other way.
                        if (val >= 65 && val <= 90) {
                            val += 32;
                        } else if (val >= 97 && val <= 122) {
                            val -= 32;
                        }
                        buf[i] = (char) val;
                    }
                }
                if (sLen > 0) {
                    return new String(buf);
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Stores the version code and channel on a new thread, so a checkInstallState called right
     * after may still see the old values. The channel is written only when non-empty, so an
     * earlier saved channel survives an empty current one.
     */
    public static void saveInstallInfo(final Context context) {
        if (context != null) {
            Runnable job = new Runnable() {
                @Override
                public void run() {
                    String prefsName = String.format(Locale.US, "%s.lilith.loggerali.install", context.getPackageName());
                    SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
                    long versionCode = AppInfoUtils.getVersionCode(context);
                    editor.putLong("lilith_loggerali_version_code", versionCode);
                    String channelName = ParametersHelper.getInstance().getChannelName();
                    if (!TextUtils.isEmpty(channelName)) {
                        editor.putString("lilith_loggerali_channel_id", channelName);
                    }
                    editor.commit();
                }
            };
            new Thread(job).start();
        }
    }

    public static String getCurrentTimeString() {
        try {
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            StringBuffer buffer = new StringBuffer();
            Calendar calendar = Calendar.getInstance();
            // Subtracting both offsets shifts the local fields to UTC: 16:30 at UTC+8 becomes
            // 08:30.
            calendar.add(Calendar.MILLISECOND, -(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)));
            // MONTH is zero-based, hence the +1.
            buffer.append(calendar.get(Calendar.YEAR)).append("-").append(String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.MONTH) + 1)).append("-").append(String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.DAY_OF_MONTH)));
            buffer.append(" ").append(String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.HOUR_OF_DAY))).append(":").append(String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.MINUTE))).append(":").append(String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.SECOND)));
            // The parse only checks the built string; its result is unused, and a parse failure
            // makes the method return "".
            formatter.parse(buffer.toString());
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Decodes each pair of hex digits into a byte, then reads the bytes as UTF-8, so "4869" gives
     * "Hi". With an odd length the last character is ignored, and an invalid pair is logged and
     * leaves a zero byte.
     */
    public static String hexToString(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        int byteCount = str.length() / 2;
        byte[] bytes = new byte[byteCount];
        for (int i = 0; i < byteCount; i++) {
            int start = i * 2;
            try {
                bytes[i] = (byte) (Integer.parseInt(str.substring(start, start + 2), 16) & 255);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        try {
            str = new String(bytes, "utf-8");
        } catch (Exception ex2) {
            ex2.printStackTrace();
        }
        return str;
    }

    public static boolean isHarmonyOs() {
        boolean result;
        try {
            // Any failure, including the class not existing on the device, is caught as a
            // Throwable and yields false.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            // The class object is passed as the invocation target. The match needs an object equal
            // to the string "harmony".
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            result = "harmony".equals(osBrand);
        } catch (Throwable th) {
            result = false;
        }
        return result;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
