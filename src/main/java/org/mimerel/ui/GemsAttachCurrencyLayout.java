/*
 * Builds the amount-entry panel for sending funds from a wallet. The caller's setWallet picks and
 * inflates the layout and wires the confirm buttons. A confirm click reads the amount, currency
 * and wallet from the numeric input and passes them to the Delegate together with the group flag
 * and a group type. destroy removes the views and resets the state.
 */
package org.mimerel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.wallets.BtcWallet;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.ui.views.valueInputViews.GemsCurrencyNumericLayout;
import org.mimerel.util.Logger;
import org.telegram.messenger.R;

public class GemsAttachCurrencyLayout extends FrameLayout {

    private static final String TAG = GemsAttachCurrencyLayout.class.getSimpleName();

    private Wallet mWallet;
    private boolean mIsGroup;
    private Delegate mDelegate;

    public GemsAttachCurrencyLayout(Context context) {
        super(context);
    }

    public GemsAttachCurrencyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GemsAttachCurrencyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The wallet and group flag must be stored before init, since init reads both to choose the
     * layout and the buttons.
     */
    public void setWallet(Wallet wallet, boolean isGroup) {
        mWallet = wallet;
        mIsGroup = isGroup;

        init();
    }

    private void init() {

        int layout = R.layout.gems_sendfunds_new_layout;
        // A BtcWallet gets the bitcoin layout; every other wallet, including null, gets the gems
        // layout.
        if(mWallet instanceof BtcWallet) {
            layout = R.layout.btc_sendfunds_new_layout;
        }

        // Views are inflated into this layout itself, so each call to setWallet adds the inflated
        // children to those already present.
        inflate(getContext(), layout, this);

        final GemsCurrencyNumericLayout gemsCurrencyNumericLayout = (GemsCurrencyNumericLayout) findViewById(R.id.gemsCurrencyNumericLayout);
        final TextView confirmTextView = (TextView) findViewById(R.id.confirmTextView);
        final TextView confirmTextView2 = (TextView) findViewById(R.id.confirmTextView2);
        final View separator = findViewById(org.mimerel.getgems.R.id.separator);
        // The second button and the separator appear only for groups. Outside a group only
        // confirmTextView can be clicked, so only groupType 1 is ever sent.
        confirmTextView2.setVisibility(mIsGroup ? VISIBLE : GONE);
        separator.setVisibility(!mIsGroup ? GONE : VISIBLE);
        if(mIsGroup) {
            confirmTextView2.setText(org.mimerel.getgems.R.string.Each);
            confirmTextView.setText(org.mimerel.getgems.R.string.Divide);
        }
        confirmTextView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // In a group, the "Each" button sends groupType 0 and the "Divide" button below
                // sends 1.
                onConfirmClick(gemsCurrencyNumericLayout, mIsGroup, 0);
            }
        });
        confirmTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick(gemsCurrencyNumericLayout, mIsGroup, 1);
            }
        });

        // With a null wallet the numeric input keeps its own wallet, which onConfirmClick reads
        // back.
        if(mWallet != null) {
            gemsCurrencyNumericLayout.setWallet(mWallet);
        }
    }

    private void onConfirmClick(final GemsCurrencyNumericLayout gemsCurrencyNumericLayout, boolean isGroupAction, int groupType) {
        Logger.info(TAG, "ON Confirm Click");
        // All three values come from the numeric input at click time, not from mWallet, so they
        // reflect what the user last entered.
        BigDecimal amount = gemsCurrencyNumericLayout.getAmount();
        Currency transactionCurrency = gemsCurrencyNumericLayout.getCurrency();
        Wallet wallet = gemsCurrencyNumericLayout.getWallet();

        // With no delegate set, the click is only logged and the amount is dropped.
        if(mDelegate != null) {
            mDelegate.onTransaction(amount, transactionCurrency, wallet, isGroupAction, groupType);
        }
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * After destroy, setWallet must be called again before the panel can be shown.
     */
    public void destroy() {
        removeAllViews();
        mWallet = null;
        mIsGroup = false;
    }

    public interface Delegate {
        void onTransaction(BigDecimal amount, Currency transactionCurrency, Wallet wallet, boolean isGroupAction, int groupType);
    }
}
