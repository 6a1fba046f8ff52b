package org.mimerel.data.stores.mappers;

import android.text.TextUtils;

import io.swagger.client.model.UserTransaction;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.Product;
import org.mimerel.data.entities.Transaction;

/**
 * Maps a server history entry to a stored {@link Transaction}. Returns null for an entry without id
 * or type, which the store then drops.
 */
public class GemsTransactionDetailsMapper {

    public Transaction transform(UserTransaction userTransaction) {
        if (userTransaction.getTxId() == null || userTransaction.getTxType() == null) {
            return null;
        }

        Transaction.Builder builder = new Transaction.Builder();
        builder.setId(userTransaction.getTxId());
        builder.setCurrency("btc".equalsIgnoreCase(userTransaction.getAssetName()) ? Currency.BTC : Currency.GEM);
        builder.setType(getType(userTransaction.getTxType()));
        // The quantity is in whole units, the amount in base units.
        BigDecimal quantity = userTransaction.getQuantity();
        builder.setAmount(quantity == null ? CoinWrapper.ZERO : CoinWrapper.valueOf(quantity));
        // The server sends seconds.
        Long timestamp = userTransaction.getTimestamp();
        builder.setTimestamp(timestamp == null ? 0 : TimeUnit.SECONDS.toMillis(timestamp));
        builder.setSource(getParticipant(userTransaction.getSourceTelegramUserId(),
                userTransaction.getSourceGemsUserId(), userTransaction.getSourceAddress()));
        builder.setDestination(getParticipant(userTransaction.getDestTelegramUserId(),
                userTransaction.getDestGemsUserId(), userTransaction.getDestAddress()));
        if (userTransaction.getProduct() != null) {
            builder.setProduct(new Product(userTransaction.getProduct()));
        }
        return builder.build();
    }

    /**
     * The server's bonus codes get the names the history screens switch on.
     */
    private static String getType(String txType) {
        switch (txType) {
            case "REGBONUS":
                return "REGISTRAITON_BONUS";
            case "INVBONUS":
                return "INVITE_BONUS";
            default:
                return txType;
        }
    }

    /**
     * A side without gems user id is an address; any other is a user, with an empty Telegram id for
     * the server's own account.
     */
    private static Transaction.Participant getParticipant(String telegramUserId, String gemsUserId, String address) {
        return TextUtils.isEmpty(gemsUserId) ? new Transaction.AddressParticipant(address)
                : new Transaction.UserParticipant(telegramUserId, gemsUserId);
    }
}
