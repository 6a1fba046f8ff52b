package org.mimerel.data.entities;

import org.bitcoinj.core.Address;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.uri.BitcoinURI;
import org.bitcoinj.uri.BitcoinURIParseException;

/**
 * A gem payment link, "gemz:ADDRESS?amount=1.5&label=...". Gems live on Bitcoin addresses, so the
 * link has the form of a BIP 21 bitcoin URI under its own scheme, and bitcoinj's BitcoinURI does the
 * parsing and encoding. The amount is in whole gems.
 */
public class GemURI {

    public static final String GEMZ_SCHEME = "gemz";

    private final BitcoinURI mUri;

    public GemURI(String input) throws ParseException {
        this(null, input);
    }

    /**
     * With null params the address may belong to any known network. Text without the gemz scheme is
     * rejected.
     */
    public GemURI(NetworkParameters params, String input) throws ParseException {
        if (!input.startsWith(GEMZ_SCHEME + ":")) {
            throw new ParseException("Unsupported URI scheme: " + input);
        }
        try {
            mUri = new BitcoinURI(params, BitcoinURI.BITCOIN_SCHEME + input.substring(GEMZ_SCHEME.length()));
        } catch (BitcoinURIParseException e) {
            throw new ParseException(e.getMessage(), e);
        }
    }

    /**
     * Null for a link that names no address.
     */
    public Address getAddress() {
        return mUri.getAddress();
    }

    /**
     * Null for a link without amount.
     */
    public CoinWrapper.Coin getAmount() {
        return mUri.getAmount() == null ? null : new CoinWrapper.Coin(mUri.getAmount().getValue());
    }

    public String getLabel() {
        return mUri.getLabel();
    }

    /**
     * Amount, label and message are left out when null.
     */
    public static String convertToGemzURI(String address, CoinWrapper.Coin amount, String label, String message) {
        String uri = BitcoinURI.convertToBitcoinURI(address,
                amount == null ? null : org.bitcoinj.core.Coin.valueOf(amount.getValue()), label, message);
        return GEMZ_SCHEME + uri.substring(BitcoinURI.BITCOIN_SCHEME.length());
    }

    @Override
    public String toString() {
        return "GemURI{address=" + getAddress() + ", amount=" + getAmount() + ", label=" + getLabel() + '}';
    }

    public static class ParseException extends Exception {

        public ParseException(String message) {
            super(message);
        }

        public ParseException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
