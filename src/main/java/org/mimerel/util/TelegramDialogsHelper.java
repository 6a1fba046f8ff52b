package org.mimerel.util;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.mimerel.data.util.BaseSubscriber;
import org.mimerel.getgems.R;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Adapters.DialogsAdapter;

import rx.Subscription;
import rx.functions.Action1;

public class TelegramDialogsHelper {

    private static final String TAG = TelegramDialogsHelper.class.getSimpleName();

    private static TelegramDialogsHelper sInstance = new TelegramDialogsHelper();
    public ArrayList<TLRPC.Dialog> dialogsSingleOnly = new ArrayList<>();
    public ArrayList<TLRPC.Dialog> dialogsGroupsOnly = new ArrayList<>();
    public ArrayList<TLRPC.Dialog> dialogsChannelsOnly = new ArrayList<>();
    public ArrayList<TLRPC.Dialog> dialogsBotsOnly = new ArrayList<>();
    public ArrayList<TLRPC.Dialog> dialogsFavOnly = new ArrayList<>();

    private Subscription mSubscription;
    List<TypeInfo> mTypeInfos = new ArrayList<>();

    Set<String> mFavDialog = new HashSet<>();

    public TelegramDialogsHelper() {
        mTypeInfos.add(new TypeInfo(R.string.DialogsAllTitle, R.drawable.list_single));
        mTypeInfos.add(new TypeInfo(org.telegram.messenger.R.string.DialogsUsersTitle, R.drawable.list_single));
        mTypeInfos.add(new TypeInfo(org.telegram.messenger.R.string.DialogsGroupsTitle,
                org.telegram.messenger.R.drawable.list_group));
        mTypeInfos.add(new TypeInfo(org.telegram.messenger.R.string.DialogsChannelsTitle,
                org.telegram.messenger.R.drawable.list_broadcast));
        mTypeInfos.add(new TypeInfo(org.telegram.messenger.R.string.DialogsBotsTitle,
                org.telegram.messenger.R.drawable.bot_list));
        mTypeInfos.add(new TypeInfo(org.telegram.messenger.R.string.DialogsFavTitle, R.drawable.star));

        mFavDialog = SharedPrefUtil.readStringSet(ApplicationLoader.applicationContext, "gem-shared", "fav-dialogs", null);
    }

    public static List<TypeInfo> getTypeInfos() {
        sInstance.updateUnreadCounter();
        return sInstance.mTypeInfos;
    }

    public static void addToFavourites(long dialogID) {
        if (sInstance.mFavDialog == null) {
            sInstance.mFavDialog = new HashSet<>();
        }
        sInstance.mFavDialog.add(String.valueOf(dialogID));

        List<TLRPC.Dialog> list = MessagesController.getInstance().dialogs.mList;
        for (TLRPC.Dialog d : list) {
            if (d.id == dialogID)
                sInstance.dialogsFavOnly.add(d);
        }
        SharedPrefUtil.saveStringSet(ApplicationLoader.applicationContext, "gem-shared", "fav-dialogs", sInstance.mFavDialog);
    }

