/*
 * View contract for a referral screen. The presenter shows a list of referrals or a single
 * referral. It reads the user picked from the list and the confirmation for a given user as
 * Observable streams, then reports that an inviter was set.
 */
package org.mimerel.presentation.interfaces;

import java.util.List;

import org.mimerel.data.entities.User;

import rx.Observable;

public interface IReferralPresenterView extends IPresenterView {
    void showReferrals(List<User> referrals);
    void setTitle(int titleResId);
    void notifySetInviterSuccess(User inviter);
    void hideEmptyView();
    void hideList();
    Observable<User> createItemSelectionObservable();
    Observable<User> createConfirmationObservable(User user);
    void hideReferralView();
    void showReferral(User referral);
}
