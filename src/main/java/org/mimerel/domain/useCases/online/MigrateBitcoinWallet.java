/*
 * Migrates the bitcoin wallet after the server verifies the user's PIN. execute first waits for
 * the secured shared preferences and reads the device auth token and user id. It then sends both
 * with a hash of the PIN to verifyPin. The string it returns is joined with the PIN into a
 * passphrase for migrateWallet. The result goes to the caller's subscriber with logging, and a
 * failure at either stage reaches its onError. setPin must be called before execute.
 */
package org.mimerel.domain.useCases.online;

import android.content.SharedPreferences;

import org.mimerel.GetGemsLib;
import org.mimerel.data.net.MigrationApiController;
import org.mimerel.data.stores.BtcWalletDataStore;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.util.Logger;
import org.mimerel.util.RxJavaUtil;
import org.mimerel.util.Utils;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class MigrateBitcoinWallet extends UseCase {

    private static final String TAG = MigrateBitcoinWallet.class.getSimpleName();
    private final BtcWalletDataStore mBtcWalletDataStore;
    private final MigrationApiController mMigrationApiController;
    private String mPin;

    public MigrateBitcoinWallet(BtcWalletDataStore btcWalletDataStore, MigrationApiController migrationApiController) {
        mBtcWalletDataStore = btcWalletDataStore;
        mMigrationApiController = migrationApiController;
    }

    @Override
    public Observable buildUseCaseObservable() {
        return null;
    }

    /**
     * Replaces the inherited flow and does not call buildUseCaseObservable.
     */
    @Override
    public void execute(final Subscriber useCaseSubscriber) {
        SecuredPreference.getSharedPref(GetGemsLib.sContext).subscribe(new Action1<SharedPreferences>() {
            @Override
            public void call(SharedPreferences sharedPreferences) {
                String deviceAuthToken = SecuredPreference.getInstance().getDeviceAuth(GetGemsLib.sContext);
                String userId = SecuredPreference.getInstance().getUserId();
                // The subscription is stored only once the preferences arrive, so mSubscription
                // stays unset until then.
                mSubscription = mMigrationApiController.verifyPin(deviceAuthToken, userId, Utils.MD5(mPin))
                        .flatMap(new Func1<String, Observable<Boolean>>() {
                            @Override
                            public Observable<Boolean> call(String s) {
                                Logger.info(TAG, "*pin verified");
                                // Plain concatenation, so a returned "ab12" with PIN "0000" gives
                                // "ab120000".
                                String passPhrase = s + mPin;
                                return mBtcWalletDataStore.migrateWallet(passPhrase);
                            }
                        })
                        .compose(RxJavaUtil.<Boolean>applySchedulers()).subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        // Inside this anonymous Subscriber, getClass() names the anonymous class,
                        // not MigrateBitcoinWallet.
                        Logger.debug(this.getClass().getSimpleName(), "Completed (%s)", this.toString());
                        useCaseSubscriber.onCompleted();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Logger.error(this.getClass().getSimpleName(), "Error '%s' (%s)", throwable.getLocalizedMessage(), this.toString());
                        Logger.logException(this.getClass().getSimpleName(), throwable);
                        useCaseSubscriber.onError(throwable);
                    }

                    @Override
                    public void onNext(Object o) {
                        useCaseSubscriber.onNext(o);
                    }
                });
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.logException(TAG, throwable);
                useCaseSubscriber.onError(throwable);
            }
        });
    }

    public MigrateBitcoinWallet setPin(String pin) {
        mPin = pin;
        return this;
    }
}
