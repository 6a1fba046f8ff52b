package org.mimerel.testing;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.telegram.ui.LaunchActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import walletserver.WalletServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the host would: the wallet server stand-in on 127.0.0.1, the app's own
 * Application and launcher from the manifest, and the screens driven through their views.
 */
public final class AppDriver {
    private static WalletServer sServer;

    private AppDriver() {
    }

    /** Starts the wallet server stand-in once and points the app at it (before the app starts). */
    public static void startServer() throws IOException {
        if (sServer == null) {
            sServer = WalletServer.start(0);
        }
        System.setProperty("gems.base.url", "http://127.0.0.1:" + sServer.getPort());
    }

    public static LaunchActivity launch() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper until it is empty. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while background work goes on, until the condition holds (10 s at most). */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Signs a phone number in through the login screen, the bot round included; false if home never shows. */
    public static boolean signIn(final LaunchActivity activity, String phone) throws Exception {
        View root = activity.getWindow().getDecorView();
        find(root, EditText.class).setText(phone);
        find(root, Button.class).performClick();
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screenText(activity).contains(activity.getString(org.telegram.messenger.R.string.GemsEarn));
            }
        });
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of every shown TextView of the activity, one a line. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    public static void savePng(Activity activity, String path) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
