/*
 * Persists users in an ActiveAndroid table, keyed by a Telegram id and optionally linked to a gems
 * user id. Static factories build each kind of user, and RxJava observables query the table when
 * subscribed. A row's model id is taken from its Telegram id, so factories without a Telegram id
 * store the sentinel INVALID_ID there. INVALID_USERNAME doubles as the "no gems account" marker in
 * gemsUserId, which isUserExistsByTelegramId and isGemUser both check. The Telegram user object
 * kept in memory is not a column and is lost when a row is reloaded.
 */
package org.mimerel.data.entities;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

@Table(name = "Users")
public class User extends Model {

    /**
     * Sentinel stored as telegramId, and so as model id -1, by newGemUser, or as gemsUserId by
     * newTelegramUser, when that side is unknown.
     */
    public static final String INVALID_ID = "-1";
    /**
     * Sentinel placed in gemsUserId by newTelegrmUser; the existence and gem-user checks below
     * treat it as no gems account.
     */
    public static final String INVALID_USERNAME = "INVALID";

    /**
     * True only when a row with this Telegram id exists and its gemsUserId is not exactly
     * INVALID_USERNAME; the query runs synchronously on the calling thread.
     */
    public static boolean isUserExistsByTelegramId(int telegramId) {
        final User user = new Select().from(User.class).where("telegramId = ?", telegramId).executeSingle();
        return user != null && !user.getGemsUserId().equals(INVALID_USERNAME);
    }

    /**
     * Runs the query anew on each subscription, on the subscribing thread, and emits the single
     * matching row, or null when none matches, then completes.
     */
    public static Observable<User> getUserByTelegramId(final int telegramId) {
        return Observable.create(new Observable.OnSubscribe<User>() {
            @Override
            public void call(Subscriber<? super User> subscriber) {
                final User user = new Select().from(User.class).where("telegramId = ?", telegramId).executeSingle();
                subscriber.onNext(user);
                subscriber.onCompleted();
            }
        });
    }
   /**
    * Same query and emissions as getUserByTelegramId.
    */
   public static Observable<User> getUserByTelegramIdObservable(final int telegramId) {
        return Observable.create(new Observable.OnSubscribe<User>() {
            @Override
            public void call(Subscriber<? super User> subscriber) {
                final User user = new Select().from(User.class).where("telegramId = ?", telegramId).executeSingle();
                subscriber.onNext(user);
                subscriber.onCompleted();
            }
        });
    }


    /**
     * Emits every stored row as one list, read at subscription time.
     */
    public static Observable<List<User>> getAll() {
        return Observable.create(new Observable.OnSubscribe<List<User>>() {
            @Override
            public void call(Subscriber<? super List<User>> subscriber) {
                final List<User> models = new Select().from(User.class).execute();
                subscriber.onNext(models);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Deletes every row of the table at once, on the calling thread, with no observable.
     */
    public static void removeAll() {
        new Delete().from(User.class).execute();
    }

    /**
     * Telegram-only user with gemsUserId set to INVALID_USERNAME and a null username;
     * telegramUserId must parse as a long or the constructor throws NumberFormatException.
     */
    public static User newTelegrmUser(String telegramUserId) {
        return new User(telegramUserId, INVALID_USERNAME, null, null, null);
    }

    /**
     * Telegram user with gemsUserId set to INVALID_ID; isGemUser returns true for it, because it
     * rejects only empty values or INVALID_USERNAME.
     */
    public static User newTelegramUser(String telegramId, String username) {
        return new User(telegramId, INVALID_ID, username, null, null);
    }
    /**
     * Gem user without a Telegram id, so telegramId and the model id become INVALID_ID, that is
     * -1.
     */
    public static User newGemUser(String gemsUserId, String username) {
        return new User( INVALID_ID, gemsUserId, username, null, null);
    }

    public static User newGemUser(String telegramId,String gemsUserId, String username) {
        return new User( telegramId, gemsUserId, username, null, null);
    }

    /**
     * Copies username into both username and telegramUsername; afterwards only username can be
     * changed, through setUsername.
     */
    private User(String telegramId,String gemsUserId, String username, String btcDepositAddress, String gemDepositAddress) {
        // The model id mirrors telegramId, so a null or non-numeric telegramId makes Long.valueOf
        // throw before any field is set.
        setId(Long.valueOf(telegramId));

        this.telegramId = telegramId;
        this.gemsUserId = gemsUserId;
        this.username = username;
        this.telegramUsername = username;
        this.btcDepositAddress = btcDepositAddress;
        this.gemDepositAddress = gemDepositAddress;

    }

    /**
     * No-argument constructor that ActiveAndroid uses to build instances when it loads rows.
     */
    public User() {
    }

    /**
     * Indexed because every lookup above filters on this column.
     */
    @Column(index = true, name = "telegramId")
    public String telegramId;

    @Column(name = "gemsUserId")
    public String gemsUserId;

    @Column(name = "username")
    public String username;

    @Column(name = "telegramUsername")
    public String telegramUsername;

    @Column(name = "btcDepositAddress")
    public String btcDepositAddress;

    @Column(name = "gemDepositAddress")
    public String gemDepositAddress;

    @Column(name = "lastUpdateTimestamp")
    public long lastUpdateTimestamp;

    /**
     * In memory only: it is not a column, so it is never saved and is null on rows loaded from the
     * table.
     */
    private Object mTelegramUser;

    public void setUsername(String username) {
        this.username = username;
    }

    public String getGemsUserId() {
        return gemsUserId;
    }

    public void setTelegramId(String telegramId) {
        this.telegramId = telegramId;
    }

    public String getTelegramId() {
        return telegramId;
    }

    public String getUsername() {
        return username;
    }

    public String getTelegramUsername() {
        return telegramUsername;
    }

    public long getLastUpdateTimestamp() {
        return lastUpdateTimestamp;
    }

    public void setLastUpdateTimestamp(long lastUpdateTimestamp) {
        this.lastUpdateTimestamp = lastUpdateTimestamp;
    }

    public String getBtcDepositAddress() {
        return btcDepositAddress;
    }

    /**
     * False for null or empty addresses.
     */
    public boolean hasBtcDepositAddress() {
        return !TextUtils.isEmpty(btcDepositAddress);
    }

    /**
     * False when gemsUserId is null, empty or INVALID_USERNAME in any letter case; INVALID_ID
     * still counts as a gem user.
     */
    public boolean isGemUser(){
        return !TextUtils.isEmpty(gemsUserId) && !gemsUserId.equalsIgnoreCase(INVALID_USERNAME);
    }
    public void setTelegramUser(Object user) {
        mTelegramUser = user;
    }

    public Object getTelegramUser() {
        return mTelegramUser;
    }

    public void setBtcDepositAddress(final String btcDepositAddress) {
        this.btcDepositAddress = btcDepositAddress;
    }

    public void setGemDepositAddress(final String gemDepositAddress) {
        this.gemDepositAddress = gemDepositAddress;
    }

    @Override
    public String toString() {
        // Includes both deposit addresses and the Telegram user's own toString output.
        return "User{" +
                "mTelegramUser=" + mTelegramUser +
                ", telegramId='" + telegramId + '\'' +
                ", gemsUserId='" + gemsUserId + '\'' +
                ", username='" + username + '\'' +
                ", telegramUsername='" + telegramUsername + '\'' +
                ", btcDepositAddress='" + btcDepositAddress + '\'' +
                ", gemDepositAddress='" + gemDepositAddress + '\'' +
                ", lastUpdateTimestamp=" + lastUpdateTimestamp +
                '}';
    }
}
