/*
 * Bridges the sticker-message library to the messenger's sticker storage. init loads the listed
 * packs and registers a delegate that turns sticker ids into ImageReceiver-backed drawables, then
 * sets the viral text. preprocess and decodeMessagePreview pass message text through the shared
 * StickerMessage decoder, attaching a document media when a message is a single known sticker.
 * loadStickers reads cached sticker sets from the local database on the storage queue and hands
 * them to StickersQuery, then installs requested packs not yet present on the stage queue.
 * sendGifs builds and sends one GIF document per URI, and setParentView binds each sticker span's
 * drawable to the view showing it.
 */
package org.mimerel.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mimerel.getgems.R;
import org.mimerel.getgems.util.Logger;
import org.mimerel.messenger.GetGems;
import org.mimerel.stickermessage.StickerMessage;
import org.mimerel.stickermessage.core.StickerMessageDecoder;
import org.mimerel.stickermessage.core.network.GiphyReader;
import org.mimerel.stickermessage.core.spans.StickerSpan;
import org.telegram.SQLite.SQLiteCursor;
import org.telegram.android.AndroidUtilities;
import org.telegram.android.ImageReceiver;
import org.telegram.android.MessageObject;
import org.telegram.android.MessagesStorage;
import org.telegram.android.SendMessagesHelper;
import org.telegram.android.query.StickersQuery;
import org.telegram.messenger.ByteBufferDesc;
import org.telegram.messenger.ConnectionsManager;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.RPCRequest;
import org.telegram.messenger.TLObject;
import org.telegram.messenger.TLRPC;
import org.telegram.messenger.Utilities;

public class StickerMessageUtil {

    /**
     * Guards init so the pack load, delegate and viral text are set up once; it becomes true only
     * after all three steps have run.
     */
    private static boolean sInitialized;

    /**
     * Short names of the sticker packs that loadStickers installs when the local cache lacks them;
     * the first entry stays visible while all later entries form HIDDEN_PACKS.
     */
    public static final List<String> PACKS = Arrays.asList(
            "GetGemsTips",
            "hello_pack",
            "no_pack",
            "thanks_pack",
            "yes_pack",
            "goodnight_pack",
            "miss_you",
            "ok_pack",
            "lol_pack",
            "problem_pack",
            "no_problem",
            "bye_pack",
            "oops_pack",
            "please_pack",
            "loveu_pack",
            "what_pack",
            "joking_pack",
            "morning_pack",
            "omg_pack",
            "awesome_pack",
            "fml_shit",
            "dont_worry",
            "nice_day",
            "loser_pack",
            "success_pack",
            "fail_pack",
            "pride_pack",
            "maybe_pack",
            "wtf_pack",
            "idk_pack",
            "birthday_pack",
            "winter_pack",
            "welcome_pack",
            "like_pack",
            "kiss_pack",
            "rain_pack",
            "call_pack",
            "job_pack",
            "help_pack",
            "shop_pack",
            "play_pack",
            "why_pack",
            "bitcoin_pack",
            "gem_pack",
            "home_pack",
            "hot_pack",
            "cold_pack",
            "time_pack",
            "job_pack",
            "map_pack",
            "pizza_pack",
            "burger_pack",
            "beer_pack",
            "coffee_pack",
            "movie_pack",
            "global_pack",
            "money_pack",
            "ouch_pack",
            "congrats_pack",
            "goodluck_pack",
            "whatever_pack",
            "dislike_pack",
            "idea_pack",
            "cheers_pack",
            "wow_pack",
            "sexy_pack",
            "secret_pack",
            "gift_pack",
            "selfie_pack",
            "sad_pack",
            "happy_pack",
            "scared_pack",
            "have_fun",
            "hungry_pack",
            "yuck_pack",
            "cute_pack",
            "party_pack",
            "urgent_pack",
            "sorry_pack",
            "crazy_pack",
            "weekend_pack",
            "vacay_pack",
            "cool_pack",
            "peace_pack",
            "friends_pack",
            "fast_pack",
            "slow_pack",
            "tired_pack",
            "movie_pack",
            "stop_pack",
            "wait_pack",
            "awkward_pack",
            "mad_pack"
    );

    /**
     * A view over every pack after the first. When the feature is turned off,
     * onFeatureEnabledChange uninstalls any hidden set whose short name is in this list.
     */
    public static final List<String> HIDDEN_PACKS = PACKS.subList(1, PACKS.size());

