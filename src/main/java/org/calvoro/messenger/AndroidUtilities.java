/*
 * Holds display metrics read once at class load, plus helpers for dp conversion, posting to the
 * main thread, the soft keyboard, the clipboard and the window's soft-input mode. The static block
 * reads ApplicationLoader.applicationContext, so the class must not load before the application
 * has set it.
 */
package org.calvoro.messenger;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class AndroidUtilities {

    private static float density = 1;
    public static int statusBarHeight = 0;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    static {
        Resources resources = ApplicationLoader.applicationContext.getResources();
        density = resources.getDisplayMetrics().density;
        // Looked up by name because the status bar height is a framework-internal dimension. When
        // it is absent, statusBarHeight stays 0.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarHeight = resources.getDimensionPixelSize(id);
        }
    }

    public static int dp(float value) {
        // Zero short-circuits so it stays 0, while any positive value rounds up to at least 1 px.
        // At density 2.75, 10 dp gives ceil(27.5) = 28.
        if (value == 0) {
            return 0;
        }
        return (int) Math.ceil(density * value);
    }

    public static int px2dp(int px) {
        // Rounds to nearest: 28 px at density 2.75 is 10.18, and adding 0.5 then truncating gives
        // 10.
        return (int) (px / density + 0.5f);
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        // Even a zero delay posts rather than running inline, so the runnable always runs later,
        // after the current main-thread work.
        if (delay == 0) {
            handler.post(runnable);
        } else {
            handler.postDelayed(runnable, delay);
        }
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Focus comes first, because the input method attaches to the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes through the window token, so the view must be attached to a window.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void addToClipboard(CharSequence str) {
        ClipboardManager clipboard = (ClipboardManager) ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label only describes the clip; the text is what gets pasted.
        clipboard.setPrimaryClip(ClipData.newPlainText("label", str));
    }

    public static void requestAdjustResize(Activity activity, int classGuid) {
        if (activity != null) {
            // RESIZE shrinks the window above the keyboard. removeAdjustResize switches back to
            // PAN, which shifts the window instead.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public static void removeAdjustResize(Activity activity, int classGuid) {
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }
}
