/*
 * Runs wallet operations against a remote gem server: each operation becomes one or two
 * asynchronous requests built by the GemRequestFactory. Results go into the shared mWallet before
 * the caller's callback runs. Opening a wallet derives a public key and stores it on the
 * GemWallet, and balance and deposit-address queries update the wallet's balance and address. The
 * transfer, multi-recipient send, purchase and withdrawal methods first fetch the ledger index and
 * then send their request with the next index. Passphrase encryption and decryption go to the BTC
 * wallet's strategy, while passphrase generation, trustline setup and fee calculation finish at
 * once without a request.
 */
package org.mimerel.entities.wallets.strategy;

import java.util.ArrayList;
import java.util.List;

import org.bitcoinj.core.Coin;
import org.mimerel.api.requests.GemRequest;
import org.mimerel.api.requests.GemRequestFactory;
import org.mimerel.api.security.publicKeyCreator.IPublicKeyCreator;
import org.mimerel.entities.shop.items.PurchaseItem;
import org.mimerel.entities.transactions.Transaction;
import org.mimerel.entities.transactions.TransactionFactory;
import org.mimerel.entities.wallets.GemWallet;
import org.mimerel.entities.wallets.Wallet;
import org.mimerel.getgems.entities.CoinWrapper;
import org.mimerel.getgems.objectAdapters.UserObject;
import org.mimerel.interactors.WalletInteractor;
import org.mimerel.util.LoggerImpl;

/**
 * The inherited mWallet is cast to GemWallet when a key is stored, which holds because the
 * constructor only accepts a GemWallet. Every callback parameter may be null, and each method then
 * just skips the notification.
 */
public class WalletGemServerStrategy extends BaseWalletBridgeStrategy {

    private static final String TAG = WalletGemServerStrategy.class.getSimpleName();

    /**
     * Asset identifier passed to the deposit-address, send, multi-send, purchase and withdraw
     * requests, so all of them act on the gem balance rather than BTC.
     */
    private static final String ASSET_NAME = "gem";

    /**
     * Used only when opening a wallet, to turn the passphrase and seed into the client public key.
     */
    private final IPublicKeyCreator mPublicKeyCreator;
    /**
     * Builds every server request here, and each request reports back through a success or failure
     * callback.
     */
    private final GemRequestFactory mGemRequestFactory;

    public WalletGemServerStrategy(
            GemWallet wallet,
            IPublicKeyCreator keyCreator,
            TransactionFactory transactionFactory,
            GemRequestFactory gemRequestFactory
    )
    {
        super(wallet, transactionFactory);

        mPublicKeyCreator = keyCreator;
        mGemRequestFactory = gemRequestFactory;
    }

    /**
     * No passphrase or seed is produced for this wallet type, so the callback always gets null for
     * both arguments and no request is made.
     */
    @Override
    public void generatePassphrase(final IWalletStrategy.GetPassphraseCallback callback) {
        LoggerImpl.info(TAG, "getPassphrase");

        if (callback != null) {
            callback.onPassphraseSuccess(null, null);
        }
    }

    /**
     * Key creation is asynchronous. The key is written to the wallet before onOpenNewWalletSuccess
     * fires, so the callback already sees it. On error, only the error string reaches the caller
     * and the wallet is left unchanged.
     */
    @Override
    public void openNewWallet(final String passphrase, final byte[] seed, final OpenWalletCallback callback) {
        LoggerImpl.info(TAG, "openWallet");

        mPublicKeyCreator.create(passphrase, seed, new IPublicKeyCreator.Callback() {
            @Override
            public void onSuccess(String publicKey) {
                LoggerImpl.info(TAG, "Got Gem Public Key");
                LoggerImpl.debug(TAG, "openWallet Key '%s'", publicKey);

                ((GemWallet) mWallet).setClientPublicKey(publicKey);

                if (callback != null) {
                    callback.onOpenNewWalletSuccess(mWallet);
                }
            }
            @Override
            public void onError(String error) {
                if (callback != null) {
                    callback.onOpenNewWalletFailure(error);
                }
            }
        });
    }

