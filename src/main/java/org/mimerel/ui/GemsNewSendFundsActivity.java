/*
 * A send-funds screen for a BTC or GEM wallet, configured by one of three factories. Two factories
 * build it from a bitcoin URI or a gem URI, prefilling the address, amount and label; the third is
 * a request-sum mode that only collects an amount. createView picks the colour and layout by
 * wallet type and wires the confirm button. onResume pushes the wallet and prefilled amount into
 * the numeric layout. On confirm, request-sum mode hands the crypto amount to the Delegate and
 * closes; otherwise sendFunds checks the amount and address, builds a Transaction and passes it to
 * the wallet center, whose callbacks drive progress and alerts.
 */
package org.mimerel.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;

import org.bitcoinj.core.Address;
import org.bitcoinj.uri.BitcoinURI;
import org.mimerel.entities.GemURI;
import org.mimerel.entities.transactions.Transaction;
import org.mimerel.entities.wallets.BtcWallet;
import org.mimerel.entities.wallets.GemWallet;
import org.mimerel.entities.wallets.Wallet;
import org.mimerel.getgems.analytics.mixpanel.events.SendFundsOpenedEvent;
import org.mimerel.getgems.entities.CoinWrapper;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.messenger.GetGems;
import org.mimerel.ui.views.GemsCurrencyNumericLayout;
import org.mimerel.util.AnalyticsUtil;
import org.mimerel.util.GemsAdapterUtil;
import org.mimerel.util.LoggerImpl;
import org.telegram.android.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

public class GemsNewSendFundsActivity extends BaseFragment {
    private final static String TAG=GemsNewSendFundsActivity.class.getSimpleName();
    /**
     * The fields address, amount, label, desiredWallet and requestSum are assigned only in the
     * factories. In request-sum mode, address, amount and label stay null.
     */
    private Address address;
    private CoinWrapper amount;
    private String label;
    private Wallet desiredWallet;
    private GemsCurrencyNumericLayout gemsCurrencyNumericLayout;
    private TextView confirmButton;
    private boolean requestSum;
    private Delegate mDelegate;

    /**
     * Selects the BTC wallet and copies the address, amount and label from the bitcoinj URI. The
     * label may be null, which later selects the generic title.
     */
    public static BaseFragment newInstance(BitcoinURI bitcoinURI) {
        GemsNewSendFundsActivity fragment= new GemsNewSendFundsActivity();
        fragment.address = bitcoinURI.getAddress();
        fragment.amount = new CoinWrapper(bitcoinURI.getAmount());
        fragment.label = bitcoinURI.getLabel();
        fragment.desiredWallet = Wallet.btc();
        return fragment;
    }

    /**
     * The same as the bitcoin factory, but it reads a GemURI and selects the GEM wallet.
     */
    public static BaseFragment newInstance(GemURI gemURI) {
        GemsNewSendFundsActivity fragment= new GemsNewSendFundsActivity();
        fragment.address = gemURI.getAddress();
        fragment.amount = new CoinWrapper(gemURI.getAmount());
        fragment.label = gemURI.getLabel();
        fragment.desiredWallet = Wallet.gem();
        return fragment;
    }

    /**
     * Leaves the address null, but that does not matter because onConfirmClick never reaches
     * sendFunds when requestSum is true. amount also stays null, so onResume does not prefill a
     * value.
     */
    public static BaseFragment newRequestSumInsance(Wallet wallet) {
        GemsNewSendFundsActivity fragment = new GemsNewSendFundsActivity();
        fragment.requestSum = true;
        fragment.desiredWallet = wallet;
        return fragment;
    }

    @Override
    public View createView(final Context context) {

        if (fragmentView == null) {

            actionBar.setBackButtonImage(R.drawable.ic_ab_back);
            actionBar.setAllowOverlayTitle(true);

            // Without a label the title is the plain "SendFunds" string; with one, the label is
            // formatted into "SendFundsTo".
            actionBar.setTitle(
                    label == null ?
                            LocaleController.getString("SendFunds", org.mimerel.getgems.R.string.SendFunds) :
                            LocaleController.formatString("SendFundsTo", org.mimerel.getgems.R.string.SendFundsTo, label)
            );

            actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
                @Override
                public void onItemClick(int id) {
                    if (id == -1) {
                        finishFragment();
                    }
                }
            });

            // Any wallet that is not a BtcWallet gets the gems colour, and below the gems layout,
            // including a wallet passed to the request-sum factory.
            int colorResourceId = desiredWallet instanceof BtcWallet ? R.color.btc : R.color.gems;
            actionBar.setBackgroundColor(getParentActivity().getResources().getColor(colorResourceId));

            int layoutId = desiredWallet instanceof BtcWallet ? R.layout.btc_sendfunds_new_layout : R.layout.gems_sendfunds_new_layout;
            fragmentView = LayoutInflater.from(context).inflate(layoutId, null);
            gemsCurrencyNumericLayout = (GemsCurrencyNumericLayout) fragmentView.findViewById(R.id.gemsCurrencyNumericLayout);
            gemsCurrencyNumericLayout.setEnabled(true);

