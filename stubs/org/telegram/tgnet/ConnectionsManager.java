// Stand-in for the host messenger app: answers the project's requests from the in-memory messenger
// state on a background thread, and reaches the wallet-server stand-in's bots over HTTP.
package org.telegram.tgnet;

import org.json.JSONException;
import org.json.JSONObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.messenger.query.StickersQuery;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ConnectionsManager {

    public static final int ConnectionStateConnected = 3;

    private static final ConnectionsManager sInstance = new ConnectionsManager();

    private final ExecutorService mQueue = Executors.newSingleThreadExecutor();
    private final AtomicInteger mLastRequestId = new AtomicInteger();
    private final AtomicInteger mLastClassGuid = new AtomicInteger();
    private final AtomicInteger mLastBotId = new AtomicInteger(900000000);
    private final Set<Integer> mCancelled = Collections.synchronizedSet(new HashSet<Integer>());

    public static ConnectionsManager getInstance() {
        return sInstance;
    }

    /** The messenger lives in this process, so it is always connected. */
    public int getConnectionState() {
        return ConnectionStateConnected;
    }

    public int generateClassGuid() {
        return mLastClassGuid.incrementAndGet();
    }

    public long sendRequest(TLObject request, RequestDelegate delegate) {
        return sendRequest(request, delegate, 0);
    }

    /**
     * The flags argument is ignored here, and the id is returned as a long although cancelRequest
     * takes an int; the real manager returns an int and uses the flags. Every answer is built on
     * the one background thread, so delegates run there in send order.
     */
    public long sendRequest(final TLObject request, final RequestDelegate delegate, int flags) {
        final int requestId = mLastRequestId.incrementAndGet();
        mQueue.execute(new Runnable() {
            @Override
            public void run() {
                TLObject result = answer(request);
                // Cancelling only drops the callback, because by now answer has already run. A
                // cancelled profile or username update therefore still changes the current user
                // here.
                if (!mCancelled.remove(requestId)) {
                    if (result instanceof TLRPC.TL_error) {
                        delegate.run(null, (TLRPC.TL_error) result);
                    } else {
                        delegate.run(result, null);
                    }
                }
            }
        });
        return requestId;
    }

    /**
     * notifyServer is ignored: nothing is sent anywhere, and the id is only marked so its callback
     * is skipped.
     */
    public void cancelRequest(int requestId, boolean notifyServer) {
        mCancelled.add(requestId);
    }

    private TLObject answer(TLObject request) {
        MessagesController controller = MessagesController.getInstance();
        TLRPC.User me = UserConfig.getCurrentUser();
        if (request instanceof TLRPC.TL_contacts_search) {
            return search((TLRPC.TL_contacts_search) request);
        } else if (request instanceof TLRPC.TL_users_getFullUser) {
            TLRPC.User user = controller.getUser(((TLRPC.TL_users_getFullUser) request).id.user_id);
            if (user == null) {
                return new TLRPC.TL_error(400, "USER_ID_INVALID");
            }
            TLRPC.TL_userFull full = new TLRPC.TL_userFull();
            full.user = user;
            if (user.bot) {
                full.bot_info = new TLRPC.TL_botInfo();
                full.bot_info.user_id = user.id;
            }
            return full;
        } else if (me == null) {
            return new TLRPC.TL_error(401, "AUTH_KEY_UNREGISTERED");
        } else if (request instanceof TLRPC.TL_account_updateProfile) {
            me.first_name = ((TLRPC.TL_account_updateProfile) request).first_name;
            me.last_name = ((TLRPC.TL_account_updateProfile) request).last_name;
            return me;
        } else if (request instanceof TLRPC.TL_account_updateUsername) {
            String username = ((TLRPC.TL_account_updateUsername) request).username;
            if (username != null && !username.isEmpty()) {
                if (!username.matches("[a-zA-Z][a-zA-Z0-9_]{4,31}")) {
                    return new TLRPC.TL_error(400, "USERNAME_INVALID");
                }
                for (TLRPC.User user : controller.getUsers().values()) {
                    if (user.id != me.id && username.equalsIgnoreCase(user.username)) {
                        return new TLRPC.TL_error(400, "USERNAME_OCCUPIED");
                    }
                }
            }
            me.username = username == null || username.isEmpty() ? null : username;
            return me;
        }
        TLRPC.InputStickerSet input = request instanceof TLRPC.TL_messages_getStickerSet ? ((TLRPC.TL_messages_getStickerSet) request).stickerset
                : request instanceof TLRPC.TL_messages_installStickerSet ? ((TLRPC.TL_messages_installStickerSet) request).stickerset
                : request instanceof TLRPC.TL_messages_uninstallStickerSet ? ((TLRPC.TL_messages_uninstallStickerSet) request).stickerset : null;
        if (input == null) {
            // Request types not handled above get this 400 error, whereas the real manager passes
            // every request on to the server.
            return new TLRPC.TL_error(400, "METHOD_NOT_SUPPORTED");
        }
        TLRPC.TL_messages_stickerSet set = StickersQuery.findStickerSet(input);
        if (set == null) {
            return new TLRPC.TL_error(400, "STICKERSET_INVALID");
        }
        if (!(request instanceof TLRPC.TL_messages_getStickerSet)) {
            StickersQuery.setInstalled(set, request instanceof TLRPC.TL_messages_installStickerSet);
        }
        return set;
    }

    /** Users and chats whose username starts with the query, an exact match first; an unknown name is asked of the bots. */
    private TLObject search(TLRPC.TL_contacts_search request) {
        MessagesController controller = MessagesController.getInstance();
        String query = request.q.startsWith("@") ? request.q.substring(1) : request.q;
        String prefix = query.toLowerCase();
        TLRPC.TL_contacts_found found = new TLRPC.TL_contacts_found();
        for (TLRPC.User user : controller.getUsers().values()) {
            if (user.username != null && user.username.toLowerCase().startsWith(prefix)) {
                found.users.add(user.username.equalsIgnoreCase(query) ? 0 : found.users.size(), user);
            }
        }
        for (TLRPC.Chat chat : controller.getChats().values()) {
            if (chat.username != null && chat.username.toLowerCase().startsWith(prefix)) {
                found.chats.add(chat.username.equalsIgnoreCase(query) ? 0 : found.chats.size(), chat);
            }
        }
        if (found.users.isEmpty() && found.chats.isEmpty()) {
            try {
                JSONObject bot = botRequest(query, null);
                if (bot != null) {
                    TLRPC.User user = new TLRPC.TL_user();
                    user.id = mLastBotId.incrementAndGet();
                    user.bot = true;
                    user.username = bot.getString("username");
                    user.first_name = user.username;
                    user.access_hash = Utilities.random.nextLong();
                    controller.putUser(user, false);
                    found.users.add(user);
                }
            } catch (IOException | JSONException e) {
                return new TLRPC.TL_error(500, e.toString());
            }
        }
        while (found.users.size() > request.limit) {
            found.users.remove(found.users.size() - 1);
        }
        return found;
    }

    /**
     * Asks the bot of the wallet-server stand-in (system property gems.base.url): GET when body is
     * null, else POST of the JSON body. Returns the JSON answer, or null on any status but 200 or
     * when no server is set.
     */
    public static JSONObject botRequest(String username, String body) throws IOException, JSONException {
        String base = System.getProperty("gems.base.url");
        if (base == null) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/bot/" + URLEncoder.encode(username, "UTF-8")).openConnection();
        try {
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != 200) {
                return null;
            }
            return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        } finally {
            connection.disconnect();
        }
    }
}
