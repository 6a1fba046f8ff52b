/*
 * Finds the authentication bot as an Observable UserObject, gives its id, and deletes its dialog.
 */
package org.mimerel;

import org.mimerel.util.adapters.UserObject;

import rx.Observable;

public interface ITelegramBotFinder {
    Observable<UserObject> getAuthBotDetailsObservable();

    void deleteDialogAndMessages();

    int getBotId();
}
