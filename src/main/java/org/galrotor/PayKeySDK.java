/*
 * Process-wide singleton that the package creates through getInstance(Context); the public
 * getInstance throws until that has happened. It holds the factory that builds PayKeyLogic for an
 * IME and reads the setup flag from the "pklib-shared" preferences. It also asks the system
 * InputMethodManager whether this IME is enabled or current.
 */
package org.galrotor;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import org.galrotor.keyboard.library.latin.LatinIME;
import org.galrotor.keyboard.library.latin.utils.UncachedInputMethodManagerUtils;
import org.mimerel.util.SharedPrefUtil;

public class PayKeySDK {

    public static final String SHARED_NAME = "pklib-shared";

    private static PayKeySDK sInstance;
    private final Context mContext;
    private PayKeyLogicFactory mPayKeyLogicFactory;

    public static PayKeySDK getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("Please config PayKeySDK at the Application class!");
        }
        return sInstance;
    }

    /*package*/ static PayKeySDK getInstance(final Context context) {
        // The first context wins; contexts passed to later calls are ignored.
        if (sInstance == null) {
            sInstance = new PayKeySDK(context);
        }
        return sInstance;
    }

    private PayKeySDK(final Context context) {
        mContext = context;
    }

    public boolean isKeyboardSetupFinished() {
        // Returns false when the key has never been stored.
        return SharedPrefUtil.readBoolean(mContext, SHARED_NAME, "keyboard-setup-done", false);
    }

    public IPayKeyLogic createPayKeyLogic(LatinIME ime) {
        // setPayKeyLogicDelegateFactory must be called before any IME asks for logic.
        if (mPayKeyLogicFactory == null) {
            throw new RuntimeException("PayKeyLogicDelegateFactory wasn't set!");
        }
        return mPayKeyLogicFactory.create(ime);
    }

    void setPayKeyLogicDelegateFactory(PayKeyLogicFactory payKeyLogicDelegateFactory) {
        mPayKeyLogicFactory = payKeyLogicDelegateFactory;
    }

    public boolean isInputMethodEnabled() {
        return UncachedInputMethodManagerUtils.isThisImeEnabled(mContext,
                                                                (InputMethodManager) mContext
                                                                    .getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    public boolean isInputMethodCurrent() {
        boolean isInputMethodCurrent;
        try {
            isInputMethodCurrent = UncachedInputMethodManagerUtils.isThisImeCurrent(mContext,
                                                                                    (InputMethodManager) mContext
                                                                                        .getSystemService(
                                                                                            Context.INPUT_METHOD_SERVICE));
        } catch (SecurityException e) {
            // A SecurityException is reported as not current, so callers can't tell a denied check
            // from a negative answer.
            isInputMethodCurrent = false;
        }
        return isInputMethodCurrent;
    }

}
