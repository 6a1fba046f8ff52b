/*
 * Owns one GEM and one BTC wallet built on the same context and runs multi-wallet flows over them.
 * Passphrase generation uses only the BTC wallet; opening, balance fetch and deposit-address fetch
 * run BTC first and start the GEM call only from BTC's success callback, then report both wallets
 * through one caller callback. Every caller callback may be null. Log-out and passphrase
 * encryption simply loop over both wallets.
 */
package org.mimerel.entities.wallets;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.mimerel.entities.wallets.strategy.IWalletStrategy;
import org.mimerel.util.LoggerImpl;

//holds both GEM + BTC wallets
public class WalletHelper {

    private static final String TAG = WalletHelper.class.getSimpleName();

    private GemWallet gemWallet;
    private BtcWallet btcWallet;
    /**
     * Filled GEM first, then BTC, in the constructor; that order makes getInitialWallet return the
     * GEM wallet and sets the order logOut and encrypt visit them.
     */
    private List<Wallet> wallets = new ArrayList<>();

    public WalletHelper(Context context) {
        gemWallet = new GemWallet(context);
        wallets.add(gemWallet);
        btcWallet = new BtcWallet(context);
        wallets.add(btcWallet);
    }

    /**
     * Returns wallets.get(0), which the constructor makes the GEM wallet.
     */
    public Wallet getInitialWallet() {
        return wallets.get(0);
    }

    public GemWallet getGemWallet() {
        return gemWallet;
    }

    public BtcWallet getBtcWallet() {
        return btcWallet;
    }

    /**
     * Adapts the strategy's passphrase callback to Wallet.GetPassphraseCallback, forwarding the
     * passphrase and entropy unchanged; a null callback drops the result.
     */
    public void generatePassphrases(final Wallet.GetPassphraseCallback callback) {
        //only the BTC wallet generates the passphrase
        btcWallet.generatePassphrase(new IWalletStrategy.GetPassphraseCallback() {
            @Override
            public void onPassphraseSuccess(String passphrase, byte[] entropy) {
                if (callback != null) {
                    callback.onGetPassphraseSuccess(passphrase, entropy);
                }
            }

            @Override
            public void onPassphraseFailure(String message) {
                if (callback != null) {
                    callback.onGetPassphraseFailure(message);
                }
            }
        });
    }

    /**
     * The GEM step starts only inside BTC's success callback, with the same passphrase and
     * entropy; a GEM failure therefore reaches the caller after BTC has already opened, and a BTC
     * failure means GEM is never tried.
     */
    public void openNewWallets(final String passphrase, final byte[] entropy, final Wallet.OpenWalletCallback callback) {
        LoggerImpl.info(TAG, "BTC openNewWallet");

        btcWallet.openNewWallet(passphrase, entropy, new IWalletStrategy.OpenWalletCallback() {
            @Override
            public void onOpenNewWalletSuccess(Wallet wallet) {
                LoggerImpl.info(TAG, "GEM openNewWallet");

                gemWallet.openNewWallet(passphrase, entropy, new IWalletStrategy.OpenWalletCallback() {
                    @Override
                    public void onOpenNewWalletSuccess(Wallet wallet) {
                        if (callback != null) {
                            // The Wallet passed to the inner callbacks is ignored; success reports
                            // the helper's own two wallet fields.
                            callback.onOpenWalletSuccess(gemWallet, btcWallet);
                        }
                    }

                    @Override
                    public void onOpenNewWalletFailure(String message) {
                        if (callback != null) {
                            callback.onOpenWalletFailure(message);
                        }
                    }
                });
            }

            @Override
            public void onOpenNewWalletFailure(String message) {
                if (callback != null) {
                    callback.onOpenWalletFailure(message);
                }
            }
        });
    }

