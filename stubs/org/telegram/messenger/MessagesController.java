// Stand-in for the host messenger app: the messenger's in-memory state. Users, chats and messages
// of every account live here together; dialogs are those of the signed-in user.
package org.telegram.messenger;

import org.mimerel.IBotInterface;
import org.mimerel.util.ObservableList;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.functions.Func0;
import rx.subjects.PublishSubject;

public class MessagesController {

    public static final int UPDATE_MASK_NAME = 1;
    public static final int UPDATE_MASK_AVATAR = 2;
    public static final int UPDATE_MASK_STATUS = 4;

    private static final MessagesController sInstance = new MessagesController();

    public ObservableList<TLRPC.Dialog> dialogs = new ObservableList<>();
    public ArrayList<TLRPC.Dialog> dialogsServerOnly = new ArrayList<>();
    public ArrayList<TLRPC.Dialog> dialogsGroupsOnly = new ArrayList<>();
    /** Usernames of channels the user leaves through the messenger itself. */
    public PublishSubject<String> mChannelAddedPublishSubject = PublishSubject.create();
    public PublishSubject<String> mChannelRemovedPublishSubject = PublishSubject.create();

    private final ConcurrentHashMap<Integer, TLRPC.User> mUsers = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, TLRPC.Chat> mChats = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, TLRPC.ChatFull> mChatInfos = new ConcurrentHashMap<>();
    /** Every message of every account; touched on the main thread only. */
    private final ArrayList<TLRPC.Message> mMessages = new ArrayList<>();
    private final AtomicInteger mLastChatId = new AtomicInteger();
    final AtomicInteger mLastMessageId = new AtomicInteger();
    volatile IBotInterface.OnBotReplyListener mOnBotReplyListener;

    public static MessagesController getInstance() {
        return sInstance;
    }

    public TLRPC.User getUser(int id) {
        return mUsers.get(id);
    }

    public ConcurrentHashMap<Integer, TLRPC.User> getUsers() {
        return mUsers;
    }

    public TLRPC.Chat getChat(int id) {
        return mChats.get(id);
    }

    public ConcurrentHashMap<Integer, TLRPC.Chat> getChats() {
        return mChats;
    }

    /** Secret chats are not kept by this stand-in. */
    public TLRPC.EncryptedChat getEncryptedChat(int id) {
        return null;
    }

    public static TLRPC.InputUser getInputUser(TLRPC.User user) {
        TLRPC.InputUser inputUser = new TLRPC.InputUser();
        inputUser.user_id = user.id;
        inputUser.access_hash = user.access_hash;
        return inputUser;
    }

    /** A user from the cache (fromCache) does not replace the one in memory. */
    public void putUser(TLRPC.User user, boolean fromCache) {
        if (fromCache) {
            mUsers.putIfAbsent(user.id, user);
        } else {
            mUsers.put(user.id, user);
        }
    }

    public void putUsers(ArrayList<TLRPC.User> users, boolean fromCache) {
        for (TLRPC.User user : users) {
            putUser(user, fromCache);
        }
    }

    public void putChat(TLRPC.Chat chat, boolean fromCache) {
        if (fromCache) {
            mChats.putIfAbsent(chat.id, chat);
        } else {
            mChats.put(chat.id, chat);
        }
    }

