/*
 * View contract for a chat screen driven by a presenter. The presenter hands it typed text and
 * valued stickers, clears the input field and the tipped user, hides the keyboard, and shows or
 * closes an invite banner.
 */
package org.mimerel.presentation.interfaces;

import android.content.Context;
import android.text.Editable;

import java.util.ArrayList;

import org.mimerel.presentation.presenters.GemsInviteBanner;
import org.mimerel.util.ValuedStickerWrapper;
import org.mimerel.util.adapters.UserObject;

public interface IChatPresenterView extends IPresenterView {

    /**
     * Redeclares the getContext already inherited from IPresenterView, so an implementing class
     * supplies just one method for both.
     */
    Context getContext();

    void processText(Editable text);

    void processValuedSticker(Object document, ArrayList<Integer> documents, ValuedStickerWrapper.Callback callback);

    void clearTippedUser();

    void clearChatTextEnterView();

    void hideKeyboard();

    void showInviteBanner(UserObject userObject, GemsInviteBanner.Delegate delegate);

    void closeInviteBanner();
}
