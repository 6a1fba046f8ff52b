/*
 * Keeps a typed amount as two strings. The top string is in the input currency and the bottom
 * string is that amount converted through the current wallet's exchange rate; both are shown in
 * two text views, along with a tappable spendable-balance label. The keypad callbacks addDigit,
 * addDecimalSeparator and removeDigit edit the top string, convert it with getExchangeValue,
 * format the result into the bottom string, and then refresh both views through setTopText and
 * setBottomText. switchWallet resets both strings and starts an asynchronous fee calculation,
 * whose result fills mBalance and the balance label. Tapping the amount area swaps the two sides,
 * so either the crypto or the fiat value can be typed.
 */
package org.mimerel.ui.views.valueInputViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.regex.Pattern;

import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.wallets.GemWallet;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.domain.UseCaseFactory;
import org.mimerel.domain.useCases.online.CalcNetworkFee;
import org.mimerel.messenger.GetGems;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.presentation.ui.BalanceTextView;
import org.mimerel.util.Logger;
import org.mimerel.util.NumberUtil;
import org.telegram.messenger.R;

import rx.Subscriber;

/**
 * This view allows to edit input value and calculate equivalent value
 * using a given exchange rate and display these values in
 * the main and the additional fields
 */
public class GemsCurrencyLayout extends FrameLayout {

    private static final String TAG = GemsCurrencyLayout.class.getSimpleName();
    private static final String INIT_VALUE = "0";
    /**
     * Read from the default locale once, when the class loads. Every check for the separator in
     * the typed text uses it, and the keypad's dot key shows the same locale symbol.
     */
    private static final String DECIMAL_SEPARATOR_SYMBOL = String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
    /**
     * For example "0.00" with a dot separator or "0,00" with a comma. It is the empty form of the
     * bottom value, and it is turned back into INIT_VALUE whenever it lands on top.
     */
    private static final String INIT_FULL_VALUE = String.format("0%s00", DECIMAL_SEPARATOR_SYMBOL);
    /**
     * Upper limits for a typed amount. addDigit clamps GEM input to the first and BTC input to the
     * second, and clamps BITS input to the second multiplied by CoinWrapper.CENT's value.
     */
    private static final BigDecimal MAX_GEM_TX_SUM = BigDecimal.valueOf(8.8138298E07);
    private static final BigDecimal MAX_BTC_TX_SUM = BigDecimal.valueOf(2.1E07);

    /**
     * Both value strings hold the text exactly as shown, already formatted. Their numbers are
     * parsed back out with NumberUtil when needed.
     */
    private String topValueString = INIT_VALUE;
    private Currency topValueCurrency;
    private String bottomValueString = INIT_VALUE;

    private TextView bottomSumTextView;
    private BalanceTextView topSumTextView;
    private TextView balanceTextView;

    /**
     * Counts the digits typed after the separator in topValueString. addDigit stops taking digits
     * once this reaches 2 for fiat, or 8 for other currencies.
     */
    private int decimalDigitsCount;

    private Wallet currentWallet;
    /**
     * The fiat currency used for conversion, read from preferences once when the view is built.
     */
    private Currency exchangeCurrency = GeneralPreferences.getInstance().getDefaultCurrency();
    private Currency bottomValueCurrency;
    /**
     * The spendable balance: the wallet balance minus the empty-wallet fee, or the full balance if
     * the fee call failed. It stays null until a fee callback runs, so a tap on the balance label
     * does nothing before then.
     */
    private CoinWrapper mBalance;

