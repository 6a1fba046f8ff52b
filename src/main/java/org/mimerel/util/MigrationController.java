/*
 * Runs one-time upgrade steps keyed on a version number kept in the "gem-shared" preferences, plus
 * a UI step that follows one of them. migrateUserConfig compares the stored version with fixed
 * thresholds, resets sync timestamps and flags, and arms ASK_FOR_PASSCODE when a wallet exists.
 * uiMigration later reads that flag, asks for a PIN and migrates the wallet with it, then clears
 * the flag and sets DONE_ASK_FOR_PASSCODE so the step is not armed again. migrateStickers
 * separately uninstalls a fixed list of sticker sets once and records completion in
 * IS_OLD_STICKERS_REMOVED. Every flag lives in that same preferences file.
 */
package org.mimerel.util;

import android.content.Context;
import android.content.DialogInterface;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mimerel.data.bitcoin.SpvAPi;
import org.mimerel.domain.UseCaseFactory;
import org.mimerel.getgems.R;
import org.mimerel.presentation.preferances.BitcoinPreference;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.query.StickersQuery;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;

import rx.Subscriber;

public class MigrationController {

    private static final String TAG = MigrationController.class.getSimpleName();

    /**
     * Created eagerly with the class, and the private constructor leaves getInstance as the only
     * way in, so every caller shares one mDialog.
     */
    private static MigrationController sInstance = new MigrationController();

    private MigrationController() {}

    public static MigrationController getInstance() {
        return sInstance;
    }

    /**
     * Set by migrateUserConfig and cleared by a completed wallet migration in uiMigration; while
     * it is set, uiMigration shows the PIN dialog.
     */
    private static final String ASK_FOR_PASSCODE = "ask-for-passcode_1";
    /**
     * Written true only after the wallet migration completes, and checked by migrateUserConfig so
     * the prompt is not armed again afterwards.
     */
    private static final String DONE_ASK_FOR_PASSCODE = "done_ask-for-passcode_1";
    public static final String IS_OLD_STICKERS_REMOVED = "old-stickers-removed";
    public static final String LATEST_VERSION_KEY = "latest-version";

    /**
     * Sticker set short names uninstalled by migrateStickers. The list has 92 entries, and size()
     * counts repeated names too. The completion check in migrateStickers counts each installed entry.
     */
    private static final List<String> PACKS = Arrays.asList("hello_pack", "no_pack", "thanks_pack", "yes_pack",
            "goodnight_pack", "miss_you", "ok_pack", "lol_pack", "problem_pack", "no_problem", "bye_pack", "oops_pack",
            "please_pack", "loveu_pack", "what_pack", "joking_pack", "morning_pack", "omg_pack", "awesome_pack",
            "fml_shit", "dont_worry", "nice_day", "loser_pack", "success_pack", "fail_pack", "pride_pack",
            "maybe_pack", "wtf_pack", "idk_pack", "birthday_pack", "winter_pack", "welcome_pack", "like_pack",
            "kiss_pack", "rain_pack", "call_pack", "job_pack", "help_pack", "shop_pack", "play_pack", "why_pack",
            "bitcoin_pack", "gem_pack", "home_pack", "hot_pack", "cold_pack", "time_pack", "job_pack", "map_pack",
            "pizza_pack", "burger_pack", "beer_pack", "coffee_pack", "movie_pack", "global_pack", "money_pack",
            "ouch_pack", "congrats_pack", "goodluck_pack", "whatever_pack", "dislike_pack", "idea_pack", "cheers_pack",
            "wow_pack", "sexy_pack", "secret_pack", "gift_pack", "selfie_pack", "sad_pack", "happy_pack", "scared_pack",
            "have_fun", "hungry_pack", "yuck_pack", "cute_pack", "party_pack", "urgent_pack", "sorry_pack",
            "crazy_pack", "weekend_pack", "vacay_pack", "cool_pack", "peace_pack", "friends_pack", "fast_pack",
            "slow_pack", "tired_pack", "movie_pack", "stop_pack", "wait_pack", "awkward_pack", "mad_pack");

    /**
     * Non-null while the PIN dialog is up; the dismiss listener resets it, which is what lets
     * uiMigration show a dialog again.
     */
    private MaterialDialog mDialog;

