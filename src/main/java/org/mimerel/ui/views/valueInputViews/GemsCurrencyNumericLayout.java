/*
 * Combines a keypad and an amount view in one widget. A type attribute picks the layout that holds
 * both; keypad presses are forwarded as delegate calls to the amount view's addDigit,
 * addDecimalSeparator and removeDigit; and the public getters and setters pass straight through to
 * that view.
 */
package org.mimerel.ui.views.valueInputViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.math.BigDecimal;

import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.wallets.Wallet;
import org.telegram.messenger.R;

/**
 * View that shows up CurrencyLayout and NumericKeyboard.
 * <p>
 * Receives a type attribute that selects the layout to inflate.
 * <p>
 * {@link GemsCurrencyLayout} handles both output and input, keys presses and others.
 * {@link GemsNumericLayout} handles presses on the numeric layout and notifies GemsCurrencyLayout about these events
 */
public class GemsCurrencyNumericLayout extends FrameLayout {

    /**
     * The layout choice from the type attribute: 1, the default, inflates the gem layout, and any
     * other value inflates the BTC one.
     */
    private int type = 1;
    private GemsNumericLayout gemsNumericLayout;
    private GemsCurrencyLayout gemsCurrencyLayout;


    public GemsCurrencyNumericLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GemsCurrencyNumericLayout);

        int count = a.getIndexCount();
        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);

            switch (attr) {
                // Index 0 is the first attribute of the styleable. If that attribute is absent,
                // type keeps its default of 1.
                case 0:
                    type = a.getInteger(attr, 1);
                    break;
            }
        }
        // Returns the attribute array to the system once its one value has been read.
        a.recycle();

        inflate(context, type == 1 ? R.layout.gems_currency_numeric_layout : R.layout.btc_currency_numeric_layout, this);

        init();
    }

    /**
     * Only the inner amount view receives the flag; this view's own enabled state is left as it
     * was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        gemsCurrencyLayout.setEnabled(enabled);
    }

    public void init() {
        gemsNumericLayout = (GemsNumericLayout) findViewById(R.id.gems_numeric_layout);
        // The delegate reaches gemsCurrencyLayout only when a key is pressed, and by then the
        // field is assigned a few lines below.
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
        gemsCurrencyLayout = (GemsCurrencyLayout) findViewById(R.id.gemsCurrencyLayout);
    }

    public BigDecimal getAmount() {
        return gemsCurrencyLayout.getAmount();
    }

    public Currency getCurrency() {
        return gemsCurrencyLayout.getCurrency();
    }

    public Wallet getWallet() {
        return gemsCurrencyLayout.getWallet();
    }

    public String getValue() {
        return gemsCurrencyLayout.getValue();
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
