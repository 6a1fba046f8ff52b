package org.mimerel.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.mimerel.GetGemsLib;

/**
 * Small UI and hashing helpers used across the library.
 */
public class Utils {

    private static final String TAG = Utils.class.getSimpleName();
    public static final SecureRandom random = new SecureRandom();
    private static final Map<String, Typeface> sTypefaces = new HashMap<>();

    /**
     * Density-independent pixels to pixels, rounded up; 0 stays 0.
     */
    public static int dp(float value) {
        return value == 0 ? 0 : (int) Math.ceil(Resources.getSystem().getDisplayMetrics().density * value);
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (delay == 0) {
            handler.post(runnable);
        } else {
            handler.postDelayed(runnable, delay);
        }
    }

    public static void showKeyboard(View view) {
        if (view != null) {
            view.requestFocus();
            getInputMethodManager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            getInputMethodManager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static InputMethodManager getInputMethodManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Loads a font from the library's assets once and keeps it. A font that cannot be loaded is
     * logged and gives null, so the view keeps its default typeface.
     */
    public static Typeface getTypeface(String assetPath) {
        synchronized (sTypefaces) {
            if (!sTypefaces.containsKey(assetPath)) {
                try {
                    sTypefaces.put(assetPath, Typeface.createFromAsset(GetGemsLib.sContext.getAssets(), assetPath));
                } catch (Exception e) {
                    Logger.error(TAG, "Could not get typeface '%s': %s", assetPath, e.getMessage());
                    return null;
                }
            }
            return sTypefaces.get(assetPath);
        }
    }

    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return bytesToHex(MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")));
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    public static String MD5(String text) {
        try {
            return bytesToHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
