/*
 * Gives the current Telegram user, plus an Observable that emits lists of integers.
 */
package org.mimerel;

import java.util.List;

import org.mimerel.util.adapters.UserObject;

import rx.Observable;

public interface ITelegramUserHelper {
    Observable<List<Integer>> createTelegramUserObservable();

    UserObject getCurrentUser();
}