    public static void removeToFavourites(long dialogID) {
        if (sInstance.mFavDialog != null) {
            sInstance.mFavDialog.remove(String.valueOf(dialogID));

            Iterator<TLRPC.Dialog> d = sInstance.dialogsFavOnly.iterator();
            while (d.hasNext()) {
                if (d.next().id == dialogID){
                    d.remove();
                    break;
                }
            }

            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    NotificationCenter.getInstance().postNotificationName(NotificationCenter.dialogsNeedReload);
                }
            });
            SharedPrefUtil.saveStringSet(ApplicationLoader.applicationContext, "gem-shared", "fav-dialogs", sInstance.mFavDialog);
        }
    }

    public static boolean isFavDialog(long dialogID) {
        return sInstance.mFavDialog != null && sInstance.mFavDialog.contains(String.valueOf(dialogID));
    }

    public static ArrayList<TLRPC.Dialog> getDialogsArray(int type) {
        if (type == 0) {
            return MessagesController.getInstance().dialogs.getList();
        } else if (type == 1) {
            return MessagesController.getInstance().dialogsServerOnly;
        } else if (type == 2) {
            return MessagesController.getInstance().dialogsGroupsOnly;
        } else if (type == 3) {
            return sInstance.dialogsChannelsOnly;
        } else if (type == 4) {
            return sInstance.dialogsBotsOnly;
        } else if (type == 5) {
            return sInstance.dialogsSingleOnly;
        } else if (type == 6) {
            return sInstance.dialogsGroupsOnly;
        } else if (type == 7) {
            return sInstance.dialogsFavOnly;
        }

        return null;
    }

    public static void create() {
        sInstance.subscribe();
    }

    public static void destroy() {
        sInstance.unsubscribe();
    }

    private void subscribe() {
        mSubscription = MessagesController.getInstance().dialogs.asObservable()
                .doOnNext(new Action1<ObservableList.Type>() {
                    @Override
                    public void call(ObservableList.Type type) {
                        switch (type) {
                            case CLEAR:
                                notifyClear();
                                break;
                            case SORT:
                                notifySort();
                                break;
                            default:
                                notifyDataSetChanged(MessagesController.getInstance().dialogs.getList());
                                break;
                        }
                    }
                }).subscribe(new BaseSubscriber<ObservableList.Type>(TAG));
    }

    private void notifySort() {
        sort(dialogsBotsOnly);
        sort(dialogsChannelsOnly);
        sort(dialogsSingleOnly);
        sort(dialogsGroupsOnly);
        sort(dialogsFavOnly);
    }

    private void sort(List<TLRPC.Dialog> dialogs) {
        // newest message first
        Collections.sort(dialogs, new Comparator<TLRPC.Dialog>() {
            @Override
            public int compare(TLRPC.Dialog dialog, TLRPC.Dialog dialog2) {
                if (dialog.last_message_date == dialog2.last_message_date) {
                    return 0;
                } else if (dialog.last_message_date < dialog2.last_message_date) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });
    }

    private void notifyClear() {
        dialogsSingleOnly.clear();
        dialogsChannelsOnly.clear();
        dialogsBotsOnly.clear();
        dialogsGroupsOnly.clear();
        dialogsFavOnly.clear();
        Iterator<TypeInfo> it = mTypeInfos.iterator();
        while (it.hasNext()) {
            it.next().count = 0;
        }
    }

    private void unsubscribe() {
        if (!mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    private void notifyDataSetChanged(List<TLRPC.Dialog> dialogs) {
        notifyClear();

        for (TLRPC.Dialog dialog : dialogs) {
            if (mFavDialog != null && mFavDialog.contains(String.valueOf(dialog.id))) {
                dialogsFavOnly.add(dialog);
                mTypeInfos.get(5).count += dialog.unread_count;
            }

            int type = determineType(dialog);
            switch (type) {
                case 3: {
                    mTypeInfos.get(0).count += dialog.unread_count;
                    mTypeInfos.get(3).count += dialog.unread_count;
                    dialogsChannelsOnly.add(dialog);
                    break;
                }
                case 4: {
                    mTypeInfos.get(0).count += dialog.unread_count;
                    mTypeInfos.get(4).count += dialog.unread_count;
                    dialogsBotsOnly.add(dialog);
                    break;
                }
                case 5: {
                    mTypeInfos.get(0).count += dialog.unread_count;
                    mTypeInfos.get(1).count += dialog.unread_count;
                    dialogsSingleOnly.add(dialog);
                    break;
                }
                case 6: {
                    mTypeInfos.get(0).count += dialog.unread_count;
                    mTypeInfos.get(2).count += dialog.unread_count;
                    dialogsGroupsOnly.add(dialog);
                    break;
                }
            }
        }
        notifySort();

        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.dialogsNeedReload);
            }
        });
    }

    private void updateUnreadCounter() {
        for (TypeInfo typeInfo : mTypeInfos) {
            typeInfo.count = 0;
        }

        for (TLRPC.Dialog dialog : dialogsSingleOnly) {
            mTypeInfos.get(1).count += dialog.unread_count;
            mTypeInfos.get(0).count += dialog.unread_count;
        }

        for (TLRPC.Dialog dialog : dialogsGroupsOnly) {
            mTypeInfos.get(2).count += dialog.unread_count;
            mTypeInfos.get(0).count += dialog.unread_count;
        }

        for (TLRPC.Dialog dialog : dialogsChannelsOnly) {
            mTypeInfos.get(3).count += dialog.unread_count;
            mTypeInfos.get(0).count += dialog.unread_count;
        }

        for (TLRPC.Dialog dialog : dialogsBotsOnly) {
            mTypeInfos.get(4).count += dialog.unread_count;
            mTypeInfos.get(0).count += dialog.unread_count;
        }

        for (TLRPC.Dialog dialog : dialogsFavOnly) {
            mTypeInfos.get(5).count += dialog.unread_count;
        }
    }

    // Returns the dialog type as used by getDialogsArray:
    // 3 channel, 4 bot, 5 user or secret chat, 6 group, 0 unknown
    private int determineType(TLRPC.Dialog dialog) {
        TLRPC.EncryptedChat encryption = null;
        TLRPC.User user = null;
        TLRPC.Chat chat = null;

        int lower_id = (int) dialog.id;
        int high_id = (int) (dialog.id >> 32);
        if (lower_id != 0) {
            if (high_id == 1) {
                chat = MessagesController.getInstance().getChat(lower_id);
            } else {
                if (lower_id < 0) {
                    chat = MessagesController.getInstance().getChat(-lower_id);
                } else {
                    user = MessagesController.getInstance().getUser(lower_id);
                }
            }
        } else {
            encryption = MessagesController.getInstance().getEncryptedChat(high_id);
            if (encryption != null) {
                user = MessagesController.getInstance().getUser(encryption.user_id);
            }
        }

        int type;
        if (chat != null) {
            if (ChatObject.isChannel(chat)) {
                type = 3;
            } else {
                type = 6;
            }
        } else if (encryption != null) {
            type = 5;
        } else {
            if (user != null) {
                if (user.bot) {
                    type = 4;
                } else {
                    type = 5;
                }
            } else {
                type = 0;
            }
        }

        return type;
    }

    public static class TypeInfo {
        int stringId;
        int imageResource;
        int count;

        public TypeInfo(int id, int resId) {
            stringId = id;
            imageResource = resId;
        }

        public int getString() {
            return stringId;
        }

        public int getCount() {
            return count;
        }

        public int getImageResource() {
            return imageResource;
        }
    }

    public static class OnClickListener implements View.OnClickListener {
        DialogsAdapter mDialogsAdapter;
        int mType;

        public OnClickListener(DialogsAdapter dialogsAdapter, int type) {
            mDialogsAdapter = dialogsAdapter;
            mType = type;
        }

        @Override
        public void onClick(View view) {
            mDialogsAdapter.setType(mType);
            mDialogsAdapter.notifyDataSetChanged();
        }
    }
}
