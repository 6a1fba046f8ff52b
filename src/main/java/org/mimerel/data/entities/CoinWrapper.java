package org.mimerel.data.entities;

import org.bitcoinj.core.Monetary;
import org.bitcoinj.utils.MonetaryFormat;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An amount of gems or BTC as a count of base units, 10^-8 of a coin for both (satoshis for BTC).
 * Converts to bitcoinj's Coin for BTC and to the nested Coin for gems.
 */
public class CoinWrapper implements Serializable {

    public static final CoinWrapper ZERO = new CoinWrapper();
    public static final CoinWrapper COIN = new CoinWrapper(org.bitcoinj.core.Coin.COIN);
    public static final CoinWrapper CENT = new CoinWrapper(org.bitcoinj.core.Coin.CENT);
    public static final CoinWrapper MICROCOIN = new CoinWrapper(org.bitcoinj.core.Coin.MICROCOIN);

    private static final MonetaryFormat GEM_FORMAT = new MonetaryFormat().code(0, "GEMS");

    private final long mValue;
    private boolean mIsBtc;

    public CoinWrapper() {
        this(0);
    }

    /**
     * A null coin (bitcoinj gives null for an unknown fee or a URI without amount) counts as zero.
     */
    public CoinWrapper(org.bitcoinj.core.Coin coin) {
        this(coin == null ? 0 : coin.getValue());
    }

    public CoinWrapper(Coin coin) {
        this(coin == null ? 0 : coin.getValue());
    }

    public CoinWrapper(long value) {
        mValue = value;
    }

    public static CoinWrapper valueOf(long value) {
        return new CoinWrapper(value);
    }

    /**
     * From whole coins: 1.5 gives 150000000 base units; digits past the eighth are dropped.
     */
    public static CoinWrapper valueOf(BigDecimal coins) {
        return new CoinWrapper(coins.multiply(BigDecimal.valueOf(COIN.getValue())).longValue());
    }

    public long getValue() {
        return mValue;
    }

    /**
     * In whole coins: 150000000 gives 1.5.
     */
    public double getDouble() {
        return (double) mValue / COIN.getValue();
    }

    public CoinWrapper minus(CoinWrapper other) {
        CoinWrapper result = new CoinWrapper(mValue - other.getValue());
        result.mIsBtc = mIsBtc;
        return result;
    }

    /**
     * Marks a BTC amount, so toString shows it in BTC rather than gems.
     */
    public void setIsBtc(boolean isBtc) {
        mIsBtc = isBtc;
    }

    public org.bitcoinj.core.Coin toBtcCoin() {
        return org.bitcoinj.core.Coin.valueOf(mValue);
    }

    public Coin toGemCoin() {
        return new Coin(mValue);
    }

    @Override
    public String toString() {
        return mIsBtc ? MonetaryFormat.BTC.format(toBtcCoin()).toString() : toGemCoin().toString();
    }

    /**
     * A gem amount in base units, formatted with the GEMS code.
     */
    public static final class Coin implements Monetary {

        public static final Coin COIN = new Coin(org.bitcoinj.core.Coin.COIN.getValue());

        private final long mValue;

        public Coin(long value) {
            mValue = value;
        }

        @Override
        public int smallestUnitExponent() {
            return org.bitcoinj.core.Coin.SMALLEST_UNIT_EXPONENT;
        }

        @Override
        public long getValue() {
            return mValue;
        }

        @Override
        public int signum() {
            return Long.signum(mValue);
        }

        @Override
        public String toString() {
            return GEM_FORMAT.format(this).toString();
        }
    }
}
