package org.galrotor;

import android.content.res.Configuration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodSubtype;

import org.galrotor.keyboard.library.latin.settings.Settings;

/**
 * This interface is implemented by classes that should serve as Logic layer for
 * PayKey keyboard.
 */
public interface IPayKeyLogic {
    /**
     * These callbacks share names with InputMethodService's lifecycle callbacks and take the
     * keyboard's Settings.
     */
    void onDestroy();
    void onConfigurationChanged(Configuration configuration);
    void onStartInput(Settings settings);
    void onStartInputView(ViewGroup rootLayout, Settings settings);
    void onFinishInput(Settings settings);
    void onFinishInputView(Settings settings);
    /**
     * allGranted reports the permission request as one boolean, not one per permission.
     */
    void onRequestPermissionsResult(boolean allGranted);
    void onCurrentInputMethodSubtypeChanged(InputMethodSubtype subtype);
    boolean onPayKeyButtonClick(int keyCode);
    boolean isPayKeyMode();
    boolean isPayKeyCodeInput(String code);
    void processCodeInput(int code);

    /**
     * @return the height that should be added under the keyboard
     */
    int getHeight();

    /**
     * @return whether PayKey switch key should be shown (if available) or not
     */
    boolean shouldShowPayKeySwitchKey();
}