            confirmButton = (TextView) fragmentView.findViewById(R.id.confirmTextView);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onConfirmClick();
                }
            });

            // Only the first confirm view is used here. The second confirm view and the separator
            // are hidden.
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setEnabled(true);
            fragmentView.findViewById(R.id.confirmTextView2).setVisibility(View.GONE);
            fragmentView.findViewById(R.id.separator).setVisibility(View.GONE);
            // The opened event is tracked only when the view is first built, not when a cached
            // view is reused.
            AnalyticsUtil.track(new SendFundsOpenedEvent());
        } else {
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }
        return fragmentView;
    }

    private void onConfirmClick() {
        LoggerImpl.info(TAG, "ON Confirm Click");
        if (requestSum) {
            // Reads getCryptoAmount here, whereas sendFunds reads getAmount. With no delegate set,
            // the sum is dropped, but the fragment still closes.
            CoinWrapper sum = gemsCurrencyNumericLayout.getCryptoAmount();
            if (mDelegate != null) {
                mDelegate.onRequestSum(sum);
            }
            finishFragment();
        } else {
            sendFunds();
        }
    }

    void sendFunds() {
        BigDecimal amount = gemsCurrencyNumericLayout.getAmount();
        LoggerImpl.info(TAG, "Sending Funds " + amount);
        // Checks run in order: non-positive amount, then GEM minimum, then missing address. With a
        // null address and an amount of zero, the invalid-amount error is the one shown.
        if (amount.compareTo(BigDecimal.ZERO) <= 0) {
            needShowErrorAlert(getParentActivity().getString(org.mimerel.getgems.R.string.GemsSendAmountInvalidError));
            return;
        }

        // For GEM wallets an amount must be above one. For example, 1 is rejected and 1.5 passes.
        // BTC amounts only need to be positive, so 0.0001 passes.
        if (desiredWallet instanceof GemWallet && amount.compareTo(BigDecimal.ONE) <= 0) {
            needShowErrorAlert(getParentActivity().getString(org.mimerel.getgems.R.string.GemsSendAmountLowGemsError));
            return;
        }

        if (address == null) {
            needShowErrorAlert(getParentActivity().getString(org.mimerel.getgems.R.string.GemsNoDestinationAddress));
            return;
        }

        String recipientAddress = address.toString();
        // Both the transaction currency and the wallet currency come from the numeric layout's
        // current state and go into the transaction unchanged.
        Currency tc = gemsCurrencyNumericLayout.getCurrency();
        Currency wc = gemsCurrencyNumericLayout.getWalletCurrency();
        LoggerImpl.info(TAG, "Sending Funds Recipient Address '%s', Amount '%s', Transaction Currency '%s', Wallet Currency '%s'", recipientAddress, amount, tc, wc);
        // The callbacks manage the UI state. Started shows progress, and failure hides it and
        // shows the message. Success hides it and shows a success alert whose positive button
        // closes this fragment.
        Transaction transaction = new Transaction.Builder()
                .setAmount(amount)
                .setTransactionCurrency(tc)
                .setWalletCurrency(wc)
                .setDestination(new Transaction.AddressDestination(recipientAddress))
                .setAppUser(GemsAdapterUtil.getAppUser())
                .setCallback(new Transaction.TransactionCallback() {
                    @Override
                    public void onTransactionSuccess(Transaction transaction) {
                        needHideProgress();
                        needShowSuccessAlert(
                                LocaleController.getString("Success",org.mimerel.getgems.R.string.Success),
                                transaction.getSendSuccessString(),
                                new DialogClickListener() {
                                    @Override
                                    public void onPositive() {
                                        finishFragment();
                                    }
                                }

                        );


                    }

                    @Override
                    public void onTransactionFailure(Transaction transaction, String failureMessage) {
                        needHideProgress();
                        needShowErrorAlert(failureMessage);
                    }

                    @Override
                    public void onTransactionStarted(Transaction transaction) {
                        needShowProgress();
                    }
                })
                .build();

        // The parent activity is passed in, so this must run while the fragment is attached.
        GetGems.walletCenter().processTransaction(getParentActivity(), transaction);
    }

    /**
     * In request-sum mode this must be set before the user confirms, or the chosen sum is not
     * delivered.
     */
    public void setDelegate(Delegate delegate) {
        this.mDelegate = delegate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // setWallet runs before setValue so that the value is applied against the selected wallet.
        // Both run on every resume, so the prefilled amount is passed to the layout again each
        // time.
        if (desiredWallet != null) {
            LoggerImpl.info(TAG, "Desired Wallet " + desiredWallet.getCurrencyName());
            gemsCurrencyNumericLayout.setWallet(desiredWallet);
        }

        if (amount != null) {
            LoggerImpl.info(TAG, "Amount " + amount.toString());
            gemsCurrencyNumericLayout.setValue(amount, desiredWallet);
        }

        if (address != null) {
            LoggerImpl.info(TAG, "Address "+ address.toString());
        }
    }

    public Wallet getWallet() {
        return desiredWallet;
    }

    /**
     * The callback for request-sum mode, called once from onConfirmClick with the amount the user
     * entered.
     */
    public interface Delegate {
        void onRequestSum(CoinWrapper sum);
    }
}