    private final static String TAG = StickerMessageUtil.class.getSimpleName();

    public static void init() {
        if (!sInitialized) {
            // Prepare all
            loadStickers(PACKS, true);

            // The decoder resolves sticker ids through this delegate. Each callback looks the id
            // up in StickersQuery's loaded sets, so an id resolves only after loadStickers has fed
            // those sets in; unknown ids yield null or false.
            getInstance().setIStickersDrawableSupplier(new StickerMessage.Delegate() {
                @Override
                public Drawable getStickerDrawableById(long id, int width, int height) {
                    TLRPC.Document stickerById = StickersQuery.getStickerById(id);
                    if (stickerById != null) {
                        return new SMDrawable(stickerById, width, height);
                    }
                    return null;
                }

                @Override
                public Drawable getStickerDrawableById(ImageView imageView, long id, int width, int height) {
                    TLRPC.Document stickerById = StickersQuery.getStickerById(id);
                    if (stickerById != null) {
                        return new SMDrawable(imageView, stickerById, width, height);
                    }
                    return null;
                }

                @Override
                public boolean hasId(long telegramStickerId) {
                    return StickersQuery.getStickerById(telegramStickerId) != null;
                }

                @Override
                public void onFeatureEnabledChange(boolean enable) {
                    // Resetting the flag means StickersQuery no longer treats its sets as loaded
                    // after the feature toggles.
                    StickersQuery.stickersLoaded = false;
                    Logger.info(TAG, "onFeatureEnabledChange " + enable);
                    // Only disabling removes anything: each hidden set whose short name is in
                    // HIDDEN_PACKS gets an uninstall request, and enabling removes nothing here.
                    if (!enable) {
                        List<TLRPC.TL_messages_stickerSet> hiddenStickers = StickersQuery.getHiddenStickers();
                        for (TLRPC.TL_messages_stickerSet stickerSet : hiddenStickers) {
                            String name = stickerSet.set.short_name;
                            if (HIDDEN_PACKS.contains(name)) {
                                Logger.info(TAG, "removing " + name);
                                removeStickersSet(stickerSet.set);
                            }
                        }
                    }
                }
            });
            // The viral text is the ViralStickerText string with the user's referral URL filled
            // in; it is handed to the decoder.
            String viralString = GetGems.sContext.getString(R.string.ViralStickerText, GetGems.referralCenter().getReferralUrl());
            getInstance().setViralString(viralString);
            sInitialized = true;
        }
    }

