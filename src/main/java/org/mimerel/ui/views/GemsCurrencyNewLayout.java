/*
 * Drives a two-line amount display. The top line holds the amount being typed in topValueCurrency,
 * and the bottom line shows it converted into bottomValueCurrency at the current wallet's exchange
 * rate. addDigit(), addDecimalSeparator() and removeDigit() edit topValueString and recompute the
 * bottom string, and tapping the sum area swaps the two lines. switchWallet() resets both strings,
 * chooses the top currency, and asks the wallet strategy for a fee so the balance label can show
 * balance minus fee; tapping that label fills the amount with it.
 */
package org.mimerel.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.regex.Pattern;

import org.bitcoinj.core.Coin;
import org.mimerel.entities.wallets.Wallet;
import org.mimerel.entities.wallets.strategy.IWalletStrategy;
import org.mimerel.getgems.entities.CoinWrapper;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.messenger.GemsUserConfig;
import org.mimerel.messenger.GetGems;
import org.mimerel.util.LoggerImpl;
import org.mimerel.util.NumberUtil;
import org.telegram.android.LocaleController;
import org.telegram.messenger.R;

public class GemsCurrencyNewLayout extends FrameLayout {
    private static final String INIT_VALUE = "0";
    /**
     * Read once from the default locale when the class loads, so INIT_FULL_VALUE is "0.00" or
     * "0,00". Strings are normalised to "0" on the top line and to this full form on the bottom
     * line.
     */
    private static final String DECIMAL_SEPARATOR_SYMBOL = String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
    private static final String INIT_FULL_VALUE = String.format("0%s00", DECIMAL_SEPARATOR_SYMBOL);
    private static final BigDecimal MAX_GEM_TX_SUM = BigDecimal.valueOf(88138298);
    private static final BigDecimal MAX_BTC_TX_SUM = BigDecimal.valueOf(2.1E7);

    private static final String TAG = GemsCurrencyNewLayout.class.getSimpleName();

    /**
     * Counts the digits typed after the separator in topValueString. addDigit() stops at 2 for
     * fiat and at 8 otherwise.
     */
    private int decimalDigitsCount;
    private String topValueString = INIT_VALUE;
    private String bottomValueString = INIT_VALUE;

    private Currency topValueCurrency;
    private Currency bottomValueCurrency;

    private Wallet currentWallet;

    private GemsTextView topSumTextView;
    private TextView bottomSumTextView;
    private TextView balanceTextView;


    /**
     * Balance minus fee from the last fee callback, or the full balance if the fee failed. It
     * stays null until the first callback arrives.
     */
    private CoinWrapper mBalance;
    private Currency exchangeCurrency = GemsUserConfig.getDefaultCurrency();