    /**
     * Same BTC-then-GEM chain as openNewWallets but through openExistingWallet; the strategy
     * callback names still say OpenNewWallet because both paths share
     * IWalletStrategy.OpenWalletCallback.
     */
    public void openExistingWallets(final String passphrase, final byte[] entropy, final Wallet.OpenWalletCallback callback) {
        LoggerImpl.info(TAG, "BTC openExistingWallet");

        btcWallet.openExistingWallet(passphrase, entropy, new IWalletStrategy.OpenWalletCallback() {
            @Override
            public void onOpenNewWalletSuccess(Wallet wallet) {
                LoggerImpl.info(TAG, "GEM openExistingWallet");

                gemWallet.openExistingWallet(passphrase, entropy, new IWalletStrategy.OpenWalletCallback() {
                    @Override
                    public void onOpenNewWalletSuccess(Wallet wallet) {
                        if (callback != null) {
                            callback.onOpenWalletSuccess(gemWallet, btcWallet);
                        }
                    }

                    @Override
                    public void onOpenNewWalletFailure(String message) {
                        if (callback != null) {
                            callback.onOpenWalletFailure(message);
                        }
                    }
                });
            }

            @Override
            public void onOpenNewWalletFailure(String message) {
                if (callback != null) {
                    callback.onOpenWalletFailure(message);
                }
            }
        });
    }

    public void getBalances(final Wallet.GetBalancesCallback callback) {
        //get the BTC balance first, then the GEM balance
        btcWallet.getBalance(new IWalletStrategy.GetBalanceCallback() {
            @Override
            public void onGetBalanceSuccess(Wallet wallet) {
                gemWallet.getBalance(new IWalletStrategy.GetBalanceCallback() {
                    @Override
                    public void onGetBalanceSuccess(Wallet wallet) {
                        // Logs each wallet's balance through getBalance, which falls back to the
                        // saved preference if the field is null.
                        LoggerImpl.info(TAG, String.format("Gem balance %s, BTC balance %s", gemWallet.getBalance(), btcWallet.getBalance()));

                        if (callback != null) {
                            callback.onGetBalancesSuccess(gemWallet, btcWallet);
                        }
                    }

                    @Override
                    public void onGetBalanceFailure(String message) {
                        if (callback != null) {
                            // Either step's failure goes to the same onGetBalancesError, so the
                            // caller cannot tell whether BTC or GEM failed.
                            callback.onGetBalancesError(message);
                        }
                    }
                });
            }

            @Override
            public void onGetBalanceFailure(String message) {
                if (callback != null) {
                    callback.onGetBalancesError(message);
                }
            }
        });
    }

    /**
     * Passes a null callback, so the fetch runs only for its effect inside the strategies and
     * every result branch below is skipped.
     */
    public void refreshDepositAddresses() {
        getDepositAddresses(null);
    }

    /**
     * Private, so its only caller here is refreshDepositAddresses.
     */
    private void getDepositAddresses(final Wallet.GetAddressesCallback callback) {
        //get both BTC and GEM addresses
        btcWallet.getDepositAddress(new IWalletStrategy.GetAddressCallback() {
            @Override
            public void onGetAddressSuccess(Wallet wallet) {
                gemWallet.getDepositAddress(new IWalletStrategy.GetAddressCallback() {
                    @Override
                    public void onGetAddressSuccess(Wallet wallet) {
                        if (callback != null) {
                            // Reached only after both address fetches succeed, BTC first and then
                            // GEM.
                            callback.onGetAddressesSuccess(gemWallet, btcWallet);
                        }
                    }

                    @Override
                    public void onGetAddressFailure(String message) {
                        if (callback != null) {
                            callback.onGetAddressesError(message);
                        }
                    }
                });
            }

            @Override
            public void onGetAddressFailure(String message) {
                if (callback != null) {
                    callback.onGetAddressesError(message);
                }
            }
        });
    }

    public void logOut() {
        // Clears each wallet's cached fields and saved address and balance, GEM first.
        for (Wallet wallet : wallets) {
            wallet.logOut();
        }
    }

    public void encrypt(String pinToken, String pin) {
        // Both wallets receive the same token and PIN, so both strategies encrypt with the same
        // key string.
        for (Wallet wallet : wallets) {
            wallet.encryptPassphrase(pinToken, pin);
        }
    }
}
