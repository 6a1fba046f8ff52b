/*
 * Describes each supported currency and recognises chat messages that are just an amount plus a
 * currency, such as "5 btc" or "$12.50". Each constructor call adds the new instance to the shared
 * LIST unless one with the same name is already there. That covers the static constants and every
 * fiat() result, so all of them can be matched. matchCurrencyPattern and isCurrencyMessage walk
 * LIST in registration order and ask each currency's getMatchInfo, which parses the amount into a
 * MatchInfo. The currency's DecimalFormat then turns amounts back into text.
 */
package org.mimerel.data.entities;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mimerel.getgems.R;

public class Currency implements Serializable {

	/**
	 * Up to eight fraction digits with trailing zeros dropped: 0.123456789 formats as "0.12345679"
	 * and 2.0 as "2".
	 */
	private static final DecimalFormat CRYPTO_DECIMAL_FORMAT = new DecimalFormat("#.########");
	private static final DecimalFormat CRYPTO_BITS_FORMAT = new DecimalFormat("#.##");
	public static final DecimalFormat FIAT_DECIMAL_FORMAT = new DecimalFormat("#.##");

	/**
	 * Each pattern must match the whole lowercased text, and group 1 captures the number. Crypto
	 * amounts allow up to eight decimals, bits only whole numbers and fiat up to two, so "1.234
	 * usd" does not match.
	 */
	private static final Pattern PATTERN_GEMS =
			Pattern.compile("^(\\d+\\.?\\d{0,8})\\s*[gG][eE][mM][sSzZ]?\\s*$");
	private static final Pattern PATTERN_BITCOIN =
			Pattern.compile("^(\\d+\\.?\\d{0,8})\\s*(btc|BTC|bitcoins?|BITCOINS?)\\s*$");
	private static final Pattern PATTERN_BITS = Pattern.compile("^(\\d+)\\s*(bits|BITS)\\s*$");
	private static final Pattern PATTERN_USD =
			Pattern.compile("^(\\d+\\.?\\d{0,2})\\s*(\\$|usd|dollars?)\\s*$");
	/**
	 * Symbol-first dollar form such as "$ 7.5", where the number is group 2.
	 */
	private static final Pattern PATTERN_USD2 = Pattern.compile("^\\s*(\\$)\\s*(\\d+\\.?\\d{0,2})\\s*$");
	private static final Pattern PATTERN_EUR = Pattern.compile("^(\\d+\\.?\\d{0,2})\\s*(€|euro?)\\s*$");
	private static final Pattern PATTERN_GBP = Pattern.compile("^(\\d+\\.?\\d{0,2})\\s*(£|gbp)\\s*$");
	private static final Pattern PATTERN_CAD = Pattern.compile("^(\\d+\\.?\\d{0,2})\\s*(cad)\\s*$");
	private static final Pattern PATTERN_RUB = Pattern.compile("^(\\d+\\.?\\d{0,2})\\s*(₽|rub)\\s*$");
	private static final Pattern PATTERN_CNY =
			Pattern.compile("^(\\d+\\.?\\d{0,2})\\s*(¥|cny|yuan)\\s*$");
	private static final Pattern PATTERN_JPY = Pattern.compile("^(\\d+\\.?\\d{0,2})\\s*(jpy)\\s*$");
	private static final Pattern PATTERN_ILS = Pattern.compile("^(\\d+\\.?\\d{0,2})\\s*(₪|ils|nis)\\s*$");

	/**
	 * Must be declared before the constants: static fields initialise in order and each
	 * constructor adds itself here. Its order (GEM, BTC, BITS, USD, EUR and so on) decides which
	 * currency a lookup returns first.
	 */
	public static final List<Currency> LIST = new ArrayList<>();

	public static final Currency GEM = new Currency("Gems", Collections.singletonList(PATTERN_GEMS),
			0xFFE77B7B, Collections.singletonList("Gems"),
			"GEMS", new DecimalFormat("#.##"), R.drawable.ic_currency_send_gems,
			R.drawable.ic_currency_gem);

