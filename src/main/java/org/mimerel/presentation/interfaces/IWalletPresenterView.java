/*
 * View contract for a wallet screen. The presenter refreshes the balances and the transaction list
 * for a Wallet, drives the refresh indicator and an SPV sync message, and opens the send or QR
 * screens with a Bundle of arguments.
 */
package org.mimerel.presentation.interfaces;

import android.os.Bundle;

import java.util.List;

import org.mimerel.data.entities.Transaction;
import org.mimerel.data.entities.wallets.Wallet;

public interface IWalletPresenterView extends IPresenterView {
    void refreshBalances(Wallet wallet);
    void showTransactions(List<Transaction> list, Wallet wallet);
    void setRefreshing(boolean refreshing);
    void openSendToAddressActivity(Bundle bundle);
    void openQRCodeActivity(Bundle bundle);
    void showSpvSync(String message);
    void hideSpvSync();
}
