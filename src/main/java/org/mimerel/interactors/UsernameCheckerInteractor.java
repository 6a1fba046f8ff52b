/*
 * Validates a candidate username locally, then after a 300 ms delay asks Telegram whether it is
 * free and, if so, asks the GetGems backend as well. lastCheckName, checkRunnable and checkReqId
 * track the one check in flight; each call with a non-null name cancels the previous pending
 * runnable and RPC, and late replies are dropped unless lastCheckName still equals their name. All
 * outcomes go to the Callback given to the constructor.
 */
package org.mimerel.interactors;

import org.mimerel.api.requests.GemRequest;
import org.mimerel.messenger.GetGems;
import org.mimerel.util.LoggerImpl;
import org.telegram.android.AndroidUtilities;
import org.telegram.android.LocaleController;
import org.telegram.messenger.ConnectionsManager;
import org.telegram.messenger.R;
import org.telegram.messenger.RPCRequest;
import org.telegram.messenger.TLObject;
import org.telegram.messenger.TLRPC;
import org.telegram.messenger.UserConfig;

/**
 * This class will estimate whether a username is available or not.
 * If it's available to use the server will return TL_boolTrue object.
 */
public class UsernameCheckerInteractor {
    private static final String TAG = UsernameCheckerInteractor.class.getSimpleName();
    /**
     * Name of the check in flight; set to null on cancel so stale replies see a mismatch and are
     * ignored.
     */
    private String lastCheckName;
    private Runnable checkRunnable;
    /**
     * Id of the pending Telegram RPC, 0 when none; reset to 0 when the reply arrives so a later
     * cancel skips it.
     */
    private long checkReqId;
    private Callback callback;

    public UsernameCheckerInteractor(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onUsernameAvailable(String username);
        void onUsernameInUse(String errorMessage);
        void onUsernameChecking(String message);
        void onUsernameInvalid(String errorMessage);
    }

