/*
 * Stores, in an ActiveAndroid table, the earliest time each Telegram user may be invited again.
 * The row id is the Telegram id itself, so findByTelegramId selects by id once subscribed, emits
 * the single result and completes.
 */
package org.mimerel.data.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import rx.Observable;
import rx.Subscriber;

@Table(name = "TelegramUserInviters")
public class TelegramUserInviter extends Model {

  /**
   * Kept in the column called "name"; the constructors set it to a millisecond timestamp.
   */
  @Column(name = "name") public long nextMinTimeToInviteTimestamp;

  public static Observable<TelegramUserInviter> findByTelegramId(final int telegramId) {
    return Observable.create(new Observable.OnSubscribe<TelegramUserInviter>() {
      @Override public void call(Subscriber<? super TelegramUserInviter> subscriber) {
        TelegramUserInviter telegramUserInviter = new Select().from(TelegramUserInviter.class)
            .where("id = ?", telegramId)
            .executeSingle();

        subscriber.onNext(telegramUserInviter);
        subscriber.onCompleted();
      }
    });
  }

  public TelegramUserInviter() {
  }

  public TelegramUserInviter(final int id, long timeToInviteAgain) {
    // The int id widens to long, so the id of the stored row is the Telegram id.
    setId((long) id);
    this.nextMinTimeToInviteTimestamp = timeToInviteAgain;
  }

  public TelegramUserInviter(final int id) {
    // Uses the current time in milliseconds as the next allowed time.
    this(id, System.currentTimeMillis());
  }

  public long getNextMinTimeToInviteTimestamp() {
    return nextMinTimeToInviteTimestamp;
  }

  public void setNextMinTimeToInviteTimestamp(long nextMinTimeToInviteTimestamp) {
    this.nextMinTimeToInviteTimestamp = nextMinTimeToInviteTimestamp;
  }

  @Override public String toString() {
    return "TelegramUserInviter{" +
        "nextMinTimeToInviteTimestamp=" + nextMinTimeToInviteTimestamp +
        '}';
  }
}
