/*
 * Combines a numeric keypad with an amount and currency display inside one frame. A styled integer
 * attribute picks which of two layouts is inflated. Keypad taps go through the delegate installed
 * in init to the currency layout, which holds the amount, currency and wallet. Every getter and
 * setter here simply forwards to that inner layout.
 */
package org.mimerel.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.math.BigDecimal;

import org.mimerel.entities.wallets.Wallet;
import org.mimerel.getgems.entities.CoinWrapper;
import org.mimerel.getgems.entities.Currency;
import org.telegram.messenger.R;

public class GemsCurrencyNumericLayout extends FrameLayout {
    private GemsCurrencyNewLayout gemsCurrencyLayout;
    private GemsNumericLayout gemsNumericLayout;
    /**
     * Layout selector read from the styleable attributes: 1 picks the gems layout, and any other
     * value picks the btc layout.
     */
    private int type = 1;

    public GemsCurrencyNumericLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GemsCurrencyNumericLayout);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            switch (attr) {
                // Index 0 of the styleable array is the only attribute read, so when it is absent
                // type stays at 1.
                case 0:
                    type = a.getInteger(attr, 1);
                    break;
            }
        }
        a.recycle();

        // init must run after inflate, because both child views are looked up by id in the
        // inflated hierarchy.
        inflate(context, type == 1 ? R.layout.gems_currency_numeric_layout : R.layout.btc_currency_numeric_layout, this);
        init();
    }

    @Override
    public void setEnabled(boolean enabled) {
        gemsCurrencyLayout.setEnabled(enabled);
    }

    public void init() {
        gemsNumericLayout = (GemsNumericLayout) findViewById(R.id.gems_numeric_layout);
        // The callbacks read gemsCurrencyLayout only when a key is tapped, so assigning that field
        // after installing the delegate is enough.
        gemsNumericLayout.setDelegate(new GemsNumericLayout.GemsNumericLayoutDelegate() {
            @Override
            public void onSymbolClick(String symbol) {
                gemsCurrencyLayout.addDigit(symbol);
            }

            @Override
            public void onDecimalSymbolClick(String symbol) {
                gemsCurrencyLayout.addDecimalSeparator(symbol);
            }

            @Override
            public void onDigitBackspaceClick() {
                gemsCurrencyLayout.removeDigit();
            }
        });

        gemsCurrencyLayout = (GemsCurrencyNewLayout) findViewById(R.id.gemsCurrencyLayout);
    }

    public BigDecimal getAmount() {
        return this.gemsCurrencyLayout.getAmount();
    }

    public Currency getCurrency() {
        return this.gemsCurrencyLayout.getCurrency();
    }

    public Currency getWalletCurrency() {
        // Unlike getCurrency, this goes through the wallet held by the inner layout and returns
        // that wallet's display currency.
        return this.gemsCurrencyLayout.getWallet().getDisplayCurrency();
    }

    public Wallet getWallet(){
        return this.gemsCurrencyLayout.getWallet();
    }

    public String getValue() {
        return this.gemsCurrencyLayout.getValue();
    }

    public void setValue(CoinWrapper value, Wallet wallet) {
        gemsCurrencyLayout.setValue(value, wallet);
    }

    public void setWallet(Wallet desiredWalllet) {
        gemsCurrencyLayout.setWallet(desiredWalllet);
    }

    public CoinWrapper getCryptoAmount() {
        return gemsCurrencyLayout.getCryptoAmount();
    }
}
