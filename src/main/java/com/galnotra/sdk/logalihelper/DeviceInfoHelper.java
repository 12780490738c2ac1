/*
 * Collects graphics, display, memory and hardware details about the device, with every getter
 * catching exceptions and returning a fallback: "" for strings, false for checks, -1 for numbers.
 * The GL ES version comes from the ActivityManager configuration and the renderer from a throwaway
 * EGL context. Refresh rate and total memory come from system services. The board and hardware
 * strings come from getprop shell commands run through ShellCommandRunner.
 */
package com.galnotra.sdk.logalihelper;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Display;
import android.view.WindowManager;

public class DeviceInfoHelper {
    public static String getGlEsVersion(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return am.getDeviceConfigurationInfo().getGlEsVersion();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    public static boolean isGlEs30Supported(Context context) {
        try {
            // A version string such as "3.2" parses to 3.2 and passes this check; an empty string
            // from a failed lookup throws NumberFormatException and yields false.
            double ver = Double.parseDouble(getGlEsVersion(context));
            return ver >= 3.0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean isGlEs31Supported(Context context) {
        try {
            double ver = Double.parseDouble(getGlEsVersion(context));
            // Same parse with a 3.1 threshold: "3.0" gives false, while "3.1" and "3.2" give true.
            return ver >= 3.1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    // Creates a temporary 1x1 offscreen GL context to read the renderer string
    public static String getGlRenderer() {
        // Starts empty, so an exception before glGetString returns "".
        String renderer = "";
        try {
            int[] cfgAttrs = new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, 0x3142 /* EGL_RECORDABLE_ANDROID */, 1, EGL14.EGL_NONE};
            EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] major = new int[1], minor = new int[1];
            // The display must be initialized before a config can be chosen or a context created
            // on it.
            EGL14.eglInitialize(display, major, 0, minor, 0);
            EGLConfig[] cfgs = new EGLConfig[1]; int[] numConfigs = new int[1];
            // Asks for at most one matching config; only cfgs[0] is used below.
            EGL14.eglChooseConfig(display, cfgAttrs, 0, cfgs, 0, 1, numConfigs, 0);
            int[] ctxAttrs = new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
            EGLContext ctx = EGL14.eglCreateContext(display, cfgs[0], EGL14.EGL_NO_CONTEXT, ctxAttrs, 0);
            int[] surfAttrs = new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
            EGLSurface surf = EGL14.eglCreatePbufferSurface(display, cfgs[0], surfAttrs, 0);
            // GL calls such as glGetString act on the current context, so the pbuffer surface and
            // context are made current first.
            EGL14.eglMakeCurrent(display, surf, surf, ctx);
            renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            // Surface, context and display are released before returning; if an earlier call
            // throws, these steps are skipped.
            EGL14.eglDestroySurface(display, surf);
            EGL14.eglDestroyContext(display, ctx);
            EGL14.eglTerminate(display);
            return renderer;
        } catch (Exception ex) {
            return renderer;
        }
    }

    public static float getRefreshRate(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm != null ? wm.getDefaultDisplay() : null;
            if (display != null) return display.getRefreshRate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // -1 means there was no WindowManager or default display, or the lookup threw.
        return -1f;
    }

    public static long getTotalMemory(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // totalMem is in bytes; -1 below marks a failure.
            return mi.totalMem;
        } catch (Exception ex) {
            ex.printStackTrace();
            return -1;
        }
    }

    public static String getBootHardware() {
        // Each of these four methods reads one system property through getprop and returns "" if
        // runCommand throws.
        try { return ShellCommandRunner.runCommand("getprop ro.boot.hardware"); } catch (Exception ex) { return ""; }
    }

    public static String getHardware() {
        try { return ShellCommandRunner.runCommand("getprop ro.hardware"); } catch (Exception ex) { return ""; }
    }

    public static String getBoardName() {
        try { return ShellCommandRunner.runCommand("getprop ro.product.board"); } catch (Exception ex) { return ""; }
    }

    public static String getBoardPlatform() {
        try { return ShellCommandRunner.runCommand("getprop ro.board.platform"); } catch (Exception ex) { return ""; }
    }

    public static void init() {
    }
}
