/*
 * Sends a bitcoin amount split evenly among several users identified by numeric ids. It looks up
 * each user's bitcoin data, maps each deposit address to its share, and passes that map with the
 * total quantity to the wallet store's send. The inherited wrapper then syncs wallet data. When no
 * user yields an address it fails, with a more specific error when the single looked-up user is
 * not a gem user.
 */
package org.mimerel.domain.useCases.online;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mimerel.data.entities.User;
import org.mimerel.data.stores.BtcWalletDataStore;
import org.mimerel.data.stores.UserDataStore;
import org.mimerel.data.stores.WalletDataStore;
import org.mimerel.domain.exceptions.InvalidParamsException;
import org.mimerel.domain.exceptions.NoBitcoinAddressFoundException;
import org.mimerel.domain.exceptions.NoGemUserFoundException;

import rx.Observable;
import rx.functions.Func1;

public class SendFundsBtc extends RefreshWalletUseCase {

    List<Integer> mTelegramIds;
    Long quantity;
    private final UserDataStore mUserDataStore;

    public SendFundsBtc(WalletDataStore walletDataStore, UserDataStore dataStore) {
        super(walletDataStore);
        mUserDataStore = dataStore;
    }

    @Override
    protected Observable buildObservable() {
        // Checked when the observable is built, so an empty or missing id list throws out of
        // execute before anything is subscribed.
        if (mTelegramIds == null || mTelegramIds.isEmpty()) {
            throw new InvalidParamsException();
        }

        return mUserDataStore.getBitcoinUserData(mTelegramIds)
                .flatMap(new Func1<Map<String, User>, Observable<Map<String, Long>>>() {
                    @Override
                    public Observable<Map<String, Long>> call(Map<String, User> telegramIdToAddress) {
                        // The lookup result is keyed by the id as a string, matching the
                        // String.valueOf keys used in createAddressToValueMap.
                        final Map<String, Long> addressToValueMap = createAddressToValueMap(telegramIdToAddress);
                        if (addressToValueMap.isEmpty()) {
                            // Applies when the lookup returned exactly one entry; it reads the
                            // first requested id, so a non-gem user gives NoGemUserFoundException
                            // instead of the generic address error.
                            if (telegramIdToAddress.size() == 1) { // is only one user (chatId)
                                final User user = telegramIdToAddress.get(String.valueOf(mTelegramIds.get(0)));
                                if (!user.isGemUser()) {
                                    throw new NoGemUserFoundException(); // user is not a gemuser
                                }
                            }

                            throw new NoBitcoinAddressFoundException();
                        }

                        return Observable.just(addressToValueMap);
                    }
                }).flatMap(new Func1<Map<String, Long>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Map<String, Long> addressToValueMap) {
                        // The map carries each address's share, while the quantity passed
                        // alongside stays the full amount.
                        final WalletDataStore.TxConfiguration tx = new BtcWalletDataStore.BtcTxConfiguration()
                                .setTransfers(addressToValueMap)
                                .setQuantity(quantity);
                        return mWalletDataStore.sendAssets(tx);
                    }
                });
    }

    private Map<String, Long> createAddressToValueMap(Map<String, User> telegramIdToAddress) {
        Map<String, Long> addressToValueMap = new HashMap<>();

        for(Integer _id : mTelegramIds) {
            User user = telegramIdToAddress.get(String.valueOf(_id));
            if (user.hasBtcDepositAddress()) {
                String address = user.getBtcDepositAddress();
                // Integer division drops the remainder: a quantity of 10 across 3 ids gives 3 to
                // each address, 9 in total. An address shared by two ids keeps a single entry.
                Long value = Long.valueOf(quantity / mTelegramIds.size());
                // An entry is added only for a non-empty address and a non-negative share.
                if (!TextUtils.isEmpty(address) && value >= 0) {
                    addressToValueMap.put(address, value);
                }
            }
        }

        return addressToValueMap;
    }

    public SendFundsBtc setTelegramIds(List<Integer> telegramIds) {
        mTelegramIds = telegramIds;
        return this;
    }
    public SendFundsBtc setQuantity(Long quantity) {
        this.quantity = quantity;
        return this;
    }
}
