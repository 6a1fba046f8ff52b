/*
 * Contract for the bitcoin SPV wallet service: it covers setting up and checking recovery phrases,
 * starting, stopping and syncing the service, and reading transactions, balance and the deposit
 * address. It also covers sending coins, estimating fees, and streaming SPVEvent download
 * progress. Every method except disable() returns an rx Observable, so nothing happens until a
 * caller subscribes; disable() reports its result directly as a boolean.
 */
package org.mimerel.data;

import android.content.Context;

import java.util.List;

import org.mimerel.data.bitcoin.SPVEvent;
import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.Transaction;
import org.mimerel.util.adapters.UserObject;

import rx.Observable;

public interface ISpvApi {

    Observable<String> generateNewPhrase();

    Observable<String> getPassphrase(String password);

    Observable<Boolean> setupWalletPhrase(Context context, String phrase, boolean encrypt, boolean reset);

    /** Starts bitcoin (spv) service */
    Observable<Boolean> start(Context context, boolean isSync);

    Observable<Boolean> decryptWallet(String password);

    /** Stops bitcoin (spv) service */
    boolean disable();

    Observable<Boolean> isAddressFromPassphrase(Context context, String passphrase, String btcAddress);

    Observable<Void> enableSync();

    Observable<Void> disableSync();

    Observable<List<org.mimerel.data.entities.Transaction>> getTransactions(UserObject account);


    Observable<Boolean> sendToAddress(String targetAddress, String memo, Long amount);

    Observable<Boolean> sendToAddresses(String memo, List<String> names, Long amount);

    Observable<String> getDepositAddress();

    Observable<SPVEvent> getSpvEventObservable();

    Observable<CoinWrapper> getBalance();

    Observable<CoinWrapper> calcFee(CoinWrapper btcWrapper, int confirmationTarget, boolean state);
}