	public static final Currency BTC = new Currency("Btc", Collections.singletonList(PATTERN_BITCOIN),
			0xFFF7931A, Arrays.asList("BTC", "Bitcoins"), "BTC", CRYPTO_DECIMAL_FORMAT,
			R.drawable.ic_currency_send_bitcoin, R.drawable.ic_currency_btc);

	public static final Currency BITS = new Currency("Bits", Collections.singletonList(PATTERN_BITS),
			0xFFF7931A, Collections.singletonList("BITS"), "BITS", CRYPTO_BITS_FORMAT,
			R.drawable.ic_currency_send_bitcoin, R.drawable.ic_currency_bits);

	/**
	 * Two patterns, so both "12 usd" and "$12" match.
	 */
	public static final Currency USD = new Currency("USD",
			Arrays.asList(PATTERN_USD, PATTERN_USD2), 0xFFF7931A, Collections.singletonList("USD"),
			"$", FIAT_DECIMAL_FORMAT, R.drawable.ic_currency_send_dollar,
			R.drawable.ic_currency_usd);

	public static final Currency EUR = new Currency("eur", Collections.singletonList(PATTERN_EUR),
			0xFFF7931A, Collections.singletonList("EUR"), "€", FIAT_DECIMAL_FORMAT,
			R.drawable.ic_currency_send_eur, R.drawable.ic_currency_eur);

	public static final Currency GBP = new Currency("gbp", Collections.singletonList(PATTERN_GBP),
			0xFFF7931A, Collections.singletonList("GBP"), "£", FIAT_DECIMAL_FORMAT,
			R.drawable.ic_currency_send_gbp, R.drawable.ic_currency_gbp);

	public static final Currency CAD = new Currency("cad", Collections.singletonList(PATTERN_CAD),
			0xFFF7931A, Collections.singletonList("CAD"), "$", FIAT_DECIMAL_FORMAT,
			R.drawable.ic_currency_send_cad, R.drawable.ic_currency_cad);

	public static final Currency RUB = new Currency("rub", Collections.singletonList(PATTERN_RUB),
			0xFFF7931A, Collections.singletonList("RUB"), "₽", FIAT_DECIMAL_FORMAT,
			R.drawable.ic_currency_send_rub, R.drawable.ic_currency_rub);

	public static final Currency CNY = new Currency("cny", Collections.singletonList(PATTERN_CNY),
			0xFFF7931A, Collections.singletonList("CNY"), "¥", FIAT_DECIMAL_FORMAT,
			R.drawable.ic_currency_send_cny, R.drawable.ic_currency_yuan);

	public static final Currency JPY = new Currency("jpy", Collections.singletonList(PATTERN_JPY),
			0xFFF7931A, Collections.singletonList("JPY"), "¥", FIAT_DECIMAL_FORMAT,
			R.drawable.ic_currency_send_cny, R.drawable.ic_currency_yen);

	public static final Currency ILS = new Currency("ils", Collections.singletonList(PATTERN_ILS),
			0xFFF7931A, Collections.singletonList("ILS"), "₪", FIAT_DECIMAL_FORMAT,
			R.drawable.ic_currency_send_ils, R.drawable.ic_currency_ils);

	public static final int[] AVAILABLE_CHAT_BUTTON_RESOURCES = {R.drawable.ic_currency_send_bitcoin,
			R.drawable.ic_currency_send_cad, R.drawable.ic_currency_send_cny,
			R.drawable.ic_currency_send_dollar, R.drawable.ic_currency_send_eur,
			R.drawable.ic_currency_send_gbp,
			R.drawable.ic_currency_send_gems, R.drawable.ic_currency_send_ils,
			R.drawable.ic_currency_send_rub};

	private static final String TAG = Currency.class.getSimpleName();

	private final String name;
	private final List<Pattern> patterns;
	private final int color;
	private final List<String> pluralDisplayNames;
	private final String symbol;
	private final DecimalFormat decimalForamt;
	private final int drawableId;
	private final int whiteDrawableId;

