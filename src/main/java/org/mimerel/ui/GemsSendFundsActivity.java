/*
 * Builds the send-funds screen for one wallet, in one of two modes chosen by its factory methods:
 * paying an address taken from a bitcoin or gem URI, or asking the user for a sum that is handed
 * back through a delegate. The factories fill the fields before the fragment is shown. createView
 * picks the colour and layout from the wallet type and hands the view to the presenter. onResume
 * pushes the preset wallet and amount into the numeric input. The confirm button then either
 * reports the typed sum or forwards the send to the presenter, which answers through
 * showSuccessDialog.
 */
package org.mimerel.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.math.BigDecimal;

import org.bitcoinj.core.Address;
import org.bitcoinj.uri.BitcoinURI;
import org.mimerel.ISendFundsDelegate;
import org.mimerel.analytics.mixpanel.events.SendFundsOpenedEvent;
import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.GemURI;
import org.mimerel.data.entities.wallets.BtcWallet;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.domain.transactions.TransactionProcessor;
import org.mimerel.messenger.GetGems;
import org.mimerel.presentation.interfaces.SendFundsPresenterView;
import org.mimerel.presentation.presenters.PresenterFactory;
import org.mimerel.presentation.presenters.SendFundsPresenter;
import org.mimerel.ui.views.valueInputViews.GemsCurrencyNumericLayout;
import org.mimerel.util.Analytics;
import org.mimerel.util.Logger;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

public class GemsSendFundsActivity extends BaseFragment implements SendFundsPresenterView {

    private static final String TAG = GemsSendFundsActivity.class.getSimpleName();

    /**
     * Recipient, set only by the two URI factories; it stays null in request-sum mode, which is
     * why sendFunds is reached only when requestSum is false.
     */
    private Address address;

    /**
     * Wallet chosen by the factory: btc for a BitcoinURI, gem for a GemURI, or the caller's wallet
     * for a sum request. Whether it is a BtcWallet selects both the action bar colour and the
     * layout.
     */
    private Wallet desiredWallet;

    private GemsCurrencyNumericLayout gemsCurrencyNumericLayout;

    /**
     * Optional URI label; when non-null the title names it as the recipient, otherwise the generic
     * title is used.
     */
    private String label;

    /**
     * Preset amount from the URI, applied to the input on every resume; it stays null in
     * request-sum mode, so nothing is preset there.
     */
    private CoinWrapper amount;

    private ISendFundsDelegate mDelegate;

    /**
     * True only for fragments built by newRequestSumInsance; it switches the confirm button from
     * sending to reporting the sum.
     */
    private boolean requestSum;

    public static BaseFragment newInstance(BitcoinURI bitcoinUri) {
        GemsSendFundsActivity instance = new GemsSendFundsActivity();

        instance.address = bitcoinUri.getAddress();
        instance.amount = new CoinWrapper(bitcoinUri.getAmount());
        instance.label = bitcoinUri.getLabel();
        instance.desiredWallet = GetGems.btc();
        return instance;
    }

    public static BaseFragment newInstance(GemURI bitcoinUri) {
        GemsSendFundsActivity instance = new GemsSendFundsActivity();

        instance.address = bitcoinUri.getAddress();
        instance.amount = new CoinWrapper(bitcoinUri.getAmount());
        instance.label = bitcoinUri.getLabel();
        instance.desiredWallet = GetGems.gem();
        return instance;
    }

    /**
     * Leaves address, amount and label null, so the title is the generic one and onResume only
     * sets the wallet.
     */
    public static BaseFragment newRequestSumInsance(Wallet sumWallet) {
        GemsSendFundsActivity instance = new GemsSendFundsActivity();

        instance.requestSum = true;
        instance.desiredWallet = sumWallet;

        return instance;
    }

