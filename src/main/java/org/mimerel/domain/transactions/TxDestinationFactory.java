/*
 * Builds group destinations for transaction processors from a single eagerly created instance. The
 * user data store is read from the library singleton when the class initializes. The library's
 * data layer must therefore be ready before this class is first used. Every destination shares
 * that one store, and only a GemWallet yields the Gem variant; any other wallet, or null, yields
 * the BTC variant.
 */
package org.mimerel.domain.transactions;

import java.util.List;

import org.mimerel.GetGemsLib;
import org.mimerel.data.entities.wallets.GemWallet;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.data.stores.UserDataStore;
import org.mimerel.util.adapters.UserObject;

/**
 * Creates the group destinations of a {@link TransactionProcessor}, choosing the
 * Gem or the BTC variant by the type of the wallet.
 */
public class TxDestinationFactory {

    /* Singleton */
    private static TxDestinationFactory ourInstance = new TxDestinationFactory();
    private final UserDataStore mUserDataStore;

    public static TxDestinationFactory getInstance() {
        return ourInstance;
    }

    /* Private local instance */
    private TxDestinationFactory() {
        mUserDataStore = GetGemsLib.getInstance().getDataLayer().getUserDataStore();
    }

    /**
     * The selected participant indices are passed through unchecked.
     */
    public TransactionProcessor.GroupUserDestination createGroupDestination(Wallet wallet, int type, List<UserObject> recipients, List<Integer> selectedParticipants) {
        if(wallet instanceof GemWallet){
            return new TransactionProcessor.GroupUserDestination(mUserDataStore, type, recipients, selectedParticipants);
        } else {
            return new TransactionProcessor.BtcGroupUserDestination(mUserDataStore, type, recipients, selectedParticipants);
        }
    }

    /**
     * Same choice of variant, but without a participant selection.
     */
    public TransactionProcessor.GroupUserDestination createGroupDestination(Wallet wallet, int type, List<UserObject> recipients) {
        if(wallet instanceof GemWallet){
            return new TransactionProcessor.GroupUserDestination(mUserDataStore, type, recipients);
        } else {
            return new TransactionProcessor.BtcGroupUserDestination(mUserDataStore, type, recipients);
        }
    }
}
