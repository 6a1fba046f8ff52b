/*
 * Backs a wallet with a Bitcoin SPV node. Passphrase generation goes to IMnemonicWrapper, node
 * work (starting, balance, addresses, fees, sending, encryption) goes to SPVApi, and lookups that
 * map users to addresses go through server requests from GemRequestFactory. Results such as id,
 * address and balance are written into the shared mWallet before callbacks fire, so each Wallet
 * passed back is that same object. Opening a wallet must start the SPV service first, and only
 * then are the id and deposit address filled in. Every callback argument is null-checked, so
 * callers may pass null to ignore results.
 */
package org.mimerel.entities.wallets.strategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.AddressFormatException;
import org.bitcoinj.core.Coin;
import org.bitcoinj.core.Sha256Hash;
import org.mimerel.api.requests.GemRequest;
import org.mimerel.api.requests.GemRequestFactory;
import org.mimerel.entities.mnemonicWrapper.IMnemonicWrapper;
import org.mimerel.entities.transactions.Transaction;
import org.mimerel.entities.transactions.TransactionFactory;
import org.mimerel.entities.wallets.Wallet;
import org.mimerel.entities.wallets.spv.SPVApi;
import org.mimerel.getgems.R;
import org.mimerel.getgems.entities.CoinWrapper;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.interactors.WalletInteractor;
import org.mimerel.services.SPVIntentService;
import org.mimerel.util.LoggerImpl;
import org.telegram.android.AndroidUtilities;
import org.telegram.android.LocaleController;

public class WalletBtcSpvStrategy extends BaseWalletBridgeStrategy {

    private static final String TAG = WalletBtcSpvStrategy.class.getSimpleName();

    /**
     * Used only to ask the server which wallet addresses belong to recipient users before sending.
     */
    private final GemRequestFactory mGemRequestFactory;

    // SPV
    private final SPVApi mSPVApi;
    private final IMnemonicWrapper mMnemonicWrapper;

    public WalletBtcSpvStrategy(final Wallet wallet,
                                final IMnemonicWrapper mnemonicWrapper,
                                final SPVApi spvApi,
                                final TransactionFactory factory,
                                final GemRequestFactory gemRequestFactory) {
        super(wallet, factory);

        mGemRequestFactory = gemRequestFactory;

        mSPVApi = spvApi;
        mMnemonicWrapper = mnemonicWrapper;

        // Registers the wrapper with SPVIntentService through a static call during construction,
        // before any SPV start call from this strategy can run.
        SPVIntentService.setMnemonicWrapper(mnemonicWrapper);
    }

    @Override
    public void generatePassphrase(final GetPassphraseCallback callback) {
        LoggerImpl.info(TAG, "Generating Passphrase");

        // The wrapper's passphrase and seed are forwarded unchanged, and an error string from the
        // wrapper is passed through as is.
        mMnemonicWrapper.getRandomPassphrase(new IMnemonicWrapper.GetRandomPassphraseCallback() {
            @Override
            public void onSuccess(final String passphrase, final byte[] seed) {
                if (callback != null) {
                    callback.onPassphraseSuccess(passphrase, seed);
                }
            }

            @Override
            public void onFailure(final String error) {
                if (callback != null) {
                    callback.onPassphraseFailure(error);
                }
            }
        });
    }

    @Override
    public void openNewWallet(final String passphrase, final byte[] seed, final OpenWalletCallback callback) {
        LoggerImpl.info(TAG, "Opening Wallet");

        // _openWallet runs only after the SPV service reports a successful start; on a start
        // failure the wallet id and address are left untouched.
        mSPVApi.startNewPassphrase(passphrase, new SPVApi.OnStartCallback() {
            @Override
            public void onStartSuccess() {
                LoggerImpl.info(TAG, "SPV Service is running");

                _openWallet(passphrase, callback);
            }

            @Override
            public void onStartFailure(final String error) {
                if (callback != null) {
                    callback.onOpenNewWalletFailure(error);
                }
            }
        });
    }

