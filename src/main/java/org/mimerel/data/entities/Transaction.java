package org.mimerel.data.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.rx.RxSelect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * One entry of a wallet's history, stored in the "Transactions" table. Built by the mappers from
 * the server's gem transactions and by SpvAPi from the bitcoin wallet. The amount is a magnitude
 * in base units; the type (SEND, RECEIVE, DEPOSIT, WITHDRAW, PURCHASE, a bonus type, ...) tells
 * the direction. Source and destination are each an id with a participant type.
 */
@Table(name = "Transactions")
public class Transaction extends Model {

    /**
     * Participant types: a bitcoin transaction seen by the SPV wallet (id is its hash), a user (id
     * is the Telegram user id) and an address.
     */
    public static final int PARTICIPANT_SPV = 0;
    public static final int PARTICIPANT_USER = 1;
    public static final int PARTICIPANT_ADDRESS = 2;

    /**
     * Product type of gift cards; their code is the coupon.
     */
    private static final String GIFT_CARD_PRODUCT_TYPE = "PRODUCT_TYPE_COUPONS";

    @Column(name = "currency", index = true) public String currency;
    @Column(name = "type") public String type;
    @Column(name = "amount") public long amount;
    @Column(name = "fee") public long fee;
    @Column(name = "timestamp") public long timestamp;
    @Column(name = "sourceId") public String sourceId;
    @Column(name = "sourceType") public int sourceType;
    @Column(name = "destinationId") public String destinationId;
    @Column(name = "destinationType") public int destinationType;
    @Column(name = "product") public Product product;

    /**
     * Emits the stored transactions of one currency, newest first, once per emission of the table
     * query.
     */
    public static Observable<List<Transaction>> findByCurrency(final Currency currency) {
        return RxSelect.from(Transaction.class).execute().map(new Func1<List<Transaction>, List<Transaction>>() {
            @Override
            public List<Transaction> call(List<Transaction> all) {
                List<Transaction> result = new ArrayList<>();
                for (Transaction transaction : all) {
                    if (currency.getName().equals(transaction.currency)) {
                        result.add(transaction);
                    }
                }
                Collections.sort(result, new Comparator<Transaction>() {
                    @Override
                    public int compare(Transaction lhs, Transaction rhs) {
                        return lhs.timestamp > rhs.timestamp ? -1 : lhs.timestamp == rhs.timestamp ? 0 : 1;
                    }
                });
                return result;
            }
        });
    }

    public static void removeAll(Currency currency) {
        new Delete().from(Transaction.class).where("currency = ?", currency.getName()).execute();
    }

    public String getType() {
        return type;
    }

    public long getAmount() {
        return amount;
    }

    public long getFee() {
        return fee;
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public String getSourceId() {
        return sourceId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public int getDestinationType() {
        return destinationType;
    }

    /**
     * Null when the transaction is not a purchase.
     */
    public Product getProduct() {
        return product;
    }

    public boolean isGiftCard() {
        return product != null && GIFT_CARD_PRODUCT_TYPE.equals(product.getType());
    }

    public String getCouponCode() {
        return product == null ? null : product.getCode();
    }

    @Override
    public String toString() {
        return "Transaction{id=" + getId() + ", currency=" + currency + ", type=" + type + ", amount=" + amount
                + ", fee=" + fee + ", timestamp=" + timestamp + ", source=" + sourceType + ":" + sourceId
                + ", destination=" + destinationType + ":" + destinationId + ", product="
                + Product.toString(product) + '}';
    }

    /**
     * A side of a transaction: an id and its participant type.
     */
    public abstract static class Participant {
        final String mId;
        final int mType;

        Participant(String id, int type) {
            mId = id == null ? "" : id;
            mType = type;
        }
    }

    /**
     * The bitcoin network, optionally with the transaction hash.
     */
    public static class SPVParticipant extends Participant {
        public SPVParticipant() {
            this("");
        }

        public SPVParticipant(String transactionHash) {
            super(transactionHash, PARTICIPANT_SPV);
        }
    }

    /**
     * A user, known by Telegram user id; the gems user id is not kept.
     */
    public static class UserParticipant extends Participant {
        public UserParticipant(String telegramUserId, String gemsUserId) {
            super(telegramUserId, PARTICIPANT_USER);
        }
    }

    public static class AddressParticipant extends Participant {
        public AddressParticipant(String address) {
            super(address, PARTICIPANT_ADDRESS);
        }
    }

    public static class Builder {
        private final Transaction mTransaction = new Transaction();
        private long mId;

        /**
         * Unique per currency: the stored row id puts the currency in the high bits, so a bitcoin
         * list position and a gem server id never share a row, and storing the same entry again
         * replaces it.
         */
        public void setId(long id) {
            mId = id;
        }

        public void setTimestamp(long timestamp) {
            mTransaction.timestamp = timestamp;
        }

        public void setCurrency(Currency currency) {
            mTransaction.currency = currency.getName();
        }

        public void setType(String type) {
            mTransaction.type = type;
        }

        /**
         * Kept as a magnitude, e.g. -10000 is stored as 10000; the type gives the sign.
         */
        public void setAmount(CoinWrapper amount) {
            mTransaction.amount = Math.abs(amount.getValue());
        }

        public void setFee(CoinWrapper fee) {
            mTransaction.fee = fee.getValue();
        }

        public void setSource(Participant source) {
            mTransaction.sourceId = source.mId;
            mTransaction.sourceType = source.mType;
        }

        public void setDestination(Participant destination) {
            mTransaction.destinationId = destination.mId;
            mTransaction.destinationType = destination.mType;
        }

        public void setProduct(Product product) {
            mTransaction.product = product;
        }

        /**
         * Call once the currency is set.
         */
        public Transaction build() {
            mTransaction.setId(((long) mTransaction.currency.hashCode() << 32) + mId);
            return mTransaction;
        }
    }
}
