/*
 * Drives a referral screen in one of three modes, chosen by the int stored under TYPE in the
 * view's arguments: the user's referral list, the user's current inviter, or a list for choosing
 * an inviter. Each mode tracks a "referral_details_viewed" event tagged with the mode and passes
 * one or two use-case observables to subscribeNetwork. In every chain doOnSubscribe sets the title
 * and shows progress, doOnNext hands data to the view, and completion or OnErrorHandler hides
 * progress. The choose mode also listens to the view's selection stream, asks for confirmation,
 * then sends a set-inviter request. mView is assigned in initializeView before any chain is built,
 * and every callback reads it.
 */
package org.mimerel.presentation.presenters;

import java.util.List;

import org.mimerel.analytics.mixpanel.events.BaseEvent;
import org.mimerel.data.entities.User;
import org.mimerel.domain.useCases.online.GetInviterCandidatesUseCase;
import org.mimerel.domain.useCases.online.GetReferralStatisticsUseCase;
import org.mimerel.domain.useCases.online.GetReferralUseCase;
import org.mimerel.domain.useCases.online.SetInviterUseCase;
import org.mimerel.getgems.R;
import org.mimerel.presentation.interfaces.IReferralPresenterView;
import org.mimerel.util.RxJavaUtil;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

public class ReferralsPresenter extends Presenter<IReferralPresenterView> {
    /**
     * Mode values compared against the argument in initializeView; a value matching none of them
     * loads nothing and tracks no event.
     */
    public static final int YOUR_REFERRALS_TYPE = 0;
    public static final int YOUR_INVITER_TYPE = 1;
    public static final int CHOOSE_INVITER_TYPE = 2;
    /**
     * Serves both as the key read from the view's arguments and as the property key on the tracked
     * event.
     */
    public static final String TYPE = "type";

    private static final String TAG = ReferralsPresenter.class.getSimpleName();

    private final GetReferralStatisticsUseCase mGetReferralStatisticsUseCase;
    private final GetInviterCandidatesUseCase mGetInviterCandidatesUseCase;
    private final SetInviterUseCase           mSetInviterUseCase;
    private final GetReferralUseCase          mGetReferralUseCase;
    /**
     * Set in initializeView and read by every callback below, including OnErrorHandler.
     */
    private IReferralPresenterView mView;

    public ReferralsPresenter(GetReferralStatisticsUseCase getReferralStatisticsUseCase,
                              GetInviterCandidatesUseCase getInviterCandidatesUseCase,
                              SetInviterUseCase setInviterUseCase,
                              GetReferralUseCase getReferralUseCase) {
        mGetReferralStatisticsUseCase = getReferralStatisticsUseCase;
        mGetInviterCandidatesUseCase = getInviterCandidatesUseCase;
        mSetInviterUseCase = setInviterUseCase;
        mGetReferralUseCase = getReferralUseCase;
    }

    @Override
    public void initializeView(IReferralPresenterView view) {
        mView = view;

        int type = view.getArguments().getInt(TYPE);
        switch (type) {
            case YOUR_REFERRALS_TYPE:
                initializeReferralsList();
                mView.trackEvent(new BaseEvent("referral_details_viewed").put(TYPE, "your_referrals"));
                break;
            case YOUR_INVITER_TYPE:
                mView.trackEvent(new BaseEvent("referral_details_viewed").put(TYPE, "your_inviter_details"));
                initReferalUser();
                break;
            case CHOOSE_INVITER_TYPE:
                mView.trackEvent(new BaseEvent("referral_details_viewed").put(TYPE, "choose_inviter"));
                initializeInviterList();
                break;
        }
    }

    /**
     * Delegates to the base Presenter's initObservables.
     */
    @Override
    public void start() {
        initObservables();
    }

    /**
     * Delegates to the base Presenter's destroyObservables.
     */
    @Override
    public void destroy() {
        destroyObservables();
    }

