package org.mimerel.testing;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.bitcoinj.core.Base58;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import walletserver.WalletServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the host would: the wallet server stand-in on 127.0.0.1, the app's own
 * Application and launcher from the manifest, and the screens driven through their views.
 */
public final class AppDriver {
    private static WalletServer sServer;
    private static final Map<Integer, String> sTokens = new HashMap<>();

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

    /**
     * Another person: a messenger account (a contact of whoever signs in later) with a wallet
     * account made through the server's bot, as the app itself would. Returns the messenger user id.
     */
    public static int registerOtherUser(String phone, String firstName) throws Exception {
        TLRPC.User user = UserConfig.signIn(phone);
        user.first_name = firstName;
        MessagesController.getInstance().performLogout(false);
        JsonObject message = new JsonObject();
        message.addProperty("userId", user.id);
        message.addProperty("text", ".authenticateMe device-" + user.id + " " + phone + " android 519");
        String reply = new JsonParser().parse(http("POST", "/bot/WalletAuthBot", null, message.toString())).getAsJsonObject().get("reply").getAsString();
        JsonObject auth = new JsonParser().parse(new String(Base58.decode(reply), "UTF-8")).getAsJsonObject();
        sTokens.put(user.id, auth.get("jwtToken").getAsString());
        return user.id;
    }

    /** The gem balance the wallet server holds for a user made by registerOtherUser. */
    public static double gemBalance(int userId) throws IOException {
        String answer = http("GET", "/v2/get-balances?os=android&ver=519", sTokens.get(userId), null);
        return new JsonParser().parse(answer).getAsJsonObject().get("gemBalance").getAsDouble();
    }

    private static String http(String method, String path, String token, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("gems.base.url") + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("api_key", token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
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
    /** The screen on top of the launcher's stack. */
    public static BaseFragment top(Activity activity) {
        return find(activity.getWindow().getDecorView(), ActionBarLayout.class).getLastFragment();
    }

    /** Opens the popup of an action bar item and picks its sub item with that id. */
    public static void chooseSubItem(ActionBarMenuItem item, int id) {
        item.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        idle();
    }

    /** Taps the list row at that adapter position. */
    public static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** The message of the alert shown last, or null. */
    public static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null || !alert.isShowing() ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    /** A field of an object (or of a class, for a static one) that has no getter, such as a stand-in's state. */
    public static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    /**
     * Points the app at a bot that answers every message with the given text ("" for no answer);
     * the bot names come from it as well. startServer() points the app back at the wallet server.
     */
    public static void fakeBot(final String reply) throws IOException {
        HttpServer bot = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bot.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String answer = path.startsWith("/v2/telegram-bot-names") ? "{\"success\":true,\"telebot\":\"FakeBot\"}"
                        : "GET".equals(exchange.getRequestMethod()) ? "{\"username\":\"FakeBot\"}" : "{\"reply\":\"" + reply + "\"}";
                byte[] out = answer.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            }
        });
        bot.start();
        System.setProperty("gems.base.url", "http://127.0.0.1:" + bot.getAddress().getPort());
    }
    /** The position of the list row whose text contains the given text, or -1. */
    public static int rowWithText(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (rowText(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static String rowText(View view) {
        if (view instanceof TextView) {
            return String.valueOf(((TextView) view).getText());
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(rowText(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return text.toString();
    }

    /** Types a PIN into the PIN dialog shown last (the field reports it at the fourth digit). */
    public static void typePin(String pin) {
        EditText field = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        field.setText("");
        field.setText(pin);
        idle();
    }
}
