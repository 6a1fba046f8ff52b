/*
 * ActiveAndroid model for rows of the AdChannels table, holding a channel's username, Telegram id,
 * display name, on/off state and last seen index. Static helpers load all rows as an Observable,
 * delete all rows, or look up one row by username. A second constructor fills a row from a server
 * UserChannelStatus; the no-argument one is for the ORM.
 */
package org.mimerel.data.entities;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.rx.RxSelect;

import io.swagger.client.model.UserChannelStatus;

import java.util.List;

import org.mimerel.util.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;

@Table(name = "AdChannels")
public class AdChannel extends Model {

    private final static String TAG = AdChannel.class.getSimpleName();

    @Column(name = "username")
    public String username;

    @Column(name = "telegramChannelId")
    public long telegramChannelId;

    @Column(name = "displayName")
    public String displayName;

    @Column(name = "state")
    public boolean state;

    @Column(name = "last_seen_index")
    public long lastSeenIndex;

    public static Observable<List<AdChannel>> getAll() {
        // RxSelect emits the whole table as a single list.
        return RxSelect.from(AdChannel.class).execute();
    }

    public static void removeAll() {
        // The delete runs at once on the calling thread; unlike the read helpers, it returns no
        // Observable.
        new Delete().from(AdChannel.class).execute();
    }

    public static Observable<AdChannel> getByChannelName(final String channelName) {
        // The query is deferred until subscription and runs on whatever thread subscribes. The
        // Observable emits exactly one value, which may be null, and then completes.
        return Observable.<AdChannel>create(new Observable.OnSubscribe<AdChannel>() {
                    @Override
                    public void call(Subscriber<? super AdChannel> subscriber) {
                        // A null or empty name emits null and completes without touching the
                        // database.
                        if (TextUtils.isEmpty(channelName)) {
                            subscriber.onNext(null);
                            subscriber.onCompleted();
                            return;
                        }
                        // executeSingle yields null when no row has this username, and that null
                        // is emitted as is.
                        AdChannel result = new Select()
                                .from(AdChannel.class)
                                .where("username = ?", channelName)
                                .executeSingle();
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }
                }).doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Logs the subscribing thread, which shows which scheduler the query will
                        // run on.
                        Logger.debug(TAG, String.valueOf(Thread.currentThread()));
                    }
                });
    }

    /**
     * ActiveAndroid needs a no-argument constructor to create instances from query results.
     */
    public AdChannel() {
        super();
    }

    public AdChannel(UserChannelStatus adChannelInfo) {
        // The row id comes from the server's channel id instead of being generated locally.
        setId((long) adChannelInfo.getChannelId().intValue());
        username = adChannelInfo.getChatId();
        state = adChannelInfo.getStatus();
        displayName = adChannelInfo.getChannelName();
        // The sign of the Telegram id is stripped, for example -1001234 is stored as 1001234.
        // lastSeenIndex is not set here and stays 0.
        telegramChannelId = Math.abs(adChannelInfo.getTelegramChannelId().longValue());
    }

    /**
     * Changes only the in-memory field; nothing here writes the row to the database.
     */
    public void setState(boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return state;
    }

    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getLastSeenIndex() {
        return lastSeenIndex;
    }

    public void setLastSeenIndex(long lastSeenIndex) {
        this.lastSeenIndex = lastSeenIndex;
    }

    public long getTelegramChannelId() {
        return telegramChannelId;
    }

    @Override
    public String toString() {
        // The database id is not included in this text.
        return "AdChannel{" +
                "username='" + username + '\'' +
                ", telegramChannelId=" + telegramChannelId +
                ", displayName='" + displayName + '\'' +
                ", state=" + state +
                ", lastSeenIndex=" + lastSeenIndex +
                '}';
    }
}