    /**
     * force and classGuid are ignored and a null user is not checked, so every call sends a
     * request. The app returns early for a null user, skips a user whose full info is already
     * loading and, unless force is set, one already loaded. Only the user is kept from the reply;
     * its bot info is not stored, as the app stores it.
     */
    public void loadFullUser(TLRPC.User user, int classGuid, boolean force) {
        TLRPC.TL_users_getFullUser req = new TLRPC.TL_users_getFullUser();
        req.id = getInputUser(user);
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, TLRPC.TL_error error) {
                if (error == null) {
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            putUser(((TLRPC.TL_userFull) response).user, false);
                            NotificationCenter.getInstance().postNotificationName(NotificationCenter.updateInterfaces,
                                    UPDATE_MASK_NAME | UPDATE_MASK_AVATAR | UPDATE_MASK_STATUS);
                        }
                    });
                }
            }
        });
    }

    /** Releases the semaphore at once; chatInfoDidLoaded follows on the main thread. */
    public void loadChatInfo(int chatId, Semaphore semaphore, boolean force) {
        // force is ignored and the server is never asked, so only chats made by createChat have
        // info to post. The app reads stored info and may then load the full chat from the server.
        final TLRPC.ChatFull info = mChatInfos.get(chatId);
        if (semaphore != null) {
            semaphore.release();
        }
        if (info != null) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.chatInfoDidLoaded, info, 0, false);
                }
            });
        }
    }

    /** A group (or, type 1, a broadcast list; type 2, a channel) of the signed-in user and the given users. */
    public void createChat(String title, ArrayList<Integer> selectedContacts, String about, int type, BaseFragment fragment) {
        // about and fragment are ignored, so a channel gets no description, and the chat exists at
        // once with no server request. The app asks the server, while chatDidFailCreate here comes
        // only when nobody is signed in.
        final int me = UserConfig.getClientUserId();
        if (me == 0) {
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.chatDidFailCreate);
            return;
        }
        final TLRPC.Chat chat = type == 2 ? new TLRPC.TL_channel() : new TLRPC.Chat();
        chat.id = mLastChatId.incrementAndGet();
        chat.title = title;
        chat.creator = true;
        TLRPC.ChatFull info = new TLRPC.ChatFull();
        info.id = chat.id;
        mChatInfos.put(chat.id, info);
        setMember(chat.id, me, true);
        for (Integer id : selectedContacts) {
            setMember(chat.id, id, true);
        }
        mChats.put(chat.id, chat);
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.chatDidCreated, chat.id);
            }
        });
    }

    /** Whether the chat exists. */
    private boolean setMember(int chatId, int userId, boolean member) {
        TLRPC.ChatFull info = mChatInfos.get(chatId);
        if (info == null) {
            return false;
        }
        synchronized (info) {
            Iterator<TLRPC.ChatParticipant> it = info.participants.participants.iterator();
            while (it.hasNext()) {
                if (it.next().user_id == userId) {
                    it.remove();
                }
            }
            TLRPC.Chat chat = mChats.get(chatId);
            if (chat != null && userId == UserConfig.getClientUserId()) {
                chat.left = !member;
            }
            if (member) {
                TLRPC.ChatParticipant participant = new TLRPC.ChatParticipant();
                participant.user_id = userId;
                info.participants.participants.add(participant);
            }
        }
        return true;
    }

    private boolean isMember(int chatId, int userId) {
        TLRPC.ChatFull info = mChatInfos.get(chatId);
        if (info != null) {
            synchronized (info) {
                for (TLRPC.ChatParticipant participant : info.participants.participants) {
                    if (participant.user_id == userId) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private Observable<Boolean> membershipObservable(final int chatId, final boolean member) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                boolean done = setMember(chatId, UserConfig.getClientUserId(), member);
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        rebuildDialogs();
                    }
                });
                return Observable.just(done);
            }
        });
    }

    public Observable<Boolean> addUserToChannelObservable(int chatId) {
        return membershipObservable(chatId, true);
    }

    public Observable<Boolean> deleteUserFromChatObservable(int chatId) {
        return membershipObservable(chatId, false);
    }

    /** Nobody blocks users in this stand-in, so unblocking succeeds for every known user. */
    public Observable<Boolean> unblockUserObservable(final int userId) {
        return Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return Observable.just(mUsers.containsKey(userId));
            }
        });
    }

    public void setOnBotReplyListener(IBotInterface.OnBotReplyListener listener) {
        mOnBotReplyListener = listener;
    }

    private static long dialogId(TLRPC.Message message, int userId) {
        if (message.to_id.chat_id != 0) {
            return -message.to_id.chat_id;
        }
        return message.from_id == userId ? message.to_id.user_id : message.from_id;
    }

    private boolean involves(TLRPC.Message message, int userId) {
        if (message.to_id.chat_id != 0) {
            return isMember(message.to_id.chat_id, userId);
        }
        return userId != 0 && (message.from_id == userId || message.to_id.user_id == userId);
    }

    /** Stores a sent or received message and tells the signed-in user's screens when it is theirs. */
    void addMessage(TLRPC.Message message) {
        mMessages.add(message);
        int me = UserConfig.getClientUserId();
        if (involves(message, me)) {
            rebuildDialogs();
            ArrayList<MessageObject> objects = new ArrayList<>();
            objects.add(new MessageObject(message));
            NotificationCenter.getInstance().postNotificationName(NotificationCenter.didReceivedNewMessages, dialogId(message, me), objects);
        }
    }

    /** The signed-in user's messages of one dialog, oldest first. */
    public ArrayList<MessageObject> getMessages(long dialogId) {
        int me = UserConfig.getClientUserId();
        ArrayList<MessageObject> objects = new ArrayList<>();
        for (TLRPC.Message message : mMessages) {
            if (involves(message, me) && dialogId(message, me) == dialogId) {
                objects.add(new MessageObject(message));
            }
        }
        return objects;
    }

    /** Rebuilds the signed-in user's dialogs from the messages. */
    void rebuildDialogs() {
        int me = UserConfig.getClientUserId();
        LinkedHashMap<Long, TLRPC.Dialog> byId = new LinkedHashMap<>();
        // Newest message first, so that dialogs of the same second stay newest first after sort().
        for (int i = mMessages.size() - 1; i >= 0; i--) {
            TLRPC.Message message = mMessages.get(i);
            if (involves(message, me)) {
                long id = dialogId(message, me);
                TLRPC.Dialog dialog = byId.get(id);
                if (dialog == null) {
                    byId.put(id, dialog = new TLRPC.Dialog());
                    dialog.id = id;
                }
                dialog.last_message_date = Math.max(dialog.last_message_date, message.date);
                if (message.unread && message.from_id != me) {
                    dialog.unread_count++;
                }
            }
        }
        dialogs.clear();
        dialogs.addAll(byId.values());
        dialogs.sort();
        dialogsServerOnly.clear();
        dialogsServerOnly.addAll(dialogs.getList());
        dialogsGroupsOnly.clear();
        for (TLRPC.Dialog dialog : dialogs.getList()) {
            if (dialog.id < 0) {
                dialogsGroupsOnly.add(dialog);
            }
        }
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.dialogsNeedReload);
    }

    /** Deletes the signed-in user's dialog with its messages; a chat is left as well. */
    public void deleteDialog(long dialogId, int onlyHistory) {
        int me = UserConfig.getClientUserId();
        Iterator<TLRPC.Message> it = mMessages.iterator();
        while (it.hasNext()) {
            TLRPC.Message message = it.next();
            if (involves(message, me) && dialogId(message, me) == dialogId) {
                it.remove();
            }
        }
        TLRPC.Chat chat = mChats.get(-(int) dialogId);
        if ((int) dialogId < 0 && onlyHistory == 0 && chat != null) {
            setMember(chat.id, me, false);
            if (ChatObject.isChannel(chat) && chat.username != null) {
                mChannelRemovedPublishSubject.onNext(chat.username);
            }
        }
        rebuildDialogs();
    }

    /** Signs the current user out; their account stays in memory. */
    public void performLogout(boolean byUser) {
        // byUser is ignored and nothing is sent anywhere; when the user logs out, the app also
        // tells the server.
        UserConfig.clearConfig();
        UserConfig.setCurrentUser(0);
        NotificationCenter.getInstance().postNotificationName(NotificationCenter.appDidLogout);
    }
}
