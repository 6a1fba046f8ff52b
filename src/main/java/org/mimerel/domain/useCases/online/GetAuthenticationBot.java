/*
 * Fetches the authentication bot string from the REST API and relays it to a caller's subscriber.
 * execute replaces the inherited flow: the request is subscribed on the io scheduler and observed
 * with the immediate scheduler, so callbacks reach the caller on the io thread rather than a UI
 * thread.
 */
package org.mimerel.domain.useCases.online;

import org.mimerel.data.net.IAuthenticateServiceAPI;
import org.mimerel.util.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Use case to fetch the authentication bot.
 */
public class GetAuthenticationBot extends UseCase<String> {
    private final IAuthenticateServiceAPI mAuthenticateServiceAPI;

    /**
     * Default constructor.
     *
     * @param gemsApi an instance of {@link IAuthenticateServiceAPI} to perform the REST call.
     */
    public GetAuthenticationBot(IAuthenticateServiceAPI gemsApi) {

        mAuthenticateServiceAPI = gemsApi;
    }

    @Override
    public Observable<String> buildUseCaseObservable() {
        return mAuthenticateServiceAPI.getAuthBot();
    }

    @Override
    public void execute(Subscriber useCaseSubscriber) {
        // Kept in the inherited mSubscription field, replacing any earlier value.
        mSubscription = this.buildUseCaseObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.immediate()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
                useCaseSubscriber.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors are logged under this use case's class name before being forwarded, so
                // the caller still decides how to react.
                Logger.logException(GetAuthenticationBot.this.getClass().getSimpleName(), throwable);
                useCaseSubscriber.onError(throwable);
            }

            @Override
            public void onNext(Object o) {
                useCaseSubscriber.onNext(o);
            }
        });

    }
}