    public GemsCurrencyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.gems_currency_new_layout, this);

        init();
    }

    public void init() {
        topSumTextView = (BalanceTextView) findViewById(R.id.sum_text_view);
        bottomSumTextView = (TextView) findViewById(R.id.converted_sum_text_view);
        balanceTextView = (TextView) findViewById(R.id.balanceTextView);

        balanceTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GemsCurrencyLayout.this.showEmptyWalletBalance();
            }
        });

        View sumLayout = findViewById(R.id.sum_layout);
        sumLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                swapInputCurrency();
            }
        });


        // In the layout editor no wallet is loaded, so the wallet and fee lookup is skipped.
        // getExchangeRate also returns one in that mode.
        if (!isInEditMode()) {
            switchWallet(GetGems.gem());
        }

    }

    /**
     * Fills the amount with the whole spendable balance. The plain wallet value goes on the crypto
     * side and the converted value on the fiat side, so the top keeps its current currency.
     */
    private void showEmptyWalletBalance() {
        if (mBalance == null) {
            return;
        }
        // Turns the coin value into a decimal amount in the wallet's unit, then multiplies it by
        // the rate to get the fiat side.
        BigDecimal doubleValue = currentWallet.getDoubleValue(mBalance.getValue());
        BigDecimal exchangeValue = doubleValue.multiply(getExchangeRate(exchangeCurrency));
        if (Currency.isFiat(topValueCurrency)) {
            topValueString = topValueCurrency.format(exchangeValue);
            bottomValueString = bottomValueCurrency.format(doubleValue);
        }
        else {
            topValueString = topValueCurrency.format(doubleValue);
            bottomValueString = bottomValueCurrency.format(exchangeValue);
        }

        setTopText();
        setBottomText();
    }

    private void hideBottomText() {
        bottomSumTextView.setVisibility(GONE);
    }

    /**
     * When the bottom holds the exchange currency, the top is crypto and the amount is multiplied
     * by the rate. Otherwise the top is fiat and the amount is divided, using double arithmetic.
     * With a rate of 200, 3 on top gives 600 below, and 600 on top gives 3. A zero rate yields
     * zero instead of dividing.
     */
    private BigDecimal getExchangeValue(BigDecimal bigDecimal) {
        BigDecimal exchangeRate = getExchangeRate(exchangeCurrency);
        return bottomValueCurrency == exchangeCurrency ?
                bigDecimal.multiply(exchangeRate) :
                exchangeRate.compareTo(BigDecimal.ZERO) != 0 ? BigDecimal.valueOf(bigDecimal.doubleValue() / exchangeRate.doubleValue()) : BigDecimal.ZERO;
    }

    private BigDecimal getExchangeRate(Currency exchangeCurrency) {
        return isInEditMode() ? BigDecimal.ONE : currentWallet.getExchangeRate(exchangeCurrency);
    }

    private void switchWallet(Wallet wallet) {
        currentWallet = wallet;

        // Keeps the user's chosen side. If fiat was on top before the switch it stays on top;
        // otherwise the new wallet's display currency goes on top.
        if (topValueCurrency == exchangeCurrency) {
            topValueCurrency = exchangeCurrency;
            bottomValueCurrency = currentWallet.getDisplayCurrency();
        }
        else {
            topValueCurrency = currentWallet.getDisplayCurrency();
            bottomValueCurrency = exchangeCurrency;
        }

        // Switching wallets always clears the amount, and the check below turns the bottom into
        // INIT_FULL_VALUE.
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
        DecimalFormat decimalFormat;

        // Picks the format for the balance label: GEM balances as whole numbers, BTC with up to
        // five decimals, and anything else in the top currency's own format.
        if (currentWallet.getDisplayCurrency() == Currency.GEM){
            decimalFormat = new DecimalFormat("#");
        }
        else if (currentWallet.getDisplayCurrency() == Currency.BTC){
            decimalFormat = new DecimalFormat("0.#####");
        }
        else {
            decimalFormat = topValueCurrency.getDecimalFormat();
        }

        // A GemWallet gets the gem fee use case and any other wallet the BTC one. The fee is
        // computed for one destination sending the whole balance, which gives the amount that can
        // actually be sent.
        CalcNetworkFee calcFee = wallet instanceof GemWallet ? UseCaseFactory.getInstance().createGemsCalcFee() : UseCaseFactory.getInstance().createBtcCalcFee();
        final DecimalFormat format = decimalFormat;
        calcFee.setDestinationCount(1).setEmptyWallet(true).setTransactionCoin(currentWallet.getBalance()).execute(new Subscriber<CoinWrapper>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // If the fee cannot be computed, the full balance is both shown and used as the
                // spendable amount.
                mBalance = currentWallet.getBalance();
                String formattedValue = currentWallet.getFormattedValue(format);
                balanceTextView.setText(getContext().getString(org.mimerel.getgems.R.string.GemsBalanceFormatted, formattedValue));

            }

            @Override
            public void onNext(CoinWrapper coinWrapper) {
                Logger.info(TAG, "fee is '%s", coinWrapper);
                // The spendable balance is the wallet balance minus the returned fee, and the
                // label shows that reduced figure.
                mBalance = currentWallet.getBalance().minus(coinWrapper);
                String formattedValue = currentWallet.getFormattedValue(mBalance, format);
                balanceTextView.setText(getContext().getString(org.mimerel.getgems.R.string.GemsBalanceFormatted, formattedValue));

            }
        });

    }

    /**
     * GEM input never gets a separator, and a separator is added only when the text does not
     * already contain one, so the text holds at most one. Nothing is redrawn here; the separator
     * becomes visible when the next digit refreshes the text.
     */
    public void addDecimalSeparator(String symbol) {
        if (!topValueCurrency.equals(Currency.GEM) && (topValueString.length() <= 0 || !topValueString.contains(symbol))) {
            topValueString += symbol;
        }
    }

    public void addDigit(String symbol) {
        int fractalSymbols;


        // Fiat amounts allow two fractional digits, and all other currencies allow eight.
        if (Currency.isFiat(topValueCurrency)) {
            fractalSymbols = 2;
        }
        else {
            fractalSymbols = 8;
        }

        // Digits are accepted only while the text is at most 12 characters long, so the text can
        // grow to 13.
        if (topValueString.length() <= 12) {
            if (decimalDigitsCount < fractalSymbols) {
                // A lone "0" is replaced, so typing 5 gives "5" rather than "05".
                if (topValueString.equals(INIT_VALUE)) {
                    topValueString = "";
                }
                topValueString += symbol;

                BigDecimal newSum = NumberUtil.getDoubleFromString(topValueString);

                // Clamps the sum to the per-currency maximum and rewrites the text to that
                // maximum, which drops the digit just typed. The BTC maximum is formatted with the
                // wallet's display currency.
                if (topValueCurrency == Currency.BTC && newSum.compareTo(MAX_BTC_TX_SUM) == 1) {
                    newSum = MAX_BTC_TX_SUM;
                    topValueString = currentWallet.getDisplayCurrency().format(MAX_BTC_TX_SUM);
                }
                else if (topValueCurrency == Currency.GEM && newSum.compareTo(MAX_GEM_TX_SUM) == 1) {
                    newSum = MAX_GEM_TX_SUM;
                    topValueString = "" + MAX_GEM_TX_SUM;
                }
                else if (topValueCurrency == Currency.BITS && newSum.compareTo(MAX_BTC_TX_SUM.multiply(BigDecimal.valueOf(CoinWrapper.CENT.getValue()))) == 1) {
                    newSum = MAX_BTC_TX_SUM.multiply(BigDecimal.valueOf(CoinWrapper.CENT.getValue()));
                    topValueString = "" + newSum;
                }

                // The bottom string is recomputed from the clamped sum on every keystroke.
                BigDecimal value = getExchangeValue(newSum);

                bottomValueString = bottomValueCurrency.format(value);

                // The appended digit counts as fractional whenever a separator is present. Typing
                // 5, the separator and 2 gives "5.2" with a count of 1; for fiat, a third
                // fractional digit after "5.25" is refused.
                if (topValueString.contains(DECIMAL_SEPARATOR_SYMBOL)) {
                    decimalDigitsCount++;
                }

                setTopText();
                setBottomText();
            }
        }
    }

    /**
     * Drops the last character, which may be a digit or the separator, then redoes the conversion.
     * Deleting the only character leaves "0".
     */
    public void removeDigit() {
        if (topValueString.length() > 0) {
            topValueString = topValueString.substring(0, topValueString.length() - 1);
            if (topValueString.isEmpty()) {
                topValueString = INIT_VALUE;
            }

            BigDecimal newSum = BigDecimal.ZERO;

            if (!topValueString.isEmpty()) {
                newSum = NumberUtil.getDoubleFromString(topValueString);
            }

            BigDecimal value = getExchangeValue(newSum);
            bottomValueString = bottomValueCurrency.format(value);

            // Restores the same zero forms as switchWallet: a plain "0" on top and INIT_FULL_VALUE
            // below.
            if (topValueString.equals(INIT_FULL_VALUE)) {
                topValueString = INIT_VALUE;
            }
            if (bottomValueString.equals(INIT_VALUE)) {
                bottomValueString = INIT_FULL_VALUE;
            }
            // The count is rebuilt from the text after the separator. If nothing follows the
            // separator, split returns one part and the count becomes zero.
            if (!topValueString.contains(DECIMAL_SEPARATOR_SYMBOL)) {
                decimalDigitsCount = 0;
            }
            else {
                String[] split = topValueString.split(Pattern.quote(DECIMAL_SEPARATOR_SYMBOL));
                if (split.length > 1) {
                    decimalDigitsCount = split[1].length();
                }
                else {
                    decimalDigitsCount = 0;
                }
            }
            setTopText();
            setBottomText();
        }
    }


    /**
     * A currency with a white drawable shows it as an icon beside the amount; a drawable id of 0
     * falls back to showing the currency symbol as text.
     */
    private void setTopText() {
        int id = topValueCurrency.getWhiteDrawableId();
        if (id != 0) {
            topSumTextView.setCurrencyResource(id);
        }
        else {
            topSumTextView.setCurrencyText(topValueCurrency.getSymbol());
        }

        if (Currency.isFiat(topValueCurrency)) {
            topSumTextView.setText(getFiatValueString(topValueCurrency, topValueString));
        }
        else {
            topSumTextView.setText(getCryptoValueString(topValueCurrency, topValueString));
        }
    }

    /**
     * A zero exchange rate means no conversion is known, so the converted line is hidden rather
     * than showing zero. The line becomes visible again on the next refresh that has a nonzero
     * rate.
     */
    private void setBottomText() {
        if (getExchangeRate(exchangeCurrency).compareTo(BigDecimal.ZERO) == 0) {
            hideBottomText();
        }
        else {
            if (Currency.isFiat(bottomValueCurrency)) {
                bottomSumTextView.setText(getFiatValueString(bottomValueCurrency, bottomValueString));
            }
            else {
                bottomSumTextView.setText(getCryptoValueString(bottomValueCurrency, bottomValueString));
            }

            bottomSumTextView.setVisibility(VISIBLE);
        }
    }


    /**
     * Parsed from the top text, so its unit is whatever getCurrency returns, which may be fiat
     * after a swap.
     */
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
     * switchWallet runs first and clears the amount. The coin value is then written on top in the
     * top currency's format and converted for the bottom.
     */
    public void setValue(CoinWrapper value, Wallet wallet) {
        setWallet(wallet);
        topValueString = topValueCurrency.format(wallet.getDoubleValue(value.getValue()));
        BigDecimal newSum = NumberUtil.getDoubleFromString(topValueString);

        BigDecimal exchangeValue = getExchangeValue(newSum);
        bottomValueString = bottomValueCurrency.format(exchangeValue);
        setTopText();
        setBottomText();
    }

    public void setWallet(Wallet desiredWallet) {
        switchWallet(desiredWallet);
    }

    /**
     * Runs on a tap on the amount area. Both strings and both currencies trade places, so the
     * converted value becomes the editable one.
     */
    private void swapInputCurrency() {
        //swap values and currencies
        String tempCurrencyString = topValueString;
        topValueString = bottomValueString;
        bottomValueString = tempCurrencyString;

        Currency tempCurrency = topValueCurrency;
        topValueCurrency = bottomValueCurrency;
        bottomValueCurrency = tempCurrency;

        if (topValueString.equals(INIT_FULL_VALUE)) {
            topValueString = INIT_VALUE;
        }
        if (bottomValueString.equals(INIT_VALUE)) {
            bottomValueString = INIT_FULL_VALUE;
        }

        // When the new top text has digits after the separator, their count becomes
        // decimalDigitsCount, so addDigit's fractional limit applies to it.
        String[] split = topValueString.split(Pattern.quote(DECIMAL_SEPARATOR_SYMBOL));

        if (split.length > 1) {
            decimalDigitsCount = split[1].length();
        }

        setTopText();
        setBottomText();
    }

    /**
     * The top line shows only the number, since setTopText shows its currency as an icon or
     * symbol; the bottom line gets a unit label. A crypto value on the bottom, which happens when
     * fiat is on top, is followed by the currency symbol in capitals.
     */
    private String getCryptoValueString(Currency inputCurrency, String sum) {
        return Currency.isFiat(topValueCurrency) ? String.format("%s %s", sum, inputCurrency.getSymbol().toUpperCase()) : sum;
    }

    /**
     * Mirrors the method above. A fiat value on the bottom, shown while crypto is on top, is
     * followed by the currency's plural display name.
     */
    private String getFiatValueString(Currency inputCurrency, String sum) {
        return !Currency.isFiat(topValueCurrency) ? String.format("%s %s", sum, inputCurrency.getPluralDisplayName()) : sum;
    }

    /**
     * The crypto amount is the top text, unless fiat is on top, in which case it is the converted
     * bottom text. The wallet turns that string into its long coin value.
     */
    public CoinWrapper getCryptoAmount() {
        String text = topValueString;
        if (Currency.isFiat(topValueCurrency)) {
            text = bottomValueString;
        }
        return CoinWrapper.valueOf(currentWallet.toLongValue(text));
    }


}