    /**
     * Loads the single inviter user, selecting the non-cloud source through
     * setIsCloudDataSource(false) before asObservable.
     */
    private void initReferalUser() {
        subscribeNetwork(
                mGetReferralUseCase
                        .setIsCloudDataSource(false)
                        .asObservable()
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                mView.setTitle(R.string.GemsReferralYourInviterTitle);
                                // The list is hidden because this mode shows one user through
                                // showReferral rather than a list.
                                mView.hideList();
                                mView.needShowProgress();
                            }
                        })
                        .doOnNext(new Action1<User>() {
                            @Override
                            public void call(User user) {
                                mView.showReferral(user);
                            }
                        })
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                mView.needHideProgress();
                            }
                        })
                        .doOnError(new OnErrorHandler())
        );
    }

    /**
     * Loads the user's referrals and shows them as a list; the single-user view is hidden at
     * subscription.
     */
    private void initializeReferralsList() {
        subscribeNetwork(
                mGetReferralStatisticsUseCase
                        .asObservable()
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                mView.setTitle(R.string.GemsReferralsYoursTitle);
                                mView.hideReferralView();
                                mView.needShowProgress();
                            }
                        })
                        .doOnNext(new Action1<List<User>>() {
                            @Override
                            public void call(List<User> referrals) {
                                mView.showReferrals(referrals);
                            }
                        })
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                mView.needHideProgress();
                            }
                        })
                        .doOnError(new OnErrorHandler())
        );
    }

    /**
     * Builds two independent subscriptions: one reacts to inviter choices from the view, the other
     * fills the candidate list the choices come from.
     */
    private void initializeInviterList() {
        subscribeNetwork(
                mView
                        .createItemSelectionObservable()
                        .filter(new Func1<User, Boolean>() {
                            @Override
                            public Boolean call(User user) {
                                return user != null;
                            }
                        })
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                mView.setTitle(R.string.GemsReferralChooseInviterTitle);
                            }
                        })
                        .flatMap(new Func1<User, Observable<User>>() {
                            @Override
                            public Observable<User> call(User user) {
                                // The confirmation observable is asked for each selected user; its
                                // result passes on only if non-null.
                                return mView.createConfirmationObservable(user);
                            }
                        })
                        .filter(new Func1<User, Boolean>() {
                            @Override
                            public Boolean call(User user) {
                                return user != null;
                            }
                        })
                        .flatMap(new Func1<User, Observable<User>>() {
                            @Override
                            public Observable<User> call(User user) {
                                // Progress is shown for each confirmed choice before the
                                // set-inviter request is subscribed. It is hidden on that
                                // request's completion or by OnErrorHandler, which ends only this
                                // request, so the user can choose again.
                                mView.needShowProgress();
                                // setUser is called on the single shared SetInviterUseCase before
                                // asObservable, so each confirmed choice overwrites the user held
                                // by that instance.
                                return mSetInviterUseCase
                                        .setUser(user)
                                        .asObservable()
                                        .doOnCompleted(new Action0() {
                                            @Override
                                            public void call() {
                                                mView.needHideProgress();
                                            }
                                        })
                                        .doOnError(new OnErrorHandler())
                                        .onErrorResumeNext(Observable.<User>empty());
                            }
                        })
                        .doOnNext(new Action1<User>() {
                            @Override
                            public void call(User user) {
                                // Runs for each user the set-inviter request emits; after a failed
                                // request the empty fallback emits nothing, so no success is
                                // reported.
                                mView.notifySetInviterSuccess(user);
                            }
                        })
                        .doOnError(new OnErrorHandler())
        );

        // Loads inviter candidates into the same list view used for referrals; the empty view and
        // the single-user view are hidden first.
        subscribeNetwork(
                mGetInviterCandidatesUseCase
                        .asObservable()
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                mView.hideEmptyView();
                                mView.hideReferralView();
                                mView.needShowProgress();
                            }
                        })
                        .doOnNext(new Action1<List<User>>() {
                            @Override
                            public void call(List<User> users) {
                                mView.showReferrals(users);
                            }
                        })
                        .doOnCompleted(new Action0() {
                            @Override
                            public void call() {
                                mView.needHideProgress();
                            }
                        })
                        .doOnError(new OnErrorHandler())
        );
    }

    /**
     * Shared error handler: hides progress, then shows GemsNoDataHaveNetwork when the error is a
     * connectivity failure and the error's readable text otherwise.
     */
    class OnErrorHandler extends RxJavaUtil.OnError {
        @Override
        public void onError(RxJavaUtil.InternalError e) {
            mView.needHideProgress();
            String s = e.getReadableText();
            mView.needShowErrorAlert(e.isNetworkConnectivityException() ? mView.getContext().getString(R.string.GemsNoDataHaveNetwork) : s);
        }
    }
}