    @Override
    public boolean onFragmentCreate() {
        // The presenter must exist before createView runs, because createView ends by calling
        // mPresenter.initializeView.
        setPresenter(PresenterFactory.getInstance().createSendFundsPresenter());
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(label == null ? LocaleController.getString("SendFunds", org.mimerel.getgems.R.string.SendFunds) : LocaleController
                .formatString("SendFundsTo", org.mimerel.getgems.R.string.SendFundsTo, label));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 closes the screen; any other menu id is ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        actionBar.setBackgroundColor(ContextCompat.getColor(getParentActivity(),
                desiredWallet instanceof BtcWallet ? org.mimerel.getgems.R.color.btc : org.mimerel.getgems.R.color.gems));

        // The layout is chosen with the same wallet test as the colour, so btc screens always pair
        // the btc colour with the btc layout.
        int layout = desiredWallet instanceof BtcWallet ? R.layout.btc_sendfunds_new_layout :
                R.layout.gems_sendfunds_new_layout;

        fragmentView = LayoutInflater.from(context).inflate(layout, null);

        gemsCurrencyNumericLayout = (GemsCurrencyNumericLayout) fragmentView.findViewById(R.id
                .gemsCurrencyNumericLayout);

        gemsCurrencyNumericLayout.setEnabled(true);

        final TextView confirmButton = (TextView) fragmentView.findViewById(R.id.confirmTextView);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(true);

        // !!!! Do not delete
        View confirmButton2 = fragmentView.findViewById(R.id.confirmTextView2);
        confirmButton2.setVisibility(View.GONE);
        // !!!! Do not delete

        View line = fragmentView.findViewById(org.mimerel.getgems.R.id.separator);
        line.setVisibility(View.GONE);

        Analytics.track(new SendFundsOpenedEvent());

        // Called after the input layout and buttons are looked up and wired, so the presenter
        // receives a view whose parts already exist.
        mPresenter.initializeView(this);

        return fragmentView;
    }

    private void onConfirmClick() {
        Logger.info(TAG, "ON Confirm Click");

        // In request-sum mode the typed amount goes to the delegate if one was set, and the screen
        // closes without sending; with no delegate the amount is dropped.
        if (requestSum) {
            CoinWrapper amount = gemsCurrencyNumericLayout.getCryptoAmount();
            if (mDelegate != null)
                mDelegate.onRequestSum(amount);
            finishFragment();
        } else {
            sendFunds();
        }
    }

    /**
     * Reads amount, currency and wallet from the input layout rather than from desiredWallet, so
     * whatever the user has selected there is what gets sent. The address must be non-null, which
     * holds for fragments built by the URI factories.
     */
    void sendFunds() {
        BigDecimal amountBD = gemsCurrencyNumericLayout.getAmount();
        final String address = this.address.toString();

        Currency currency = this.gemsCurrencyNumericLayout.getCurrency();
        Wallet wallet = this.gemsCurrencyNumericLayout.getWallet();

        ((SendFundsPresenter) mPresenter).sendFunds(amountBD, address, currency, wallet);
    }

    public void setDelegate(ISendFundsDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the preset wallet and amount are applied again each time the
        // screen comes back to the front.
        if (desiredWallet != null) {
            Logger.info(TAG, "Desired Wallet " + desiredWallet.getCurrencyName());
            gemsCurrencyNumericLayout.setWallet(desiredWallet);
        }

        if (amount != null) {
            Logger.info(TAG, "Amount " + amount.toString());
            gemsCurrencyNumericLayout.setValue(amount, desiredWallet);
        }


        if (address != null) {
            Logger.info(TAG, "Address " + address.toString());
        }
    }

    public Wallet getWallet() {
        return desiredWallet;
    }


    @Override
    public Context getContext() {
        return getParentActivity();
    }

    @Override
    public void showSuccessDialog(TransactionProcessor transactionProcessor) {
        // Skips the dialog while the fragment is detached; confirming the dialog closes the send
        // screen.
        if (getParentActivity() != null) {
            needShowSuccessAlert(getParentActivity().getString(org.mimerel.getgems.R.string.Success),
                    transactionProcessor.getSendSuccessString(), new DialogClickListener() {
                        @Override
                        public void onPositive() {
                            finishFragment();
                        }
                    });
        }
    }

}
