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

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.bitcoinj.core.Base58;
import org.robolectric.Robolectric;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

    /** Opens a chat screen over the current one (args: "user_id" or "chat_id") and returns it. */
    public static org.mimerel.ui.GemsChatActivity openChat(LaunchActivity activity, String key, int id) {
        android.os.Bundle args = new android.os.Bundle();
        args.putInt(key, id);
        org.mimerel.ui.GemsChatActivity chat = new org.mimerel.ui.GemsChatActivity(args);
        activity.presentFragment(chat);
        idle();
        return chat;
    }

    /** The newest dialog if it is showing, else null. */
    public static android.app.Dialog shownDialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The shown ImageView drawn from the given drawable resource, or null. */
    public static android.widget.ImageView findImage(View view, int drawableId) {
        if (view instanceof android.widget.ImageView && view.isShown() && ((android.widget.ImageView) view).getDrawable() != null
                && shadowOf(((android.widget.ImageView) view).getDrawable()).getCreatedFromResId() == drawableId) {
            return (android.widget.ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ImageView found = findImage(((ViewGroup) view).getChildAt(i), drawableId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown TextView with exactly this text under the view; false when there is none. */
    public static boolean clickText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A messenger contact with no wallet account (call before signIn). Returns the user id. */
    public static int registerMessengerUser(String phone, String firstName) {
        TLRPC.User user = UserConfig.signIn(phone);
        user.first_name = firstName;
        MessagesController.getInstance().performLogout(false);
        return user.id;
    }

    /** A text message from another user arriving in the signed-in user's chat (toChatId 0: private). */
    public static void receiveMessage(int fromId, int toChatId, String text) throws Exception {
        receiveMessage(fromId, toChatId, text, null);
    }

    /** The same with a sticker (or other document) attached when the document is not null. */
    public static void receiveMessage(int fromId, int toChatId, String text, TLRPC.Document document) throws Exception {
        TLRPC.Message message = new TLRPC.Message();
        if (document != null) {
            message.media = new TLRPC.MessageMedia();
            message.media.document = document;
        }
        java.lang.reflect.Field lastId = MessagesController.class.getDeclaredField("mLastMessageId");
        lastId.setAccessible(true);
        message.id = ((java.util.concurrent.atomic.AtomicInteger) lastId.get(MessagesController.getInstance())).incrementAndGet();
        message.from_id = fromId;
        message.date = (int) (System.currentTimeMillis() / 1000);
        message.message = text;
        if (toChatId != 0) {
            message.to_id.chat_id = toChatId;
        } else {
            message.to_id.user_id = UserConfig.getClientUserId();
        }
        java.lang.reflect.Method add = MessagesController.class.getDeclaredMethod("addMessage", TLRPC.Message.class);
        add.setAccessible(true);
        add.invoke(MessagesController.getInstance(), message);
        idle();
    }

    /** The text of the shown dialog, "" when none shows. */
    public static String dialogText() {
        android.app.Dialog dialog = shownDialog();
        StringBuilder text = new StringBuilder();
        if (dialog != null) {
            collectText(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    /** A user made by registerOtherUser sends gems to another messenger user through the wallet server. */
    public static void sendGems(int fromId, int toId, int amount) throws IOException {
        String token = sTokens.get(fromId);
        JsonObject ledger = new JsonParser().parse(http("GET", "/v2/get-user-ledger-index?os=android&ver=519", token, null)).getAsJsonObject();
        JsonObject request = new JsonObject();
        request.addProperty("assetName", "gem");
        request.addProperty("ledgerIndex", ledger.get("ledgerIndex").getAsInt() + 1);
        com.google.gson.JsonArray transfers = new com.google.gson.JsonArray();
        JsonObject transfer = new JsonObject();
        transfer.addProperty("destTeleUserId", String.valueOf(toId));
        transfer.addProperty("quantity", amount);
        transfers.add(transfer);
        request.add("transferRequests", transfers);
        http("PUT", "/v2/send-asset-multiple-users?os=android&ver=519", token, request.toString());
    }
}