    /**
     * Applies every upgrade block whose threshold lies above the stored version, in ascending
     * order, then stores the current version. The blocks are independent ifs, so an old version
     * runs several: for a stored 500, the <474, <495 and <=499 blocks are skipped and the <502 and
     * <505 blocks both run. Returns true only when the passcode prompt was armed, the flag that
     * uiMigration then acts on.
     */
    public boolean migrateUserConfig(Context context) {
        boolean shown = false;
        // A missing key reads as 519, so a fresh install skips every block below and only records
        // the version.
        int previousVersion = loadPreviousVersion(context);

        if (previousVersion < 474) {
            Logger.info(TAG, "Migration previousVersion < 474");
            // Only a device that already has a wallet and has not finished the PIN migration is
            // prompted.
            if (SpvAPi.getInstance().hasWallet(context) && !isSet(context, DONE_ASK_FOR_PASSCODE, false)) {
                BitcoinPreference.getInstance().setEnabled(true);
                set(context, ASK_FOR_PASSCODE, true);
                shown = true;
            }
        }

        if (previousVersion < 495) {
            SharedPrefUtil.saveLong(context, "gem-shared", "timestamp", 0L);
            SharedPrefUtil.saveLong(context, "gem-shared", "contacts-timestamp", 0L);
            String key = "force-no-dialog";
            // Reading with default false and writing the result back turns an absent key into a
            // stored false and leaves a present value unchanged.
            boolean isForceNoDialog = SharedPrefUtil.readBoolean(context, "gem-shared", key, false);
            SharedPrefUtil.saveBoolean(context, "gem-shared", key, isForceNoDialog);
        }

        // Uses <= unlike the other checks, so a stored 499 still runs this block.
        if (previousVersion <= 499) {
            GeneralPreferences.getInstance().setSignupRewardValue(25);
            GeneralPreferences.getInstance().save(context);
        }

        if (previousVersion < 502) {
            SharedPrefUtil.saveLong(context, "gem-shared", "timestamp", 0L);
        }

        if (previousVersion < 505) {
            SharedPrefUtil.saveLong(context, "gem-shared", "timestamp", 0L);
            String key = "should-clear-tx-table";
            SharedPrefUtil.saveBoolean(context, "gem-shared", key, true);
        }

        // Stored even when no block ran, so the next call compares against this version and skips
        // the blocks it has already passed.
        saveCurrentVersion(context);

        return shown;
    }