    /**
     * The order of checks decides which message is shown: underscore at either end, leading digit,
     * disallowed character, then length. Example: "1_ab" reports the leading-digit error rather
     * than the too-short one.
     */
    public void check(final String name) {
        if (callback == null) {
            return;
        }

        if (name == null) {
            return;
        }

        // Cancels the previous delayed check and its RPC before any validation, so even an invalid
        // name stops an older check from reporting.
        if (checkRunnable != null) {
            AndroidUtilities.cancelRunOnUIThread(checkRunnable);
            checkRunnable = null;
            lastCheckName = null;
            if (checkReqId != 0) {
                ConnectionsManager.getInstance().cancelRpc(checkReqId, true);
            }
        }

        if (name.startsWith("_") || name.endsWith("_")) {
            callback.onUsernameInvalid(LocaleController.getString("UsernameInvalid", R.string.UsernameInvalid));
            return;
        }

        for (int a = 0; a < name.length(); a++) {
            char ch = name.charAt(a);
            // Only the first character may not be a digit; digits elsewhere pass the character
            // check below.
            if (a == 0 && ch >= '0' && ch <= '9') {
                callback.onUsernameInvalid(
                        LocaleController.getString("UsernameInvalidStartNumber", R.string.UsernameInvalidStartNumber));
                return;
            }

            // Only ASCII letters, digits and underscore pass, so any other character, including
            // letters outside a–z and A–Z, is rejected.
            if (!(ch >= '0' && ch <= '9' || ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z' || ch == '_')) {
                callback.onUsernameInvalid(LocaleController.getString("UsernameInvalid", R.string.UsernameInvalid));
                return;
            }
        }

        // Lengths 5 to 32 inclusive pass; length is checked after the characters, so "ab!" reports
        // invalid rather than short.
        if (name.length() < 5) {
            callback.onUsernameInvalid(
                    LocaleController.getString("UsernameInvalidShort", R.string.UsernameInvalidShort));
            return;
        }

        if (name.length() > 32) {
            callback.onUsernameInvalid(LocaleController.getString("UsernameInvalidLong", R.string.UsernameInvalidLong));
            return;
        }

        TLRPC.User currentUser = UserConfig.getCurrentUser();
        String currentUsername = currentUser != null ? currentUser.username : null;
        // With no current user or no username the empty string is compared, which never equals a
        // name that got past the length checks.
        if (currentUsername == null) {
            currentUsername = "";
        }

        // Keeping one's own username counts as available without any network call; this path
        // passes the bare name to onUsernameAvailable, whereas the backend path passes a formatted
        // UsernameAvailable message.
        if (name.equals(currentUsername)) {
            callback.onUsernameAvailable(name);
            return;
        }

        callback.onUsernameChecking(LocaleController.getString("UsernameChecking", R.string.UsernameChecking));

        lastCheckName = name;
        // Runs on the UI thread once the delay ends; the RPC reply is posted back to the UI thread
        // before it touches the shared fields.
        checkRunnable = new Runnable() {
            @Override
            public void run() {
                LoggerImpl.info(TAG, "return running");
                TLRPC.TL_account_checkUsername req = new TLRPC.TL_account_checkUsername();
                req.username = name;
                checkReqId = ConnectionsManager.getInstance().performRpc(req,
                        new RPCRequest.RPCRequestDelegate() {
                    @Override
                    public void run(final TLObject response, final TLRPC.TL_error error) {
                        AndroidUtilities.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                LoggerImpl.info(TAG, "return TL_account_checkUsername");

                                checkReqId = 0;
                                // Drops replies for a name that is no longer the one being
                                // checked.
                                if (lastCheckName != null && lastCheckName.equals(name)) {
                                    // Telegram must answer TL_boolTrue; any error or other
                                    // response is reported as in use, and only a free name goes on
                                    // to the backend check.
                                    if (error == null && response instanceof TLRPC.TL_boolTrue) {
                                        LoggerImpl.info(TAG, "return TL_account_checkUsername inside");
                                        checkGemUserbase(name);
                                    } else {
                                        callback.onUsernameInUse(LocaleController.getString("UsernameInUse",
                                                R.string.UsernameInUse));
                                    }
                                }
                            }
                        });
                    }
                }, true, RPCRequest.RPCRequestClassGeneric | RPCRequest.RPCRequestClassFailOnServerErrors);
            }
        };

        // A new check within these 300 ms cancels this runnable before it sends anything, so fast
        // typing produces one request for the last name.
        AndroidUtilities.runOnUIThread(checkRunnable, 300);
    }

    /**
     * Second check against the backend's own user base; both callbacks repeat the stale-name
     * guard, and a failure reports the server's error text as invalid rather than in use.
     */
    private void checkGemUserbase(final String name) {
        GemRequest.CheckUsername checkUsername = GetGems.requestFactory().createCheckUsername(name);
        checkUsername.execute(new GemRequest.Callback<GemRequest.CheckUsername>() {
            @Override
            public void onSuccess(GemRequest.CheckUsername checkUsername) {
                LoggerImpl.info(TAG, "checkGemUserbase onSuccess");
                if (lastCheckName == null || !lastCheckName.equals(name)) {
                    return;
                }

                if (checkUsername.isAvailable()) {
                    callback.onUsernameAvailable(LocaleController.formatString("UsernameAvailable",
                            R.string.UsernameAvailable, name));
                } else {
                    callback.onUsernameInUse(LocaleController.getString("UsernameInUse", R.string.UsernameInUse));
                }
            }

            @Override
            public void onFailure(GemRequest.CheckUsername checkUsername) {
                LoggerImpl.info(TAG, "checkGemUserbase onFailure");
                if (lastCheckName == null || !lastCheckName.equals(name)) {
                    return;
                }

                callback.onUsernameInvalid(checkUsername.getError());
            }
        });
    }
}