    /**
     * An existing wallet goes through exactly the same key derivation and storage as a new one, so
     * both paths leave the wallet in the same state.
     */
    @Override
    public void openExistingWallet(String passphrase, byte[] seed, OpenWalletCallback callback) {
        openNewWallet(passphrase, seed, callback);
    }

    /**
     * The balance request is built without the address argument; the server decides which account
     * to report.
     */
    @Override
    public void getBalance(String address, final GetBalanceCallback callback) {
        LoggerImpl.info(TAG, "getBalance");

        mGemRequestFactory.createGetBalanceRequest().execute(new GemRequest.Callback<GemRequest.GetBalances>() {
            @Override
            public void onSuccess(GemRequest.GetBalances getBalances) {
                final double gem = getBalances.getGemBalance();
                final double btc = getBalances.getBtcBalance();

                LoggerImpl.info(TAG, String.format("Gem balance %s, BTC balance %s", gem, btc));

                // Converts the double gem balance to the smallest unit by multiplying by Coin.COIN
                // (100,000,000 units per coin). For example, 1.5 gem becomes 150,000,000. The
                // product is rounded to the nearest unit. Only the gem balance is stored; the BTC
                // balance is just logged.
                mWallet.setBalance(CoinWrapper.valueOf(Math.round(Coin.COIN.getValue() * gem)));

                if (callback != null) {
                    callback.onGetBalanceSuccess(mWallet);
                }
            }

            @Override
            public void onFailure(GemRequest.GetBalances getBalances) {
                // The error text comes from the response object itself, so a failed request still
                // has to supply a readable getError value.
                if (callback != null) {
                    callback.onGetBalanceFailure(getBalances.getError());
                }
            }
        });

    }

    /**
     * Each call replaces the wallet's stored address with the one the server returns for the gem
     * asset.
     */
    @Override
    public void getDepositAddress(final GetAddressCallback callback) {
        LoggerImpl.info(TAG, "getDepositAddress");

        mGemRequestFactory.createGetDepositAddressRequest(ASSET_NAME).execute(new GemRequest.Callback<GemRequest.GetDepositAddress>() {
            @Override
            public void onSuccess(GemRequest.GetDepositAddress getDepositAddress) {
                final String address = getDepositAddress.getAddress();

                mWallet.setAddress(address);

                if (callback != null) {
                    callback.onGetAddressSuccess(mWallet);
                }
            }

            @Override
            public void onFailure(GemRequest.GetDepositAddress getDepositAddress) {
                if (callback != null) {
                    callback.onGetAddressFailure(getDepositAddress.getError());
                }
            }
        });
    }

    /**
     * No server call is made; success is reported at once with the current wallet.
     */
    @Override
    public void setTrustline(SetTrustlineCallback callback) {
        if (callback != null) {
            callback.onSetTrustlineSuccess(mWallet);
        }
    }

    /**
     * The destination must be a SingleUserDestination, otherwise the cast throws
     * ClassCastException before any request is sent. The recipient is addressed by their Telegram
     * id turned into a string.
     */
    @Override
    public void sendToRecipient(final Transaction transaction, final SendToRecipientCallback callback) {
        final String pinHash = transaction.getPinHash();
        final UserObject recipient = ((Transaction.SingleUserDestination) transaction.getDestination()).getUser();

        LoggerImpl.info(WalletInteractor.TAG + "." + TAG, "sendToRecipient");

        final String decryptedPassphrase = transaction.getDecryptedPassphrase();
        final byte[] seed = transaction.getSeed();

        // The decrypted passphrase and seed go to both the index lookup and the send request, so
        // the transaction must already carry them.
        mGemRequestFactory.createGetLedgerIndexRequest(decryptedPassphrase, seed).execute(new GemRequest.Callback<GemRequest.GetLedgerIndex>() {
            @Override
            public void onSuccess(GemRequest.GetLedgerIndex getLedgerIndex) {

                // The send uses the index after the one the server reports: if the lookup returns
                // 7, the send request is built with 8. A failure in either request reaches
                // sendToRecipientFailure with that request's error.
                final int index = getLedgerIndex.getIndex() + 1;

                mGemRequestFactory.createSendAssetRequest(
                        decryptedPassphrase,
                        seed,
                        index,
                        Integer.toString(recipient.getTelegramId()),
                        ASSET_NAME,
                        transaction.getLongValue(),
                        pinHash
                ).execute(new GemRequest.Callback<GemRequest.SendAsset>() {
                    @Override
                    public void onSuccess(GemRequest.SendAsset sendAsset) {
                        if (callback != null) {
                            callback.sendToRecipientSuccess();
                        }
                    }

                    @Override
                    public void onFailure(GemRequest.SendAsset sendAsset) {
                        if (callback != null) {
                            callback.sendToRecipientFailure(sendAsset.getError());
                        }
                    }
                });
            }

            @Override
            public void onFailure(GemRequest.GetLedgerIndex getLedgerIndex) {
                if (callback != null) {
                    callback.sendToRecipientFailure(getLedgerIndex.getError());
                }
            }
        });
    }