    /**
     * Builds an input set reference from the set's id and access hash and sends an uninstall
     * request. The callback is empty, so neither the response nor an error changes any local state
     * here.
     */
    private static void removeStickersSet(TLRPC.StickerSet stickerSet) {
        TLRPC.TL_inputStickerSetID tl_inputStickerSetID = new TLRPC.TL_inputStickerSetID();
        tl_inputStickerSetID.access_hash = stickerSet.access_hash;
        tl_inputStickerSetID.id = stickerSet.id;


        TLRPC.TL_messages_uninstallStickerSet req = new TLRPC.TL_messages_uninstallStickerSet();
        req.stickerset = tl_inputStickerSetID;
        ConnectionsManager.getInstance().performRpc(req, new RPCRequest.RPCRequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
            }
        });
    }

    /**
     * Decodes the message text. When the whole text is one sticker with a non-zero id that
     * StickersQuery knows, message.media is replaced with a document media for that sticker;
     * otherwise the message is left as it was. The decode result is returned either way.
     */
    public static StickerMessageDecoder.Result preprocess(TLRPC.Message message) {
        StickerMessageDecoder.Result result = getInstance().decodeMessage(message.message);
        if (result.isStickerOnly()) {
            long id = result.getStickerOnlyId();
            if (id != 0) {
                final TLRPC.TL_messageMediaDocument media = new TLRPC.TL_messageMediaDocument();
                media.document = StickersQuery.getStickerById(id);
                if (media.document != null) {
                    message.media = media;
                }
            }
        }
        return result;
    }

    /**
     * Returns only the text of the decoder's preview result.
     */
    public static CharSequence decodeMessagePreview(CharSequence messageString) {
        return getInstance().decodeMessagePreview(messageString).getCharSequence();
    }

    /**
     * Each call asks StickerMessage for its instance, passing the app context and
     * FileLoader.getDirectory(4) as its storage directory.
     */
    private static StickerMessage getInstance() {
        return StickerMessage.getInstance(GetGems.sContext, FileLoader.getInstance().getDirectory(4));
    }

    /**
     * Sends one message per GIF URI, in list order. Each document has id 0 and dc_id 0, and a
     * thumbnail whose location is unavailable and which carries only the URI's width and height.
     * The normal URL is passed as both the original and the current path.
     */
    public static void sendGifs(List<GiphyReader.GifUri> gifUris, long dialogId, MessageObject replyingMessageObject) {
        for (GiphyReader.GifUri gifUri : gifUris) {
            final TLRPC.TL_document document = new TLRPC.TL_document();
            document.id = 0;
            document.date = ConnectionsManager.getInstance().getCurrentTime();
            final TLRPC.TL_documentAttributeFilename fileName = new TLRPC.TL_documentAttributeFilename();
            fileName.file_name = "animation.gif";
            document.attributes.add(fileName);
            document.size = gifUri.getSize();
            document.dc_id = 0;
            document.mime_type = "image/gif";
            document.thumb = new TLRPC.TL_photoSize();
            document.thumb.w = gifUri.getWidth();
            document.thumb.h = gifUri.getHeight();
            document.thumb.size = 0;
            document.thumb.location = new TLRPC.TL_fileLocationUnavailable();
            document.thumb.type = "x";
            String originalPathFinal = gifUri.getNormalUrl();
            String pathFinal = gifUri.getNormalUrl();


            SendMessagesHelper.getInstance().sendMessage(document, originalPathFinal, pathFinal, dialogId, replyingMessageObject);
        }
    }

    /**
     * Rebinds the drawable of every StickerSpan in the message text to the given view. The cast
     * requires each span's drawable to be an SMDrawable, as the init delegate produces; any other
     * drawable throws ClassCastException.
     */
    public static void setParentView(MessageObject messageObject, View view) {
        Spannable buffer = Spannable.Factory.getInstance().newSpannable(messageObject.messageText);
        int start = 0;
        int end = messageObject.messageText.length();
        StickerSpan[] obj = buffer.getSpans(start, end, StickerSpan.class);

        for (StickerSpan stickerSpan : obj) {
            SMDrawable smDrawable = ((SMDrawable) stickerSpan.getDrawable());
            smDrawable.setParentView(view);
        }
    }

    /**
     * Forwards the internal viral text to the shared StickerMessage. Unlike the other helpers it
     * is an instance method, so it needs an instance of this class.
     */
    public void setInternalViralString(String viralString) {
        getInstance().setInternalViralString(viralString);
    }

    private static boolean isEnabled() {
        return StickerMessage.isEnabled();
    }

    /**
     * True while a load is queued or running. Any loadStickers call made meanwhile returns at once
     * and ignores its pack list, so the packs it asked for are not checked on that call.
     */
    private static boolean sLoadingUsers;
    public static void loadStickers(final List<String> packs, final boolean checkForSpecial) {
        LoggerImpl.debug("StickerQuery", "loadStickers packs");
        if (!sLoadingUsers) {
            sLoadingUsers = true;
            // The database read runs on the storage queue, so loadStickers returns before any
            // sticker is loaded.
            MessagesStorage.getInstance().getStorageQueue().postRunnable(new Runnable() {
                @Override
                public void run() {
                    ArrayList<TLRPC.TL_messages_stickerSet> newStickerArray = null;
                    int date = 0;
                    String hash = null;
                    try {
                        // Only the first row is read: a blob of serialized sticker sets, plus the
                        // cache date and hash.
                        SQLiteCursor cursor = MessagesStorage.getInstance().getDatabase().queryFinalized("SELECT data, date, hash FROM stickers_v2 WHERE 1");
                        if (cursor.next()) {
                            ByteBufferDesc data = MessagesStorage.getInstance().getBuffersStorage().getFreeBuffer(cursor.byteArrayLength(0));
                            // If the buffer or the blob is missing, newStickerArray stays null,
                            // but date and hash are still read from the row.
                            if (data != null && cursor.byteBufferValue(0, data.buffer) != 0) {
                                if (newStickerArray == null) {
                                    newStickerArray = new ArrayList<>();
                                }
                                // Blob layout is an int count, then count sets, each preceded by
                                // the constructor id that TLdeserialize uses to pick its type.
                                int count = data.readInt32(false);
                                for (int a = 0; a < count; a++) {
                                    TLRPC.TL_messages_stickerSet stickerSet = TLRPC.TL_messages_stickerSet.TLdeserialize(data, data.readInt32(false), false);
                                    newStickerArray.add(stickerSet);
                                }
                            }
                            date = cursor.intValue(1);
                            hash = cursor.stringValue(2);
                            MessagesStorage.getInstance().getBuffersStorage().reuseFreeBuffer(data);
                        }
                        cursor.dispose();
                    } catch (Exception e) {
                        FileLog.e("tmessages", e);
                    }

                    LoggerImpl.info("StickerQuery", "processing from db " + (newStickerArray == null ? "0" : newStickerArray.size()));
                    // Cleared before the results are processed, so a new load may start while this
                    // one is still finishing.
                    sLoadingUsers = false;
                    // Hands the cached sets (null if none were read), date and hash to
                    // StickersQuery; the delegate's id lookups depend on what it stores.
                    StickersQuery.processLoadedStickers(newStickerArray, true, date, hash);

                    final List<String> stickerNames = new ArrayList<>();

                    // Collects the short names of cached sets, skipping null entries, to decide
                    // which packs are already present.
                    if (newStickerArray != null) {
                        for (TLRPC.TL_messages_stickerSet tl_messages_stickerSet : newStickerArray) {
                            if (tl_messages_stickerSet != null && tl_messages_stickerSet.set != null) {
                                stickerNames.add(tl_messages_stickerSet.set.short_name);
                            }
                        }
                    }


                    // Installs run only when the caller asks for them and the feature is enabled;
                    // the comparison runs on the stage queue. For example, if the cache holds
                    // hello_pack and no_pack and packs is PACKS, every other name is queued for
                    // its own installStickers call.
                    if (checkForSpecial && isEnabled()) {
                        Utilities.stageQueue.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                List<String> needToLoad = new ArrayList<>();
                                for (String s : packs) {
                                    if (!stickerNames.contains(s)) {
                                        needToLoad.add(s);
                                    }
                                }

                                for (final String s : needToLoad) {
                                    LoggerImpl.info("StickerQuery", "trying to install pack " + s);
                                    // Each install is a separate task, so the installs run one
                                    // after another on the stage queue after this loop ends.
                                    Utilities.stageQueue.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            StickersQuery.installStickers(s);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Drawable that draws a sticker's thumbnail through an ImageReceiver. Its size is the
     * requested width and height in dp, or 45 dp for a side left at -1.
     */
    public static class SMDrawable extends Drawable {

        private static final String TAG = SMDrawable.class.getSimpleName();
        private ImageReceiver imageReceiver;

        /**
         * -1 means no size was given, and the intrinsic size then falls back to 45 dp; the same
         * holds for mWidth.
         */
        private int mHeight = -1;

        private int mWidth = -1;

        public SMDrawable(TLRPC.Document stickerById, int width, int height) {
            imageReceiver = new ImageReceiver();
            // Loads the document's thumbnail location as a webp image, and aspect fit keeps the
            // sticker's proportions within the drawn area.
            imageReceiver.setImage(stickerById.thumb.location, null, null, "webp", true);
            imageReceiver.setAspectFit(true);

            mWidth = width;
            mHeight = height;
        }

        public SMDrawable(ImageView imageView, TLRPC.Document stickerById, int width, int height) {
            this(stickerById, width, height);
            setParentView(imageView);
        }

        /**
         * Gives the receiver the view it should invalidate and turns on invalidate-all; the outer
         * setParentView calls this for spans that already exist.
         */
        public void setParentView(View view) {
            imageReceiver.setParentView(view);
            imageReceiver.setInvalidateAll(true);
        }


        @Override
        public void draw(Canvas canvas) {
            // The image is placed at the canvas origin at the intrinsic size, ignoring getBounds,
            // so it appears wherever the caller has translated the canvas.
            imageReceiver.setImageCoords(
                    0,
                    0,
                    getIntrinsicWidth(),
                    getIntrinsicHeight()
            );

            imageReceiver.draw(canvas);
        }

        /**
         * Alpha and color filter are accepted but have no effect on drawing.
         */
        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            // 0 is PixelFormat.UNKNOWN.
            return 0;
        }

        @Override
        public int getIntrinsicWidth() {
            // Example: width 30 gives dp(30) pixels, and width -1 gives dp(45).
            return mWidth == -1 ? AndroidUtilities.dp(45) : AndroidUtilities.dp(mWidth);
        }

        @Override
        public int getIntrinsicHeight() {
            return mHeight == -1 ? AndroidUtilities.dp(45) : AndroidUtilities.dp(mHeight);
        }
    }
}