    @Override
    public void openExistingWallet(final String passphrase, final byte[] seed, final OpenWalletCallback callback) {
        LoggerImpl.info(TAG, "Opening Existing Wallet");

        // Uses the recovery start path for an existing passphrase, but reports failure through the
        // same onOpenNewWalletFailure method as a new wallet.
        mSPVApi.startRecoveryPassphrase(passphrase, new SPVApi.OnStartRecoverPassphraseCallback() {
            @Override
            public void onStartSuccess() {
                LoggerImpl.info(TAG, "SPV Service is running");

                _openWallet(passphrase, callback);
            }

            @Override
            public void onStartFailure(final String error) {
                if (callback != null) {
                    callback.onOpenNewWalletFailure(error);
                }
            }
        });
    }

    /**
     * Sets the wallet id from the passphrase and then loads the deposit address, so the Wallet
     * handed to the callback carries both values.
     */
    private void _openWallet(final String passphrase, final OpenWalletCallback callback) {

        // Wallet id is the double SHA-256 of the passphrase
        final Sha256Hash firstHash = Sha256Hash.create(passphrase.getBytes());
        final String id = Sha256Hash.create(firstHash.getBytes()).toString();
        mWallet.setId(id);

        getDepositAddress(new GetAddressCallback() {
            @Override
            public void onGetAddressSuccess(final Wallet wallet) {
                // Only this method posts its results to the UI thread; the other methods here call
                // back on whichever thread the SPVApi or request callback uses.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onOpenNewWalletSuccess(wallet);
                        }
                    }
                });
            }

            @Override
            public void onGetAddressFailure(final String error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onOpenNewWalletFailure(error);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void getBalance(final String address, final GetBalanceCallback callback) {
        LoggerImpl.info(TAG, "Getting Balance");

        // The SPV wallet's balance is wrapped in a CoinWrapper and stored on mWallet before the
        // callback, so the callback receives the updated shared wallet.
        mSPVApi.getBalance(new SPVApi.GetBalanceCallback() {
            @Override
            public void onBalance(final Coin coin) {
                mWallet.setBalance(new CoinWrapper(coin));

                if (callback != null) {
                    callback.onGetBalanceSuccess(mWallet);
                }
            }
        });
    }

    @Override
    public void getDepositAddress(final GetAddressCallback callback) {
        LoggerImpl.info(TAG, "Getting Deposit Address");

        // The SPV wallet's first address serves as the deposit address and is saved on mWallet
        // before the success callback runs.
        mSPVApi.getFirstAddress(new SPVApi.GetAddressCallback() {
            @Override
            public void onAddress(final String address) {
                mWallet.setAddress(address);

                if (callback != null) {
                    callback.onGetAddressSuccess(mWallet);
                }
            }
        });
    }

    @Override
    public void setTrustline(final SetTrustlineCallback callback) {

    }

    /**
     * Resolves the transaction's user destination to a wallet address through the server, replaces
     * the destination with that address, and then reuses sendToAddress, mapping its outcome onto
     * the recipient callback.
     */
    @Override
    public void sendToRecipient(final Transaction transaction, final SendToRecipientCallback callback) {
        LoggerImpl.info(WalletInteractor.TAG + "." + TAG, "Sending to recipient");

        mGemRequestFactory.createGetWalletAddressRequest(transaction).execute(new GemRequest.Callback<GemRequest.GetWalletAddress>() {
            @Override
            public void onSuccess(final GemRequest.GetWalletAddress response) {
                String address = response.getWalletAddress();

                // For a GEM wallet the ripple address from the same response replaces the plain
                // wallet address.
                if (mWallet.getCurrency() == Currency.GEM) {
                    address = response.getRippleWalletAddress();
                }

                // A null or empty address ends the call here with a failure, before the
                // transaction is modified or anything is sent.
                if (address == null || address.isEmpty()) {
                    if (callback != null) {
                        callback.sendToRecipientFailure("Didn't get Address from server");
                    }
                    return;
                }

                // Overwrites the caller's transaction destination in place, which sendToAddress
                // needs because it casts the destination to AddressDestination.
                transaction.setDestination(new Transaction.AddressDestination(address));

                sendToAddress(transaction, new SendToAddressCallback() {
                    @Override
                    public void sendToAddressSuccess() {
                        if (callback != null) {
                            callback.sendToRecipientSuccess();
                        }
                    }

                    @Override
                    public void sendToAddressFailure(final String error) {
                        LoggerImpl.error(WalletInteractor.TAG + "." + TAG, "sendToAddressFailure " + error);

                        if (callback != null) {
                            callback.sendToRecipientFailure(error);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final GemRequest.GetWalletAddress response) {
                LoggerImpl.error(WalletInteractor.TAG + "." + TAG, "sendToRecipient onFailure " +  response.getError());
                if (callback != null) {
                    callback.sendToRecipientFailure(response.getError());
                }
            }
        });
    }

    /**
     * Precondition: the transaction destination must be a GroupUserDestination. Addresses are
     * fetched for all selected participants, the balance is checked, and then the amount is split
     * evenly in a single SPV send.
     */
    @Override
    public void sendToRecipients(final Transaction transaction, final SendToRecipientCallback callback) {
        final List<Transaction.GroupParticipant> recipients = ((Transaction.GroupUserDestination)transaction.getDestination()).getSelectedParticipants();
        List<String> userList = new ArrayList<>();

        for (Transaction.GroupParticipant user : recipients) {
            // Participant ids are sent to the server as strings.
            userList.add(String.valueOf(user.getId()));
        }

        mGemRequestFactory.createGetAddressesMultipleUsers(userList)
                .execute(new GemRequest.Callback<GemRequest.GetAddressesMultipleUsers>() {
                    @Override
                    public void onSuccess(GemRequest.GetAddressesMultipleUsers response) {
                        HashMap<String, String> addressMap = response.getUserAddressesMap();

                        // Each recipient must have an address in the response; if the counts
                        // differ, the whole send is aborted before any address is parsed or any
                        // funds move.
                        if(addressMap.size() != recipients.size()){
                            if (callback != null){
                                callback.sendToRecipientFailure("Not all users have a valid BTC address. Aborting.");
                            }
                            return;
                        }

                        final List<Address> addressList = new ArrayList<>();

                        // Addresses are collected in HashMap order rather than recipient order,
                        // which is harmless because every address receives the same share. One
                        // unparsable address aborts the send for everyone.
                        for(String address : addressMap.values()) {
                            try {
                                addressList.add(new Address(null, address));
                            } catch (AddressFormatException e) {
                                if (callback != null) {
                                    callback.sendToRecipientFailure("Not all users have a valid BTC address. Aborting.");
                                }
                                return;
                            }
                        }

                        // The transaction's long value is the total to split across all
                        // recipients, not the amount per recipient.
                        final Coin transactionCoin = Coin.valueOf(transaction.getLongValue());
                        mSPVApi.getBalance(new SPVApi.GetBalanceCallback() {
                            @Override
                            public void onBalance(Coin coin) {
                                // The comparison is strict, so a balance exactly equal to the
                                // total is reported as insufficient funds; for example, a balance
                                // of 1000 with a total of 1000 fails.
                                if (coin.isGreaterThan(transactionCoin)) {

                                    // Coin division truncates the remainder; for example, a total
                                    // of 1000 split over 3 recipients gives 333 each, so 999 is
                                    // sent.
                                    final Coin divided = transactionCoin.divide(recipients.size());

                                    mSPVApi.sendToAddresses(transaction.getPassword(), addressList, divided, new SPVApi.SendToAddressCallback() {
                                        @Override
                                        public void onSendToAddress() {
                                            if (callback != null) {
                                                callback.sendToRecipientSuccess();
                                            }
                                        }

                                        @Override
                                        public void onFailure(final String error) {
                                            if (callback != null) {
                                                callback.sendToRecipientFailure(error);
                                            }
                                        }
                                    });
                                } else {
                                    if (callback != null) {
                                        callback.sendToRecipientFailure(LocaleController.getString("GemsTransactionInsufficentFunds", R.string.GemsTransactionInsufficentFunds));
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(GemRequest.GetAddressesMultipleUsers response) {
                        if (callback != null) {
                            callback.sendToRecipientFailure(response.getError());
                        }
                    }
                });
    }

    @Override
    public void calcFee(final CoinWrapper transactionCoin, final int transactionCount, final boolean feePerTx, final CalcFeeCallback callback) {
        LoggerImpl.info(TAG, "Calc Fee");

        // Passes the arguments straight through to SPVApi and wraps the resulting Coin fee in a
        // CoinWrapper for the caller.
        mSPVApi.calcFee(transactionCoin, transactionCount, feePerTx, new SPVApi.CalcFeeCallback() {
            @Override
            public void onSuccess(final Coin fee) {
                if (callback != null) {
                    callback.onCalcFeeSuccess(new CoinWrapper(fee));
                }
            }

            @Override
            public void onFailure(final String error) {
                if (callback != null) {
                    callback.onCalcFeeError(error);
                }
            }
        });
    }

    /**
     * Precondition: the destination must be an AddressDestination. An address that fails to parse
     * is reported with the exception's localized message, and the method returns before SPVApi is
     * called.
     */
    @Override
    public void sendToAddress(final Transaction transaction, final SendToAddressCallback callback) {
        LoggerImpl.info(WalletInteractor.TAG + "." + TAG, "Sending to address");

        final Address address;

        try {
            address = new Address(null, ((Transaction.AddressDestination) transaction.getDestination()).getAddress());
        } catch (AddressFormatException e) {
            if (callback != null) {
                callback.sendToAddressFailure(e.getLocalizedMessage());
            }
            return;
        }

        // An IllegalArgumentException raised while building the Coin or starting the send is
        // reported as the fixed code ILLEGAL_MAX_MONEY instead of the exception message.
        try {
            final Coin coin = Coin.valueOf(transaction.getLongValue());
            mSPVApi.sendToAddress(transaction.getPassword(), address, coin, new SPVApi.SendToAddressCallback() {
                @Override
                public void onSendToAddress() {
                    if (callback != null) {
                        callback.sendToAddressSuccess();
                    }
                }

                @Override
                public void onFailure(final String error) {
                    if (callback != null) {
                        callback.sendToAddressFailure(error);
                    }
                }
            });
        } catch (final IllegalArgumentException e) {
            final String error = "ILLEGAL_MAX_MONEY";

            if (callback != null) {
                callback.sendToAddressFailure(error);
            }
        }
    }

    @Override
    public void purchase(Transaction transaction, PurchaseCallback callback) {

    }

    @Override
    public void encryptPassphrase(final String passphrase) {
        LoggerImpl.info(WalletInteractor.TAG + "." + TAG, "Encrypting passphrase");

        // Hands the given value to SPVApi for wallet encryption; no result is reported back to the
        // caller.
        mSPVApi.encryptWallet(passphrase);
    }

    @Override
    public void decryptPassphrase(final String password, final DecryptPassphraseCallback callback) {
        LoggerImpl.info(WalletInteractor.TAG + "." + TAG, "Decrypting passphrase");

        // The password unlocks the stored passphrase, and the mnemonic and seed from SPVApi are
        // forwarded unchanged to the callback.
        mSPVApi.getPassphrase(password, new SPVApi.GetPassphraseCallback() {
            @Override
            public void onSuccess(final String mnemonic, final byte[] seed) {
                LoggerImpl.info(WalletInteractor.TAG + "." + TAG, "Decrypting passphrase Success");

                if (callback != null) {
                    callback.onDecryptPassphraseSuccess(mnemonic, seed);
                }
            }

            @Override
            public void onFailure(final String error) {
                LoggerImpl.info(WalletInteractor.TAG + "." + TAG, "Decrypting passphrase Failure '%s'", error);

                if (callback != null) {
                    callback.onDecryptPassphraseFailure(error);
                }
            }
        });
    }
}