    public GemsCurrencyNewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.gems_currency_new_layout, this);

        init();
    }

    public void init() {
        topSumTextView = (GemsTextView) findViewById(R.id.sum_text_view);
        bottomSumTextView = (TextView) findViewById(R.id.converted_sum_text_view);
        balanceTextView = (TextView) findViewById(R.id.balanceTextView);

        final View sumLayout = findViewById(R.id.sum_layout);
        sumLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                swapInputCurrency();
            }
        });

        // A layout preview has no wallet, so currentWallet stays null there. For the same reason
        // getExchangeRate() returns ONE in that mode.
        if (!isInEditMode()) {
            switchWallet(GetGems.wallet().getInitialWallet());
        }
    }

    /**
     * The crypto balance goes to whichever side is not fiat and its converted value to the fiat
     * side. For example, a balance of 2 at rate 250 with fiat on top shows 500 on top and 2 below.
     */
    private void showWalletBalance(CoinWrapper balance) {
        BigDecimal convertedValue = currentWallet.getDoubleValue(balance.getValue())
                .multiply(getExchangeRate(exchangeCurrency));

        if (Currency.isFiat(topValueCurrency)) {
            topValueString = topValueCurrency.format(convertedValue);
            bottomValueString = bottomValueCurrency.format(currentWallet.getDoubleValue(balance.getValue()));
        } else {
            topValueString = topValueCurrency.format(currentWallet.getDoubleValue(balance.getValue()));
            bottomValueString = bottomValueCurrency.format(convertedValue);
        }

        setTopText();
        setBottomText();
    }

    private void hideBottomText() {
        bottomSumTextView.setVisibility(View.GONE);
    }

    /**
     * When the bottom line uses the exchange currency the rate multiplies, otherwise it divides:
     * at rate 250, 2 becomes 500 in one direction and 500 becomes 2 in the other. A zero rate
     * returns zero instead of dividing by zero.
     */
    private BigDecimal getExchangeValue(BigDecimal value) {
        BigDecimal exchangeRate = getExchangeRate(exchangeCurrency);

        if (bottomValueCurrency == exchangeCurrency) {
            return value.multiply(exchangeRate);
        } else if (exchangeRate.compareTo(BigDecimal.ZERO) != 0) {
            // The quotient keeps its precision whatever the scale of value, so 10 / 3 is not
            // rounded to a whole number.
            return value.divide(exchangeRate, MathContext.DECIMAL64);
        }

        return BigDecimal.ZERO;
    }

    private BigDecimal getExchangeRate(Currency exchangeCurrency) {
        if (isInEditMode()) {
            return BigDecimal.ONE;
        }

        return currentWallet.getExchangeRate(exchangeCurrency);
    }

    /**
     * Keeps the exchange currency on the side it was already on and puts the new wallet's display
     * currency on the other side. On the first call topValueCurrency is still null, so the display
     * currency normally goes on top. Both strings are reset, so any typed amount is lost.
     */
    private void switchWallet(Wallet newWallet) {
        currentWallet = newWallet;

        if (topValueCurrency == this.exchangeCurrency) {
            topValueCurrency = this.exchangeCurrency;
            bottomValueCurrency = currentWallet.getDisplayCurrency();
        } else {
            topValueCurrency = currentWallet.getDisplayCurrency();
            bottomValueCurrency = this.exchangeCurrency;
        }

        topValueString = INIT_VALUE;
        bottomValueString = INIT_VALUE;
        decimalDigitsCount = 0;

        if (topValueString.equals(INIT_FULL_VALUE)) {
            topValueString = INIT_VALUE;
        }

        if (bottomValueString.equals(INIT_VALUE)) {
            bottomValueString = INIT_FULL_VALUE;
        }

        setTopText();
        setBottomText();

        // Formats the balance label by wallet currency: whole numbers for GEM, up to five fraction
        // digits for BTC (1.234567 becomes 1.23457), and the top currency's own format otherwise.
        final DecimalFormat currencyFormat;
        if (currentWallet.getDisplayCurrency() == Currency.GEM) {
            currencyFormat = new DecimalFormat("#");
        } else if (currentWallet.getDisplayCurrency() == Currency.BTC) {
            currencyFormat = new DecimalFormat("0.#####");
        } else {
            currencyFormat = topValueCurrency.getDecimalFormat();
        }

        final DecimalFormat format = currencyFormat;
        // The fee arrives through a callback, possibly after this method returns; until it does,
        // mBalance keeps its earlier value.
        currentWallet.getStrategy().calcFee(currentWallet.getBalance(), 1, true, new IWalletStrategy.CalcFeeCallback(){

            @Override
            public void onCalcFeeSuccess(CoinWrapper value) {
                LoggerImpl.info(TAG, "fee is '%s", value);

                mBalance = currentWallet.getBalance().minus(value);

                String balanceString = currentWallet.getFormattedValue(mBalance, format);
                balanceTextView.setText(LocaleController.formatString("GemsBalanceFormatted", org.mimerel.getgems.R.string.GemsBalanceFormatted, balanceString));
            }

            @Override
            public void onCalcFeeError(String error) {
                mBalance = currentWallet.getBalance();

                String balanceString = currentWallet.getFormattedValue(format);
                balanceTextView.setText(LocaleController.formatString("GemsBalanceFormatted", org.mimerel.getgems.R.string.GemsBalanceFormatted, balanceString));
            }
        });

        // Replaces any earlier listener. The null check covers taps that come before the first fee
        // callback.
        balanceTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBalance != null) {
                    showWalletBalance(mBalance);
                }
            }
        });
    }

    /**
     * Appends the separator at most once and never for GEM, which is entered in whole units. The
     * display changes on the next addDigit() or removeDigit() call.
     */
    public void addDecimalSeparator(String separator) {
        if (!topValueCurrency.equals(Currency.GEM) && (topValueString.length() <= 0 || !topValueString.contains(separator))) {
            topValueString += separator;
        }
    }

    public void addDigit(String digit) {
        int symbolsCountAfterDecimalSeparator;
        if (Currency.isFiat(topValueCurrency)) {
            symbolsCountAfterDecimalSeparator = 2;
        } else {
            symbolsCountAfterDecimalSeparator = 8;
        }

        // Refuses input once the string is longer than 12 characters or the fraction is full. A
        // lone "0" is replaced rather than extended, so typing 7 gives "7", while "0." becomes
        // "0.7".
        if (topValueString.length() <= 12 && decimalDigitsCount < symbolsCountAfterDecimalSeparator) {
            if (topValueString.equals(INIT_VALUE)) {
                topValueString = "";
            }
            topValueString += digit;

            BigDecimal topValueBigDecimal = NumberUtil.getDoubleFromString(topValueString);

            // compareTo returns 1 only when the value is above the cap, and the value and string
            // are then clamped to it. Coin.CENT is 1,000,000 satoshis, so the BITS cap is 2.1E7 ×
            // 1,000,000 = 2.1E13.
            if (topValueCurrency == Currency.BTC && topValueBigDecimal.compareTo(MAX_BTC_TX_SUM) == 1) {
                topValueBigDecimal = MAX_BTC_TX_SUM;
                topValueString = currentWallet.getDisplayCurrency().format(MAX_BTC_TX_SUM);
            }
            else if (topValueCurrency == Currency.GEM && topValueBigDecimal.compareTo(MAX_GEM_TX_SUM) == 1) {
                topValueBigDecimal = MAX_GEM_TX_SUM;
                topValueString = "" + MAX_GEM_TX_SUM;
            } else if (topValueCurrency == Currency.BITS && topValueBigDecimal.compareTo(MAX_BTC_TX_SUM.multiply(BigDecimal.valueOf(Coin.CENT.getValue()))) == 1) {
                topValueBigDecimal = MAX_BTC_TX_SUM.multiply(BigDecimal.valueOf(Coin.CENT.getValue()));
                topValueString = "" + topValueBigDecimal;
            }

            BigDecimal bottomValueBigDecimal = getExchangeValue(topValueBigDecimal);
            bottomValueString = bottomValueCurrency.format(bottomValueBigDecimal);

            // Counted after the append, so typing 5 into "12." gives "12.5" with a count of 1.
            // Digits before the separator are never counted.
            if (topValueString.contains(DECIMAL_SEPARATOR_SYMBOL)) {
                decimalDigitsCount++;
            }

            setTopText();
            setBottomText();
        }
    }

    public void removeDigit() {
        if (topValueString.length() > 0) {
            topValueString = topValueString.substring(0, topValueString.length() - 1);

            if (topValueString.isEmpty()) {
                topValueString = INIT_VALUE;
            }

            BigDecimal topValueBigDecimal = BigDecimal.ZERO;

            if (!topValueString.isEmpty()) {
                topValueBigDecimal = NumberUtil.getDoubleFromString(topValueString);
            }

            BigDecimal bottomValueBigDecimal = getExchangeValue(topValueBigDecimal);
            bottomValueString = bottomValueCurrency.format(bottomValueBigDecimal);

            // Applies the same "0" and "0.00" normalisation as switchWallet() and
            // swapInputCurrency().
            if (topValueString.equals(INIT_FULL_VALUE)) {
                topValueString = INIT_VALUE;
            }

            if (bottomValueString.equals(INIT_VALUE)) {
                bottomValueString = INIT_FULL_VALUE;
            }

            // Recounts the fraction digits from what remains. The -1 limit keeps a trailing empty
            // part, so "12." gives a count of 0 and "12.5" a count of 1.
            if (!topValueString.contains(DECIMAL_SEPARATOR_SYMBOL)) {
                decimalDigitsCount = 0;
            } else {
                String[] split = topValueString.split(Pattern.quote(DECIMAL_SEPARATOR_SYMBOL), -1);

                if (split.length > 1) {
                    decimalDigitsCount = split[1].length();
                }
            }

            setTopText();
            setBottomText();
        }
    }

    private void setTopText() {
        // A currency with a white icon shows that icon beside the top amount; a currency with id 0
        // shows its symbol as text instead.
        int whiteDrawableId = topValueCurrency.getWhiteDrawableId();
        if (whiteDrawableId != 0) {
            topSumTextView.setCurrencyResource(whiteDrawableId);
        } else {
            topSumTextView.setCurrencyText(topValueCurrency.getSymbol());
        }

        if (Currency.isFiat(topValueCurrency)) {
            topSumTextView.setText(getFiatValueString(topValueCurrency, topValueString));
        } else {
            topSumTextView.setText(getCryptoValueString(topValueCurrency, topValueString));
        }
    }

    private void setBottomText() {
        // With a zero rate getExchangeValue() can only return zero, so the converted line is
        // hidden. It shows again once the rate is non-zero.
        if (getExchangeRate(exchangeCurrency).compareTo(BigDecimal.ZERO) == 0) {
            hideBottomText();
        } else {
            if (Currency.isFiat(bottomValueCurrency)) {
                bottomSumTextView.setText(getFiatValueString(bottomValueCurrency, bottomValueString));
            } else {
                bottomSumTextView.setText(getCryptoValueString(bottomValueCurrency, bottomValueString));
            }

            bottomSumTextView.setVisibility(View.VISIBLE);
        }
    }

    public BigDecimal getAmount() {
        return NumberUtil.getDoubleFromString(topValueString);
    }

    public Currency getCurrency() {
        return topValueCurrency;
    }

    public String getWalletAddress() {
        return currentWallet.getAddress();
    }

    public Wallet getWallet() {
        return currentWallet;
    }

    public String getValue() {
        return topValueString;
    }

    /**
     * switchWallet() runs first and resets both strings. The wallet then converts the coin value,
     * the result is formatted in the top currency, and the bottom line is derived from the parsed
     * number.
     */
    public void setValue(CoinWrapper value, Wallet wallet) {
        setWallet(wallet);

        topValueString = topValueCurrency.format(wallet.getDoubleValue(value.getValue()));

        BigDecimal topValueBigDecimal = NumberUtil.getDoubleFromString(topValueString);
        BigDecimal bottomValueBigDecimal = getExchangeValue(topValueBigDecimal);
        bottomValueString = bottomValueCurrency.format(bottomValueBigDecimal);

        setTopText();
        setBottomText();
    }

    public void setWallet(Wallet desiredWallet) {
        switchWallet(desiredWallet);
    }

    /**
     * Makes the converted amount the one being edited, then recounts the fraction digits. For
     * example, top "12" BTC with bottom "3000.00" becomes top "3000.00" with a count of 2, so no
     * more fraction digits can be typed on the fiat top line.
     */
    private void swapInputCurrency() {
        String temporaryValueString;
        temporaryValueString = topValueString;
        topValueString = bottomValueString;
        bottomValueString = temporaryValueString;

        Currency temporaryCurrency;
        temporaryCurrency = topValueCurrency;
        topValueCurrency = bottomValueCurrency;
        bottomValueCurrency = temporaryCurrency;

        if (topValueString.equals(INIT_FULL_VALUE)) {
            topValueString = INIT_VALUE;
        }

        if (bottomValueString.equals(INIT_VALUE)) {
            bottomValueString = INIT_FULL_VALUE;
        }

        String[] values = topValueString.split(Pattern.quote(DECIMAL_SEPARATOR_SYMBOL));

        if (values.length > 1) {
            decimalDigitsCount = values[1].length();
        }

        setTopText();
        setBottomText();
    }

    /**
     * The top line's unit is shown by topSumTextView's currency icon or text, so both helpers
     * return the value bare there. On the bottom line they append the unit as text: the upper-case
     * symbol for crypto here, the plural name for fiat below.
     */
    private String getCryptoValueString(Currency currency, String value) {
        if (Currency.isFiat(topValueCurrency)) {
            return String.format("%s %s", value, currency.getSymbol().toUpperCase());
        }

        return value;
    }

    private String getFiatValueString(Currency currency, String value) {
        if (!Currency.isFiat(topValueCurrency)) {
            return String.format("%s %s", value, currency.getPluralDisplayName());
        }

        return value;
    }

    /**
     * Takes whichever line holds the crypto amount and has the wallet convert it into the long
     * value that CoinWrapper wraps.
     */
    public CoinWrapper getCryptoAmount() {
        String amount = topValueString;

        if (Currency.isFiat(topValueCurrency)) {
            amount = bottomValueString;
        }

        return CoinWrapper.valueOf(currentWallet.toLongValue(amount));
    }

}
