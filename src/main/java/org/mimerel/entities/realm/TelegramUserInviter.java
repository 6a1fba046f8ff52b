/*
 * Realm-persisted record that keeps, for each Telegram user id, the earliest epoch-millisecond
 * time at which that user may next be invited. The int id is stored as a String primary key, so
 * every lookup must convert the int the same way, as findByTelegramId does.
 */
package org.mimerel.entities.realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class TelegramUserInviter extends RealmObject {
    @PrimaryKey
    private String id;
    private long nextMinTimeToInviteTimestamp;

    public TelegramUserInviter() {
    }

    public TelegramUserInviter(int id, long nextMinTimeToInviteTimestamp) {
        this.id = String.valueOf(id);
        this.nextMinTimeToInviteTimestamp = nextMinTimeToInviteTimestamp;
    }

    public TelegramUserInviter(int id) {
        // Sets the next allowed time to the current time, so a newly created record allows an
        // invite right away.
        this(id, new Date().getTime());
    }

    public String getId() {
        return id;
    }

    public long getNextMinTimeToInviteTimestamp() {
        return nextMinTimeToInviteTimestamp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNextMinTimeToInviteTimestamp(long nextMinTimeToInviteTimestamp) {
        this.nextMinTimeToInviteTimestamp = nextMinTimeToInviteTimestamp;
    }

    public static TelegramUserInviter findByTelegramId(Realm realm, int telegramId) {
        // Realm's findFirst returns null when no record matches, so callers must handle a user who
        // has never been stored.
        return realm.where(TelegramUserInviter.class).equalTo("id", String.valueOf(telegramId)).findFirst();
    }
}