	/**
	 * Returns the first registered currency whose getMatchInfo matches, or null. An empty message
	 * skips the scan and returns null, and a null message throws.
	 */
	public static Currency matchCurrencyPattern(final String message) {
		Currency result = null;

		// Match common currency patterns
		if (!message.isEmpty()) {
			for (Currency currency : LIST) {
				if (currency.getMatchInfo(message).isMatch()) {
					result = currency;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Non-static inner class, so each instance is tied to the Currency that built it. When isMatch
	 * is false, amount and currency stay null.
	 */
	public class MatchInfo implements Serializable {

		private boolean isMatch;
		private BigDecimal amount;
		private Currency currency;

		MatchInfo(boolean isMatch) {
			this.isMatch = isMatch;
		}

		void setAmount(BigDecimal amount) {
			this.amount = amount;
		}

		public BigDecimal getAmount() {
			return amount;
		}

		public boolean isMatch() {
			return isMatch;
		}

		public void setCurrency(Currency currency) {
			this.currency = currency;
		}

		public Currency getCurrency() {
			return currency;
		}

		@Override public String toString() {
			return "MatchInfo{" +
					"isMatch=" + isMatch +
					", amount=" + amount +
					", currency=" + currency +
					'}';
		}
	}

	/**
	 * Builds a currency for a code at run time; for example, fiat("chf") gets the name "CHF" and a
	 * pattern matching "10 chf". The symbol comes from java.util.Currency for the default locale.
	 * An unknown code makes getInstance throw IllegalArgumentException, and the uppercased code is
	 * used instead. fiat("usd") returns a new object that is not added to LIST, because USD
	 * already has that name.
	 */
	public static Currency fiat(final String code) {
		String symbol;
		try {
			symbol = java.util.Currency.getInstance(code)
					.getSymbol();
		} catch (IllegalArgumentException e) {
			symbol = code.toUpperCase();
		}
		Pattern pattern =
				Pattern.compile("^(\\d+\\.?\\d{0,2})\\s*(" + code.toLowerCase() + ")\\s*$");
		return new Currency(code.toUpperCase(),
				Collections.singletonList(pattern), 0xFFF7931A,
				Collections.singletonList(code.toUpperCase()), symbol, FIAT_DECIMAL_FORMAT,
				R.drawable.ic_currency_send_dollar, 0);
	}

	public Currency(final String name, List<Pattern> patterns, int color,
			List<String> pluralDisplayName, String symbol, DecimalFormat decimalFormat,
			int drawableId, int whiteDrawableId) {
		this.name = name;
		this.patterns = patterns;
		this.color = color;
		this.pluralDisplayNames = pluralDisplayName;
		this.symbol = symbol;
		this.decimalForamt = decimalFormat;
		this.drawableId = drawableId;
		this.whiteDrawableId = whiteDrawableId;

		// Equality is by name only, so a second currency named "USD" is not added, though the new
		// object is still returned to the caller.
		if (!LIST.contains(this)) {
			LIST.add(this);
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * Tries the patterns in order against the lowercased message, so "5 BTC" matches as well. On
	 * the first full match it scans groups from 0 and takes the first one that is numeric, or
	 * numeric once a 0 is appended. For "$12.5" under the symbol-first pattern, groups 0 ("$12.5")
	 * and 1 ("$") fail, and group 2 gives 12.5.
	 */
	public MatchInfo getMatchInfo(String message) {
		boolean isMatch = false;
		BigDecimal value = BigDecimal.ZERO;

		for (Pattern pattern : patterns) {
			Matcher m = pattern.matcher(message.toLowerCase());
			isMatch = m.matches();
			if (isMatch) {
				String numericValue;
				for (int i = 0; i <= m.groupCount(); i++) {
					numericValue = m.group(i).trim();
					if (isNumeric(numericValue) || isNumeric(numericValue + "0")) {
						// The amount goes through a double, e.g. "1.5" gives 1.5. A trailing point
						// such as "5." is read as 5.
						value = BigDecimal.valueOf(Double.parseDouble(numericValue));
						break;
					}
				}
				// Stops at the first matching pattern so isMatch stays true; a later pattern would
				// overwrite it.
				break;
			}
		}

		MatchInfo matchInfo = new MatchInfo(isMatch);
		if (isMatch) {
			matchInfo.setAmount(value);
			matchInfo.setCurrency(this);
		}

		return matchInfo;
	}

	public int getColor() {
		return color;
	}

	public String getPluralDisplayName() {
		return pluralDisplayNames.get(0);
	}

	public String getSymbol() {
		return symbol;
	}

	/**
	 * Same scan as matchCurrencyPattern, but it returns the MatchInfo with its amount, or null.
	 * Empty text matches no built-in pattern, because each pattern needs a digit.
	 */
	public static MatchInfo isCurrencyMessage(final String message) {
		MatchInfo matchInfo;

		for (final Currency currency : LIST) {
			matchInfo = currency.getMatchInfo(message);

			if (matchInfo.isMatch()) {
				return matchInfo;
			}
		}

		return null;
	}

	public static boolean isFiat(final Currency currency) {
		return isFiat(currency.getName());
	}

	/**
	 * Case-insensitive. Any name other than Gems, Btc or Bits counts as fiat, including names that
	 * no currency has, such as "xyz".
	 */
	public static boolean isFiat(final String currencyName) {
		String name = currencyName.toLowerCase();

		return !name.equals(GEM.getName().toLowerCase())
				&& !name.equals(BTC.getName().toLowerCase())
				&& !name.equals(BITS.getName().toLowerCase());
	}

	/**
	 * Exact, case-sensitive match: "USD" finds USD but "usd" does not, while "eur" finds EUR
	 * because that constant's name is lowercase.
	 */
	public static Currency getByName(final String displayName) {
		for (Currency currency : LIST) {
			if (currency.getName().equals(displayName)) {
				return currency;
			}
		}

		return null;
	}

	/**
	 * Returns the first match in LIST order: "$" gives USD before CAD, and "¥" gives CNY before
	 * JPY.
	 */
	public static Currency getBySymbol(final String symbol) {
		for (Currency currency : LIST) {
			if (currency.getSymbol().equals(symbol)) {
				return currency;
			}
		}

		return null;
	}

	public String format(double value) {
		return decimalForamt.format(value);
	}

	public String format(BigDecimal value) {
		return decimalForamt.format(value);
	}

	public List<String> getPluralDisplayNames() {
		return pluralDisplayNames;
	}

	/**
	 * Substring test with both sides lowercased: "got 3 bitcoins" matches BTC through "Bitcoins".
	 */
	public boolean isCurrencyIncomingMessage(String message) {
		for (String pluralDisplayName : pluralDisplayNames) {
			if (message.toLowerCase().contains(pluralDisplayName.toLowerCase())) {
				return true;
			}
		}

		return false;
	}

	public int getDrawableId() {
		return drawableId;
	}

	public int getWhiteDrawableId() {
		return whiteDrawableId;
	}

	public DecimalFormat getDecimalFormat() {
		return decimalForamt;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Compares names only, in line with hashCode; colour, symbol and patterns are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Currency currency = (Currency) o;

		return !(name != null ? !name.equals(currency.name) : currency.name != null);
	}

	@Override
	public int hashCode() {
		return name != null ? name.hashCode() : 0;
	}

	/**
	 * Optional minus, digits, then an optional fraction with at least one digit: "12.5" and "-3"
	 * pass, while "12." and ".5" fail.
	 */
	public static boolean isNumeric(String str) {
		return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
	}

	/**
	 * Divides in double arithmetic by the value of CoinWrapper.COIN and wraps the quotient in a
	 * BigDecimal.
	 */
	public BigDecimal getDoubleValue(long rawValue) {
		return BigDecimal.valueOf((double) rawValue / CoinWrapper.COIN.getValue());
	}

	public interface OnCurrencyMatchCallback {

		void onMatch(Currency currency);

		void onNoMatch();
	}
}
