// Stand-in for the host messenger app: the messenger's local store. It is a view of the one
// in-memory state (MessagesController), with its own storage thread.
package org.telegram.messenger;

import org.telegram.SQLite.SQLiteDatabase;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessagesStorage {

    public static class StorageQueue {
        private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

        public void postRunnable(Runnable runnable) {
            mExecutor.execute(runnable);
        }
    }

    private static final MessagesStorage sInstance = new MessagesStorage();

    private final StorageQueue mStorageQueue = new StorageQueue();
    private final SQLiteDatabase mDatabase = new SQLiteDatabase();

    public static MessagesStorage getInstance() {
        return sInstance;
    }

    public StorageQueue getStorageQueue() {
        return mStorageQueue;
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    public TLRPC.User getUser(int id) {
        return MessagesController.getInstance().getUser(id);
    }

    public TLRPC.Chat getChat(int id) {
        return MessagesController.getInstance().getChat(id);
    }

    /**
     * withTransaction and useQueue are ignored: users and chats go straight into the controller's
     * memory on the calling thread, where the app writes them to its database.
     */
    public void putUsersAndChats(ArrayList<TLRPC.User> users, ArrayList<TLRPC.Chat> chats, boolean withTransaction, boolean useQueue) {
        if (users != null) {
            MessagesController.getInstance().putUsers(users, false);
        }
        if (chats != null) {
            for (TLRPC.Chat chat : chats) {
                MessagesController.getInstance().putChat(chat, false);
            }
        }
    }
}
