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

    // ---- wallet jobs (J1-J4)

    /** Another user made by registerOtherUser sends gems to a messenger user, as the app's send does. */
    public static void giveGems(int fromUserId, int toTelegramId, int amount) throws IOException {
        String ledger = http("GET", "/v2/get-user-ledger-index?os=android&ver=519", sTokens.get(fromUserId), null);
        int index = new JsonParser().parse(ledger).getAsJsonObject().get("ledgerIndex").getAsInt() + 1;
        http("PUT", "/v2/send-asset-multiple-users", sTokens.get(fromUserId), "{\"assetName\":\"gem\",\"ledgerIndex\":" + index
                + ",\"transferRequests\":[{\"destTeleUserId\":\"" + toTelegramId + "\",\"quantity\":" + amount + "}]}");
    }

    /** The gem deposit address the wallet server holds for a user made by registerOtherUser. */
    public static String gemAddress(int userId) throws IOException {
        String answer = http("GET", "/v2/get-deposit-address?os=android&ver=519&assetName=gem", sTokens.get(userId), null);
        return new JsonParser().parse(answer).getAsJsonObject().get("address").getAsString();
    }

    /** Clicks the shown view with exactly this text, or its nearest clickable parent. */
    public static void tap(View root, String text) {
        View view = findShown(root, text);
        if (view == null) {
            throw new AssertionError("No view shows '" + text + "'");
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    public static View findShown(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The pull-to-refresh gesture's end: the shown SwipeRefreshLayout calls its listener. */
    public static void pullToRefresh(View root) throws Exception {
        android.support.v4.widget.SwipeRefreshLayout layout = find(root, android.support.v4.widget.SwipeRefreshLayout.class);
        java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The top screen of the launcher's stack. */
    public static org.telegram.ui.ActionBar.BaseFragment topScreen(Activity activity) {
        return find(activity.getWindow().getDecorView(), org.telegram.ui.ActionBar.ActionBarLayout.class).getLastFragment();
    }

    public static boolean waitForText(final Activity activity, final String text) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screenText(activity).contains(text);
            }
        });
    }

    /** The text of the dialog shown last, one a line; empty when none shows. */
    public static String latestDialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        collectText(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /** From the home screen: the Earn tab, then its balance card; returns the wallet screen. */
    public static org.telegram.ui.ActionBar.BaseFragment openWallet(LaunchActivity activity) {
        tap(activity.getWindow().getDecorView(), activity.getString(org.telegram.messenger.R.string.GemsEarn));
        activity.findViewById(org.telegram.messenger.R.id.balanceCard).performClick();
        idle();
        return topScreen(activity);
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
        org.bitcoinj.core.Wallet wallet = org.mimerel.data.bitcoin.SpvAPi.getInstance().getWallet().toBlocking().first();
        org.bitcoinj.core.NetworkParameters params = wallet.getParams();
        org.bitcoinj.core.Transaction tx = new org.bitcoinj.core.Transaction(params);
        tx.addInput(new org.bitcoinj.core.TransactionInput(params, tx, new byte[]{0}, new org.bitcoinj.core.TransactionOutPoint(params, 0,
                org.bitcoinj.core.Sha256Hash.of(String.valueOf(System.nanoTime()).getBytes()))));
        tx.addOutput(org.bitcoinj.core.Coin.valueOf(satoshis), wallet.currentReceiveAddress());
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
        return waitFor(30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    return text.equals(qrText((android.widget.ImageView) activity.findViewById(org.telegram.messenger.R.id.qrImageView)));
                } catch (Exception notYet) {
                    return false;
                }
            }
        });
    }

    /** As waitFor, for work that takes longer on a busy machine (QR images, bitcoin wallet). */
    public static boolean waitFor(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (waitFor(condition)) {
                return true;
            }
        }
        return false;
    }
}