    @Override
    public void sendToRecipients(final Transaction transaction, final SendToRecipientCallback callback) {
        final String pinHash = transaction.getPinHash();
        final List<Transaction.GroupParticipant> recipient = ((Transaction.GroupUserDestination) transaction.getDestination()).getSelectedParticipants();
        final List<String> userList = new ArrayList<>();
        // Participant ids become strings in selection order; for example ids 12 and 34 give the
        // list "12", "34".
        for (Transaction.GroupParticipant user: recipient) {
            userList.add(String.valueOf(user.getId()));
        }

        LoggerImpl.info(WalletInteractor.TAG + "." + TAG, "sendToRecipients");

        final String decryptedPassphrase = transaction.getDecryptedPassphrase();
        final byte[] seed = transaction.getSeed();

        mGemRequestFactory.createGetLedgerIndexRequest(decryptedPassphrase, seed).execute(new GemRequest.Callback<GemRequest.GetLedgerIndex>() {
            @Override
            public void onSuccess(GemRequest.GetLedgerIndex getLedgerIndex) {

                // Same next-index rule as the single send: a reported index of 7 means the
                // multi-send request uses 8.
                final int index = getLedgerIndex.getIndex() + 1;

                // One amount value from the transaction is passed together with the whole user
                // list.
                mGemRequestFactory.createMultipleSendAsset(
                        decryptedPassphrase,
                        seed,
                        index,
                        userList,
                        ASSET_NAME,
                        transaction.getLongValue(),
                        pinHash
                ).execute(new GemRequest.Callback<GemRequest.MultipleSendAsset>() {
                    @Override
                    public void onSuccess(GemRequest.MultipleSendAsset sendAsset) {
                        if (callback != null) {
                            callback.sendToRecipientSuccess();
                        }
                    }

                    @Override
                    public void onFailure(GemRequest.MultipleSendAsset sendAsset) {
                        if (callback != null) {
                            callback.sendToRecipientFailure(sendAsset.getError());
                        }
                    }
                });
            }

            @Override
            public void onFailure(GemRequest.GetLedgerIndex getLedgerIndex) {
                if (callback != null) {
                    callback.sendToRecipientFailure(getLedgerIndex.getError());
                }
            }
        });
    }