    /**
     * Does nothing once IS_OLD_STICKERS_REMOVED is set. Otherwise it reloads stickers, then on the
     * storage queue looks up each PACKS name among the loaded sets and sends one uninstall request
     * per hit. The flag is stored only after every request has answered.
     */
    public void migrateStickers(final Context context) {
        if (!isSet(context, IS_OLD_STICKERS_REMOVED, false)) {

            // Reload stickers and remove stickers
            StickersQuery.loadStickers(true, true);
            MessagesStorage.getInstance().getStorageQueue().postRunnable(new Runnable() {
                @Override
                public void run() {
                    // With no stickers loaded nothing is sent and the flag stays unset, so the
                    // next call tries again. The same holds when none of the listed packs is
                    // installed, since expected is then 0 and no callback ever runs.
                    if (!StickersQuery.getAllStickers().isEmpty()) {
                        final MutableInt mutableInt = new MutableInt(0);
                        // Installed sets are listed before any request goes out, so an uninstall
                        // that lands meanwhile does not change how many requests are expected.
                        final List<TLRPC.TL_messages_stickerSet> installed = new ArrayList<>();
                        for (String pack : PACKS) {
                            // A name listed twice in PACKS adds the same set twice, which gives it
                            // two uninstall requests and two counted callbacks.
                            TLRPC.TL_messages_stickerSet set = StickersQuery.getStickerSetByName(pack);
                            if (set != null) {
                                installed.add(set);
                            }
                        }
                        final int expected = installed.size();
                        for (TLRPC.TL_messages_stickerSet stickerSetByName : installed) {
                            // The request names the set by the id and access_hash of the installed
                            // copy found above.
                            TLRPC.TL_inputStickerSetID stickerSet = new TLRPC.TL_inputStickerSetID();
                            stickerSet.access_hash = stickerSetByName.set.access_hash;
                            stickerSet.id = stickerSetByName.set.id;

                            TLRPC.TL_messages_uninstallStickerSet req = new TLRPC.TL_messages_uninstallStickerSet();
                            req.stickerset = stickerSet;

                            ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
                                @Override
                                public void run(TLObject response, final TLRPC.TL_error error) {
                                    AndroidUtilities.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Counted on the UI thread, so callbacks never
                                            // increment concurrently. Errors count the same as
                                            // successes. The flag is written and stickers
                                            // reloaded only when the count reaches the number
                                            // of requests sent.
                                            mutableInt.value++;
                                            if (mutableInt.value == expected) {
                                                MigrationController.this.set(context, IS_OLD_STICKERS_REMOVED, true);
                                                // Runs once, after the last response has been
                                                // counted.
                                                StickersQuery.loadStickers(false, true);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * A missing key yields 519, the same number saveCurrentVersion writes.
     */
    private static int loadPreviousVersion(Context context) {
        return SharedPrefUtil.readInt(context, "gem-shared", LATEST_VERSION_KEY, 519);
    }

    private static void saveCurrentVersion(Context context) {
        SharedPrefUtil.saveInt(context, "gem-shared", LATEST_VERSION_KEY, 519);
    }

    private boolean isSet(Context context, String key, boolean defaultValue) {
        return SharedPrefUtil.readBoolean(context, "gem-shared", key, defaultValue);
    }

    private void set(Context context, String key, boolean value) {
        SharedPrefUtil.saveBoolean(context, "gem-shared", key, value);
    }

    /**
     * Shows the PIN dialog when ASK_FOR_PASSCODE is set and no dialog is already up. Returns false
     * only when no dialog is up and the flag is clear; a dialog that is already showing also
     * counts as shown.
     */
    public boolean uiMigration(final LaunchActivity activity) {
        final Context context = activity;
        boolean shown = true;
        if (mDialog == null) {
            if (isSet(context, ASK_FOR_PASSCODE, false)) {
                mDialog = PincodeDialogUtil.migrationPinCode(context, false, new PincodeDialogUtil.Callback() {
                    @Override
                    public void onPinSelected(final String pin) {
                        // The chosen PIN drives the wallet migration use case, and the progress
                        // indicator stays up until it errors or completes.
                        activity.needShowProgress();
                        UseCaseFactory.getInstance().createMigrateBitcoinWallet().setPin(pin)
                                .execute(new Subscriber<Boolean>() {
                                    @Override
                                    public void onError(Throwable e) {
                                        activity.needHideProgress();
                                        String message = e.getLocalizedMessage();
                                        // The error text USER_PINHASH_MISMATCH is swapped for the
                                        // localized wrong-PIN string; any other message is shown
                                        // as it is.
                                        if ("USER_PINHASH_MISMATCH".equals(message)) {
                                            message = context.getString(R.string.GemsPinCodeIncorrect);
                                        }
                                        activity.needShowErrorAlert(message, new BaseFragment.DialogClickListener() {
                                            @Override
                                            public void onPositive() {
                                                // Confirming the error calls uiMigration again. Only
                                                // onCompleted clears ASK_FOR_PASSCODE, so the flag
                                                // is still set, and a fresh dialog appears if the
                                                // previous one was dismissed.
                                                uiMigration(activity);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCompleted() {
                                        activity.needHideProgress();
                                        // Marks both PIN kinds as set and stores the PIN before
                                        // clearing the ask flag and setting the done flag, so a
                                        // later migrateUserConfig does not re-arm the prompt.
                                        GeneralPreferences.getInstance().setHasGemTxPinCode(true);
                                        GeneralPreferences.getInstance().setHasBtcPinCode(true);
                                        SecuredPreference.getInstance().setPinCode(pin);
                                        MigrationController.this.set(context, ASK_FOR_PASSCODE, false);
                                        MigrationController.this.set(context, DONE_ASK_FOR_PASSCODE, true);
                                        UserConfig.saveConfig(false);
                                        UseCaseFactory.getInstance().createBitcoinSetAddress().execute();
                                    }

                                    @Override
                                    public void onNext(Boolean aBoolean) { }
                                });
                    }
                });
                // Clearing mDialog on dismiss lets the next uiMigration create a new dialog;
                // without it the method would keep returning true without showing anything.
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mDialog = null;
                    }
                });
                mDialog.show();
            } else {
                shown = false;
            }
        }
        return shown;
    }
}
