/*
 * Shows a wallet balance on two lines: the top line in one currency with an icon or symbol, and
 * the bottom line converted between the wallet's display currency and the user's default currency
 * from preferences. The constructor inflates the layout and binds to the wallet returned by
 * GetGems.gem(). switchWallet picks which currency goes on top and resets both lines to zeros, and
 * showWalletBalance later fills in the real amounts. setTopText and setBottomText render the
 * stored strings, adding icons, symbols or currency names depending on which side is fiat.
 */
package org.mimerel.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.messenger.GetGems;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.presentation.ui.BalanceTextView;
import org.telegram.messenger.R;

public class GemsWalletCurrencyLayout extends FrameLayout {

    private Currency topValueCurrency;
    private Currency bottomValueCurrency;
    private Currency exchangeCurrency;
    private String topValueString;
    private String bottomValueString;
    private BalanceTextView topSumTextView;
    private TextView bottomSumTextView;
    private Wallet currentWallet;
    /**
     * Raw balance value, cached by showWalletBalance and returned by getValue; it stays 0 until
     * that method runs.
     */
    private long currentWalletLongValue;

    private static final String INIT_VALUE = "0";

    public GemsWalletCurrencyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        topValueString = INIT_VALUE;
        bottomValueString = INIT_VALUE;
        // Read only here, so the exchange currency stays fixed for the life of this view.
        exchangeCurrency = GeneralPreferences.getInstance().getDefaultCurrency();
        inflate(context, R.layout.gems_currency_layout, this);
        init();
    }

    public void init() {
        topSumTextView = (BalanceTextView) findViewById(R.id.sum_text_view);
        bottomSumTextView = (TextView) findViewById(R.id.converted_sum_text_view);
        switchWallet(GetGems.gem());
    }

    /**
     * Needs a current wallet, which init sets. The converted amount is the wallet's decimal value
     * times the rate to the exchange currency; for example, 2 units at a rate of 30 gives 60. When
     * the top currency is fiat, the converted amount goes on top and the native amount below;
     * otherwise the order is reversed.
     */
    public void showWalletBalance() {
        currentWalletLongValue = currentWallet.getBalance().getValue();
        BigDecimal convertedWalletValue = currentWallet.getDoubleValue().multiply(getExchangeRate(exchangeCurrency));
        if(Currency.isFiat(topValueCurrency)){
            topValueString = topValueCurrency.format(convertedWalletValue);
            bottomValueString = bottomValueCurrency.format(currentWallet.getDoubleValue());
        } else {
            // GEM shows no fraction digits and rounds with DecimalFormat's default half-even mode,
            // so 12.6 becomes 13. BTC shows at most five fraction digits, so 0.1234567 becomes
            // 0.12346 and 1.5 stays 1.5.
            if(topValueCurrency == Currency.GEM)
                topValueString =new DecimalFormat("#").format(currentWallet.getDoubleValue());
            else if(topValueCurrency == Currency.BTC)
                topValueString =new DecimalFormat("0.#####").format(currentWallet.getDoubleValue());
            else
                topValueString =topValueCurrency.format(currentWallet.getDoubleValue());
            bottomValueString = bottomValueCurrency.format(convertedWalletValue);
        }
        setTopText();
        setBottomText();
    }

    public void animateWalletBalanceChange() {
        // Balance changes are not animated.
    }

    private void hideBottomText() {
        bottomSumTextView.setVisibility(GONE);
    }

    private BigDecimal getExchangeRate(Currency to) {
        // In the layout editor the wallet is not consulted and the rate is one, so previews render
        // without wallet data.
        return isInEditMode() ? BigDecimal.ONE : currentWallet.getExchangeRate(to);
    }

    /**
     * The exchange currency stays on top only if it was already on top. On the first call
     * topValueCurrency is still null, so unless the default currency is also null, the wallet's
     * display currency goes on top and the exchange currency below.
     */
    private void switchWallet(Wallet neededWallet) {
        currentWallet = neededWallet;
        if (topValueCurrency == exchangeCurrency) {
            topValueCurrency = exchangeCurrency;
            bottomValueCurrency = currentWallet.getDisplayCurrency();
        } else {
            topValueCurrency = currentWallet.getDisplayCurrency();
            bottomValueCurrency = exchangeCurrency;
        }
        // After these steps the top line reads 0 and the bottom line reads 0.00 until
        // showWalletBalance replaces them.
        topValueString = INIT_VALUE;
        bottomValueString = INIT_VALUE;
        if (topValueString.equals("0.00"))
            topValueString = INIT_VALUE;
        if (bottomValueString.equals(INIT_VALUE))
            bottomValueString = "0.00";
        setTopText();
        setBottomText();
    }

    /**
     * GEM, BTC and BITS get a drawable icon; any other currency gets its symbol as text, and resId
     * 0 means no icon was chosen.
     */
    private void setTopText() {
        int resId = 0;
        if (topValueCurrency == Currency.GEM)
            resId = org.mimerel.getgems.R.drawable.ic_currency_gems_round;
        else if (topValueCurrency == Currency.BTC)
            resId = org.mimerel.getgems.R.drawable.ic_currency_btc_round;
        else if (topValueCurrency == Currency.BITS)
            resId = org.mimerel.getgems.R.drawable.ic_currency_bits_purple;

        if(resId != 0)
            topSumTextView.setCurrencyResource(resId);
        else
            topSumTextView.setCurrencyText(topValueCurrency.getSymbol());

        if (Currency.isFiat(topValueCurrency))
            topSumTextView.setText(getFiatValueString(topValueCurrency, topValueString));
        else
            topSumTextView.setText(getCryptoValueString(topValueCurrency, topValueString));
    }

    /**
     * Makes the bottom line visible again once the rate is nonzero, because an earlier zero rate
     * left it GONE.
     */
    private void setBottomText() {
        // A zero rate, of any scale, hides the converted line.
        if (getExchangeRate(exchangeCurrency).compareTo(BigDecimal.ZERO) == 0) {
            hideBottomText();
        } else {
            if (Currency.isFiat(bottomValueCurrency))
                bottomSumTextView.setText((getFiatValueString(bottomValueCurrency, bottomValueString)));
            else
                bottomSumTextView.setText((getCryptoValueString(bottomValueCurrency, bottomValueString)));
            bottomSumTextView.setVisibility(VISIBLE);
        }
    }

    public void setWallet(Wallet wallet) {
        switchWallet(wallet);
    }

    /**
     * The suffix depends on the top currency, not on arg. With a fiat top line, the crypto bottom
     * line reads as the amount followed by the upper-cased symbol; with a crypto top line, the
     * amount is shown bare next to its icon or symbol.
     */
    private String getCryptoValueString(Currency arg, String txt) {
        String result;
        if (Currency.isFiat(topValueCurrency))
            result =  String.format("%s %s", txt, arg.getSymbol().toUpperCase());
        else
            result = txt;
        return result;
    }

    /**
     * Mirror of getCryptoValueString: a fiat amount gets its plural display name appended only
     * when the top currency is not fiat, which is the case for the bottom line.
     */
    private String getFiatValueString(Currency arg, String txt) {
        String result;
        if (!Currency.isFiat(topValueCurrency))
            result = String.format("%s %s", txt, arg.getPluralDisplayName());
        else
            result = txt;
        return result;
    }

    public long getValue() {
        return currentWalletLongValue;
    }
}