    /**
     * The destination must be a PurchaseDestination. No amount is sent; the item id is what the
     * server receives to identify the purchase.
     */
    @Override
    public void purchase(Transaction transaction, final PurchaseCallback callback) {
        final String pinHash = transaction.getPinHash();

        LoggerImpl.info(WalletInteractor.TAG + "." + TAG, "purchase");

        final String decryptedPassphrase = transaction.getDecryptedPassphrase();
        final byte[] seed = transaction.getSeed();
        final PurchaseItem item = ((Transaction.PurchaseDestination) transaction.getDestination()).getItem();

        mGemRequestFactory.createGetLedgerIndexRequest(decryptedPassphrase, seed).execute(new GemRequest.Callback<GemRequest.GetLedgerIndex>() {
            @Override
            public void onSuccess(GemRequest.GetLedgerIndex getLedgerIndex) {

                // The purchase request is numbered with the reported ledger index plus one,
                // matching the send methods.
                final int index = getLedgerIndex.getIndex() + 1;

                mGemRequestFactory.createPurchaseWithAsset(
                        decryptedPassphrase,
                        seed,
                        index,
                        ASSET_NAME,
                        item.getId(),
                        pinHash
                ).execute(new GemRequest.Callback<GemRequest.PurchaseWithAsset>() {
                    @Override
                    public void onSuccess(GemRequest.PurchaseWithAsset sendAsset) {
                        if (callback != null) {
                            callback.onPurchaseSuccess();
                        }
                    }

                    @Override
                    public void onFailure(GemRequest.PurchaseWithAsset sendAsset) {
                        if (callback != null) {
                            callback.onPurchaseFailure(sendAsset.getError());
                        }
                    }
                });
            }

            @Override
            public void onFailure(GemRequest.GetLedgerIndex getLedgerIndex) {
                if (callback != null) {
                    callback.onPurchaseFailure(getLedgerIndex.getError());
                }
            }
        });
    }

    /**
     * Sends gems to an external address taken from an AddressDestination. As in the other transfer
     * methods, a failure in either the index lookup or the withdrawal is reported through
     * sendToAddressFailure.
     */
    @Override
    public void sendToAddress(final Transaction transaction, final SendToAddressCallback callback) {
        final String pinHash = transaction.getPinHash();
        final String address = ((Transaction.AddressDestination) transaction.getDestination()).getAddress();

        LoggerImpl.info(WalletInteractor.TAG + "." + TAG, "sendToAddress");

        final String decryptedPassphrase = transaction.getDecryptedPassphrase();
        final byte[] seed = transaction.getSeed();

        mGemRequestFactory.createGetLedgerIndexRequest(decryptedPassphrase, seed).execute(new GemRequest.Callback<GemRequest.GetLedgerIndex>() {
            @Override
            public void onSuccess(GemRequest.GetLedgerIndex getLedgerIndex) {

                // The withdrawal uses the next ledger index, for example 8 when the server reports
                // 7.
                final int index = getLedgerIndex.getIndex() + 1;

                mGemRequestFactory.createWithdrawFundsRequest(
                        decryptedPassphrase,
                        seed,
                        index,
                        address,
                        ASSET_NAME,
                        transaction.getLongValue(),
                        pinHash
                ).execute(new GemRequest.Callback<GemRequest.WithdrawFunds>() {
                    @Override
                    public void onSuccess(GemRequest.WithdrawFunds withdrawFunds) {
                        if (callback != null) {
                            callback.sendToAddressSuccess();
                        }
                    }

                    @Override
                    public void onFailure(GemRequest.WithdrawFunds withdrawFunds) {
                        if (callback != null) {
                            callback.sendToAddressFailure(withdrawFunds.getError());
                        }
                    }
                });
            }

            @Override
            public void onFailure(GemRequest.GetLedgerIndex getLedgerIndex) {
                if (callback != null) {
                    callback.sendToAddressFailure(getLedgerIndex.getError());
                }
            }
        });
    }

    /**
     * Encryption is handled entirely by the BTC wallet's strategy, so this wallet shares that
     * wallet's stored passphrase handling.
     */
    @Override
    public void encryptPassphrase(String password) {
        Wallet.btc().getStrategy().encryptPassphrase(password);
    }

    /**
     * Decryption also goes to the BTC strategy, which receives the caller's callback directly.
     */
    @Override
    public void decryptPassphrase(String password, DecryptPassphraseCallback callback) {
        Wallet.btc().getStrategy().decryptPassphrase(password, callback);
    }

    /**
     * No request is made. The fee reported is a newly built CoinWrapper, whatever the amount,
     * destination count or emptyWallet flag.
     */
    @Override
    public void calcFee(CoinWrapper coinWrapper, int destinationsCount, boolean emptyWallet, CalcFeeCallback calcFeeCallback) {
        if (calcFeeCallback != null) {
            calcFeeCallback.onCalcFeeSuccess(new CoinWrapper());
        }
    }
}
