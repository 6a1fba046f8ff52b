/*
 * Answers per-dialog questions about users, one of them asynchronously through an Observable.
 */
package org.mimerel;

import rx.Observable;

public interface IUserCenter {
    boolean isGemUser(int dialogID);

    boolean isAppUser(int dialogID);

    Observable<Boolean> doesUserHasBitcoinDepositAddress(int dialogID);
}
