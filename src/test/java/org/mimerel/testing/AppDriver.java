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
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.PopupMenu;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;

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
        return waitFor(condition, 10000);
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

    /** Dates a user's entries on the wallet server so many days back, as made then (the world's part). */
    @SuppressWarnings("unchecked")
    public static void backdateHistory(int userId, int days) throws Exception {
        Object account = ((Map<Integer, ?>) field(sServer, "mByTelegramId")).get(userId);
        for (io.swagger.client.model.UserTransaction tx : (java.util.List<io.swagger.client.model.UserTransaction>) field(account, "mTransactions")) {
            tx.setTimestamp(tx.getTimestamp() - days * 86400L);
        }
    }

    /** Logs out through the wallet settings' menu and confirms; with bitcoin on, the PIN (else null) comes first. */
    public static void logOut(BaseFragment settings, String pin) {
        chooseSubItem(settings.actionBar.createMenu().getItem(0), 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        if (pin != null) {
            ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog())
                    .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
            idle();
            typePin(pin);
        }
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

    /** Clicks the shown action bar item with this id; with a sub item id (not -1), picks that entry of its menu. */
    public static void clickMenu(Activity activity, int itemId, int subItemId) {
        View item = activity.getWindow().getDecorView().findViewWithTag(itemId);
        item.performClick();
        if (subItemId != -1) {
            org.robolectric.shadows.ShadowPopupMenu popup = shadowOf(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu());
            popup.getOnMenuItemClickListener().onMenuItemClick(org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(subItemId));
        }
        idle();
    }

    /** Clicks the row, of the first shown list under root, whose text contains the given text; false if none. */
    public static boolean clickRow(View root, String text) {
        ListView list = find(root, ListView.class);
        int position = list == null ? -1 : rowWithText(list, text);
        if (position < 0) {
            return false;
        }
        clickRow(list, position);
        return true;
    }

    public static boolean clickText(View root, String text) {
        boolean clicked = press(root, text);
        idle();
        return clicked;
    }

    private static boolean press(View root, String text) {
        View view = findText(root, text);
        android.widget.AdapterView<?> list = view == null ? find(root, android.widget.AdapterView.class) : null;
        for (int i = 0; list != null && i < list.getCount(); i++) {
            // A row not laid out on the small screen: built from the adapter to read it.
            View row = list.getAdapter().getView(i, null, list);
            if (holdsText(row, text)) {
                list.setSelection(i);
                return list.performItemClick(row, i, list.getItemIdAtPosition(i));
            }
        }
        while (view != null && !view.isClickable()) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> parent = (android.widget.AdapterView<?>) view.getParent();
                int position = parent.getPositionForView(view);
                return parent.performItemClick(view, position, parent.getItemIdAtPosition(position));
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view != null && view.performClick();
    }

    private static String rowText(View view) {
        String text = view instanceof TextView ? ((TextView) view).getText() + "\n" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text += rowText(((ViewGroup) view).getChildAt(i));
        }
        return text;
    }

    /** The text of the latest dialog while it shows, one a line; else empty. */
    public static String dialogText() {
        StringBuilder text = new StringBuilder();
        if (dialogView() != null) {
            collectText(dialogView(), text);
        }
        return text.toString();
    }

    /** The window of the latest dialog, while it shows; else null. */
    public static View dialogView() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
    }

    /** Types into the first field of the latest shown dialog (a PIN dialog takes the PIN at its fourth digit). */
    public static void typeInDialog(String text) {
        find(dialogView(), EditText.class).setText(text);
        idle();
    }

    /**
     * Starts the screen the activity last started for a result, clicks the view with the given
     * id on it, and hands its result back to the activity. False when nothing was started.
     */
    public static boolean answerStartedActivity(Activity activity, int clickId) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            return false;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
        screen.findViewById(clickId).performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        return true;
    }

    /** The bitcoin address the wallet server holds for a messenger user, asked by a user made by registerOtherUser. */
    public static String serverBtcAddress(int askingUserId, int telegramId) throws IOException {
        String token = sTokens.get(askingUserId);
        String answer = http("POST", "/v2/get-gems-userinfo-by-telegram-ids?os=android&ver=519", token,
                "{\"telegramUserIds\":[{\"telegramUserId\":\"" + telegramId + "\"}]}");
        JsonObject record = new JsonParser().parse(answer).getAsJsonObject().getAsJsonArray("records").get(0).getAsJsonObject();
        return record.has("btcAddress") ? record.get("btcAddress").getAsString() : null;
    }

    /** Home, settings, bitcoin row, recover wallet: the seed words, then a new PIN twice; true when the wallet is on. */
    public static boolean recoverBitcoinWallet(LaunchActivity activity, String words, String pin) throws Exception {
        final View root = activity.getWindow().getDecorView();
        clickMenu(activity, 0, 99);
        clickRow(root, "Set up Bitcoin wallet");
        if (!waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clickText(root, "Recover wallet");
            }
        })) {
            return false;
        }
        find(root, EditText.class).setText(words);
        clickMenu(activity, 1, -1);
        typeInDialog(pin);
        typeInDialog(pin);
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return org.mimerel.presentation.preferances.BitcoinPreference.getInstance().isEnabled();
            }
        });
    }

    /** As waitFor, for at most the given milliseconds. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** As the old version's registration did: the server keeps the PIN hash and answers its pin token. */
    public static String oldVersionPinToken(String deviceAuth, String gemsUserId, String pinHash) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("deviceAuth", deviceAuth);
        body.addProperty("gemsUserId", gemsUserId);
        body.addProperty("pinHash", pinHash);
        String answer = http("POST", "/v2/verify-pin?os=android&ver=473", null, body.toString());
        return new JsonParser().parse(answer).getAsJsonObject().get("pinToken").getAsString();
    }

    /** Starts the launcher with an intent, e.g. one whose data is a referral link. */
    public static LaunchActivity launch(android.content.Intent intent) {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The wallet (gems) user id of a user made by registerOtherUser, as the server reports it. */
    public static String gemsUserId(int userId) throws IOException {
        String body = "{\"telegramUserIds\":[{\"telegramUserId\":\"" + userId + "\"}]}";
        String answer = http("POST", "/v2/get-gems-userinfo-by-telegram-ids?os=android&ver=519", sTokens.get(userId), body);
        return new JsonParser().parse(answer).getAsJsonObject().getAsJsonArray("records").get(0).getAsJsonObject().get("userId").getAsString();
    }

    /** Clicks the list row or else the nearest clickable view holding the shown text (exact match); false if none. */
    public static boolean clickText(Activity activity, String text) {
        return clickText(activity.getWindow().getDecorView(), text);
    }

    /** clickText in the dialog shown last. */
    public static boolean clickDialogText(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && clickText(dialog.getWindow().getDecorView(), text);
    }

    /** Another user's app sets their inviter on the wallet server (users made by registerOtherUser). */
    public static void setInviter(int userId, String inviterGemsUserId) throws IOException {
        http("PUT", "/v2/set-inviter?os=android&ver=519&inviterGemsUserId=" + inviterGemsUserId, sTokens.get(userId), null);
    }

    public static TextView findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A bot of the messenger, found by its username (call before launch). */
    public static int addBot(String username) {
        TLRPC.User bot = new TLRPC.TL_user();
        bot.id = 700000000 + Math.abs(username.hashCode() % 100000000);
        bot.bot = true;
        bot.username = username;
        bot.first_name = username;
        MessagesController.getInstance().putUser(bot, false);
        return bot.id;
    }

    /** A public channel that another messenger user made (call before launch); returns its chat id. */
    public static int addChannel(String ownerPhone, String username) {
        return addChannel(ownerPhone, username, 0, false);
    }

    /**
     * A public channel made by the owner, with the given chat id (0: the next one). The stand-in keeps
     * one creator flag per chat: set it when the owner is the user who signs in next.
     */
    public static int addChannel(String ownerPhone, String username, int chatId, boolean creator) {
        UserConfig.signIn(ownerPhone);
        if (chatId != 0) {
            try {
                java.lang.reflect.Field last = MessagesController.class.getDeclaredField("mLastChatId");
                last.setAccessible(true);
                ((java.util.concurrent.atomic.AtomicInteger) last.get(MessagesController.getInstance())).set(chatId - 1);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        MessagesController.getInstance().createChat(username, new java.util.ArrayList<Integer>(), "", 2, null);
        TLRPC.Chat channel = null;
        for (TLRPC.Chat chat : MessagesController.getInstance().getChats().values()) {
            if (channel == null || chat.id > channel.id) {
                channel = chat;
            }
        }
        channel.username = username;
        channel.creator = creator;
        MessagesController.getInstance().performLogout(false);
        return channel.id;
    }

    /** Whether the user is a member of the chat in the messenger stand-in. */
    public static boolean isMember(int chatId, int userId) throws Exception {
        java.lang.reflect.Method isMember = MessagesController.class.getDeclaredMethod("isMember", int.class, int.class);
        isMember.setAccessible(true);
        return (Boolean) isMember.invoke(MessagesController.getInstance(), chatId, userId);
    }

    /** A GET of the wallet server's API (path with query) as the signed-in user, answered as JSON. */
    public static JsonObject apiGet(String path) throws Exception {
        int me = UserConfig.getClientUserId();
        if (!sTokens.containsKey(me)) {
            // A token of its own from the bot, as another device of the same user would get.
            JsonObject message = new JsonObject();
            message.addProperty("userId", me);
            message.addProperty("text", ".authenticateMe device-test-" + me + " " + UserConfig.getCurrentUser().phone + " android 519");
            String reply = new JsonParser().parse(http("POST", "/bot/WalletAuthBot", null, message.toString())).getAsJsonObject().get("reply").getAsString();
            sTokens.put(me, new JsonParser().parse(new String(Base58.decode(reply), "UTF-8")).getAsJsonObject().get("jwtToken").getAsString());
        }
        return new JsonParser().parse(http("GET", "/v2" + path, sTokens.get(me), null)).getAsJsonObject();
    }


    private static boolean holdsText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holdsText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The row of a RecyclerView that holds the shown text, or null. */
    public static View recyclerRow(Activity activity, String text) {
        View row = findText(activity.getWindow().getDecorView(), text);
        while (row != null && !(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        return row;
    }

    /** Taps the row of a RecyclerView that holds the shown text (a touch, as the host's lists read taps); false if none. */
    public static boolean tapRow(Activity activity, String text) {
        View row = recyclerRow(activity, text);
        if (row == null) {
            return false;
        }
        ViewGroup list = (ViewGroup) row.getParent();
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x, y, 0));
        return true;
    }

    /** A messenger contact with no wallet account (call before launch); returns the messenger user id. */
    public static int addContact(String phone, String firstName) {
        TLRPC.User user = UserConfig.signIn(phone);
        user.first_name = firstName;
        MessagesController.getInstance().performLogout(false);
        return user.id;
    }

    /** The texts of the signed-in user's messages in a private dialog, oldest first. */
    public static java.util.List<String> messages(long dialogId) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (org.telegram.messenger.MessageObject message : MessagesController.getInstance().getMessages(dialogId)) {
            texts.add(message.messageOwner.message);
        }
        return texts;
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

    /** Holds while a shown TextView of the activity has exactly this text. */
    public static Callable<Boolean> shows(final Activity activity, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return findText(activity.getWindow().getDecorView(), text) != null;
            }
        };
    }

    /** Holds while the screen on top of the launcher's stack is of this type. */
    public static Callable<Boolean> topIs(final Activity activity, final Class<?> type) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return type.isInstance(top(activity));
            }
        };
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

    /** Types a PIN into the PIN dialog shown last (the field reports it at the fourth digit). */
    public static void typePin(String pin) {
        EditText field = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class);
        field.setText("");
        field.setText(pin);
        idle();
    }

    // ---- wallet


    /** The gem deposit address the wallet server holds for a user made by registerOtherUser. */
    public static String gemAddress(int userId) throws IOException {
        String answer = http("GET", "/v2/get-deposit-address?os=android&ver=519&assetName=gem", sTokens.get(userId), null);
        return new JsonParser().parse(answer).getAsJsonObject().get("address").getAsString();
    }

    /** Clicks the shown view with exactly this text, or its nearest clickable parent. */
    public static void tap(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("No view shows '" + text + "'");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** The pull-to-refresh gesture's end: the shown SwipeRefreshLayout calls its listener. */
    public static void pullToRefresh(View root) throws Exception {
        android.support.v4.widget.SwipeRefreshLayout layout = find(root, android.support.v4.widget.SwipeRefreshLayout.class);
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }


    public static boolean waitForText(final Activity activity, final String text) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screenText(activity).contains(text);
            }
        });
    }


    /** From the home screen: the Earn tab, then its balance card; returns the wallet screen. */
    public static org.telegram.ui.ActionBar.BaseFragment openWallet(LaunchActivity activity) {
        java.util.ArrayList<View> tabs = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(tabs, activity.getString(org.telegram.messenger.R.string.GemsEarn),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        tabs.get(0).performClick();
        activity.findViewById(org.telegram.messenger.R.id.balanceCard).performClick();
        idle();
        return top(activity);
    }

    /** Taps the item with this text in the dialog shown last. */
    public static void tapInDialog(String text) {
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Types digits on the app's numeric keypad (GemsNumericLayout) of the screen. */
    public static void typeKeys(Activity activity, String digits) {
        int[] keys = {org.telegram.messenger.R.id.text_view_key_0, org.telegram.messenger.R.id.text_view_key_1,
                org.telegram.messenger.R.id.text_view_key_2, org.telegram.messenger.R.id.text_view_key_3,
                org.telegram.messenger.R.id.text_view_key_4, org.telegram.messenger.R.id.text_view_key_5,
                org.telegram.messenger.R.id.text_view_key_6, org.telegram.messenger.R.id.text_view_key_7,
                org.telegram.messenger.R.id.text_view_key_8, org.telegram.messenger.R.id.text_vew_key_9};
        for (char digit : digits.toCharArray()) {
            activity.findViewById(keys[digit - '0']).performClick();
        }
        idle();
    }

    /** The text a QR code image holds, read back with zxing. */
    public static String qrText(android.widget.ImageView view) throws Exception {
        Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        com.google.zxing.BinaryBitmap binary = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        return new com.google.zxing.qrcode.QRCodeReader().decode(binary,
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /**
     * For a class with several test methods, after each: Robolectric makes a new Application per
     * method, while the PayKey singleton keeps the receiver it registered on the old one.
     */
    public static void forgetApp() throws Exception {
        java.lang.reflect.Field field = org.galrotor.PayKey.class.getDeclaredField("sInstance");
        field.setAccessible(true);
        Object payKey = field.get(null);
        if (payKey != null) {
            java.lang.reflect.Field receiver = payKey.getClass().getDeclaredField("mKeyboardChangeReceiver");
            receiver.setAccessible(true);
            receiver.set(payKey, null);
        }
    }

    /** Runs a use case of the app and waits for its end; returns its last item. */
    public static Object runUseCase(org.mimerel.domain.useCases.online.UseCase<?> useCase) throws Exception {
        final Object[] result = new Object[2];
        useCase.execute(new rx.Subscriber<Object>() {
            @Override
            public void onCompleted() {
                result[1] = Boolean.TRUE;
            }

            @Override
            public void onError(Throwable e) {
                result[1] = e;
            }

            @Override
            public void onNext(Object item) {
                result[0] = item;
            }
        });
        if (!waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[1] != null;
            }
        }) || result[1] instanceof Throwable) {
            throw new AssertionError(useCase + " did not complete: " + result[1]);
        }
        return result[0];
    }

    /**
     * Turns the bitcoin wallet on as the setup screen does when a new passphrase is chosen: a new
     * phrase, the SPV wallet set up from it (no peers: the sync setting allows Wi-Fi only and the
     * test device is on mobile data), then the preference.
     */
    public static void enableBitcoin() throws Exception {
        org.mimerel.domain.UseCaseFactory factory = org.mimerel.domain.UseCaseFactory.getInstance();
        String phrase = (String) runUseCase(factory.createGenerateBitcoinPassphrase());
        runUseCase(factory.createSetupBitcoinSpvClient().setPhrase(phrase).setIsNew(true));
        org.mimerel.presentation.preferances.BitcoinPreference.getInstance().setEnabled(true);
        UserConfig.saveConfig(false);
    }

    /** The bitcoin network stand-in: a peer announces a payment of that many satoshis to the SPV wallet. */
    public static void receiveBitcoin(long satoshis) {
        receiveBitcoin(satoshis, org.mimerel.data.bitcoin.SpvAPi.getInstance().getWallet().toBlocking().first().currentReceiveAddress());
    }

    /** The same, to the given address. */
    public static void receiveBitcoin(long satoshis, org.bitcoinj.core.Address to) {
        org.bitcoinj.core.Wallet wallet = org.mimerel.data.bitcoin.SpvAPi.getInstance().getWallet().toBlocking().first();
        org.bitcoinj.core.NetworkParameters params = wallet.getParams();
        org.bitcoinj.core.Transaction tx = new org.bitcoinj.core.Transaction(params);
        tx.addInput(new org.bitcoinj.core.TransactionInput(params, tx, new byte[]{0}, new org.bitcoinj.core.TransactionOutPoint(params, 0,
                org.bitcoinj.core.Sha256Hash.of(String.valueOf(System.nanoTime()).getBytes()))));
        tx.addOutput(org.bitcoinj.core.Coin.valueOf(satoshis), to);
        wallet.receivePending(tx, null);
    }

    /**
     * The bitcoin network stand-in: transactions the SPV wallet broadcasts are kept in the list and
     * reported as sent at once.
     */
    public static java.util.List<org.bitcoinj.core.Transaction> catchBroadcasts() {
        final java.util.List<org.bitcoinj.core.Transaction> sent = new java.util.concurrent.CopyOnWriteArrayList<>();
        org.mimerel.data.bitcoin.SpvAPi.getInstance().getWallet().toBlocking().first().setTransactionBroadcaster(
                new org.bitcoinj.core.TransactionBroadcaster() {
                    @Override
                    public org.bitcoinj.core.TransactionBroadcast broadcastTransaction(org.bitcoinj.core.Transaction tx) {
                        sent.add(tx);
                        com.google.common.util.concurrent.SettableFuture<org.bitcoinj.core.Transaction> future =
                                com.google.common.util.concurrent.SettableFuture.create();
                        future.set(tx);
                        return org.bitcoinj.core.TransactionBroadcast.createMockBroadcast(tx, future);
                    }
                });
        return sent;
    }

    /** Waits until the screen's QR image (R.id.qrImageView) holds that text. */
    public static boolean waitForQr(final Activity activity, final String text) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    return text.equals(qrText((android.widget.ImageView) activity.findViewById(org.telegram.messenger.R.id.qrImageView)));
                } catch (Exception notYet) {
                    return false;
                }
            }
        }, 30000);
    }
}
