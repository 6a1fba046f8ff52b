// Stand-in for the host messenger app: sticker sets. The in-memory messenger knows a set by its
// pack name once asked for it (it keeps no sticker files, so a set has no documents); each account
// has its own installed sets.
package org.telegram.messenger.query;

import android.content.Context;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.HashMap;

public class StickersQuery {

    private static final HashMap<String, TLRPC.TL_messages_stickerSet> sSets = new HashMap<>();
    private static final HashMap<Integer, ArrayList<TLRPC.TL_messages_stickerSet>> sInstalled = new HashMap<>();

    /** The set named by short name (made when new) or by id (null when unknown). */
    public static synchronized TLRPC.TL_messages_stickerSet findStickerSet(TLRPC.InputStickerSet input) {
        if (input.short_name != null) {
            String name = input.short_name.toLowerCase();
            TLRPC.TL_messages_stickerSet set = sSets.get(name);
            if (set == null) {
                sSets.put(name, set = new TLRPC.TL_messages_stickerSet());
                set.set = new TLRPC.StickerSet();
                set.set.id = sSets.size();
                set.set.access_hash = Utilities.random.nextLong();
                set.set.short_name = input.short_name;
                set.set.title = input.short_name;
            }
            return set;
        }
        for (TLRPC.TL_messages_stickerSet set : sSets.values()) {
            if (set.set.id == input.id) {
                return set;
            }
        }
        return null;
    }

    /** The signed-in user's installed sets, newest first. */
    public static synchronized ArrayList<TLRPC.TL_messages_stickerSet> getStickerSets() {
        ArrayList<TLRPC.TL_messages_stickerSet> sets = sInstalled.get(UserConfig.getClientUserId());
        if (sets == null) {
            sInstalled.put(UserConfig.getClientUserId(), sets = new ArrayList<>());
        }
        return sets;
    }

    public static synchronized void setInstalled(TLRPC.TL_messages_stickerSet set, boolean installed) {
        getStickerSets().remove(set);
        if (installed) {
            getStickerSets().add(0, set);
        }
    }

    /** The sets are read straight from the in-memory state; this tells the screens to show them again. */
    public static void loadStickers(boolean cache, boolean force) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.getInstance().postNotificationName(NotificationCenter.stickersDidLoaded);
            }
        });
    }

    public static synchronized TLRPC.TL_messages_stickerSet getStickerSetByName(String name) {
        for (TLRPC.TL_messages_stickerSet set : getStickerSets()) {
            if (set.set.short_name.equalsIgnoreCase(name)) {
                return set;
            }
        }
        return null;
    }

    public static synchronized boolean isStickerPackInstalled(long id) {
        for (TLRPC.TL_messages_stickerSet set : getStickerSets()) {
            if (set.set.id == id) {
                return true;
            }
        }
        return false;
    }

    public static synchronized ArrayList<TLRPC.Document> getAllStickers() {
        ArrayList<TLRPC.Document> documents = new ArrayList<>();
        for (TLRPC.TL_messages_stickerSet set : getStickerSets()) {
            documents.addAll(set.documents);
        }
        return documents;
    }

    /**
     * hide and context are ignored, so this always asks to uninstall the set, where the app hides
     * the set, or shows it again, when hide is non-zero.
     */
    public static void removeStickersSet(Context context, TLRPC.StickerSet stickerSet, int hide) {
        TLRPC.TL_messages_uninstallStickerSet req = new TLRPC.TL_messages_uninstallStickerSet();
        req.stickerset = new TLRPC.TL_inputStickerSetID();
        req.stickerset.id = stickerSet.id;
        req.stickerset.access_hash = stickerSet.access_hash;
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                loadStickers(false, true);
            }
        });
    }
}
