/*
 * Stores exchange rates as rows of an ActiveAndroid table, one row per currency pair, with the
 * rate kept as a string. The Observable factories run their query only when subscribed, then emit
 * the result once and complete. getAll and removeAll run at once on the calling thread.
 */
package org.mimerel.data.entities;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

import org.mimerel.data.entities.wallets.Wallet;

import rx.Observable;
import rx.Subscriber;

@Table(name = "ExchangeRates")
public class ExchangeRate extends Model {

  @Column(name = "fromCurrency", index = true)
  public String fromCurrency;

  @Column(name = "toCurrency", index = true)
  public String toCurrency;

  @Column(name = "exchangeRate")
  public String exchangeRate;

  /**
   * Selects rows whose fromCurrency equals the wallet currency's name, such as "Btc" for BTC, so
   * rows must be stored under that exact name.
   */
  public static Observable<List<ExchangeRate>> getAllNames(final Wallet wallet) {
    return Observable.create(new Observable.OnSubscribe<List<ExchangeRate>>() {
      @Override public void call(Subscriber<? super List<ExchangeRate>> subscriber) {
        List<ExchangeRate> listOfNames =
            new Select().from(ExchangeRate.class)
                .where("fromCurrency = ?", wallet.getCurrency().getName())
                .execute();
        subscriber.onNext(listOfNames);
        subscriber.onCompleted();
      }
    });
  }

  public static List<ExchangeRate> getAll() {
    return new Select().from(ExchangeRate.class).execute();
  }

  public static Observable<Integer> count() {
    return Observable.create(new Observable.OnSubscribe<Integer>() {
      @Override public void call(Subscriber<? super Integer> subscriber) {
        int count = new Select().from(ExchangeRate.class).count();
        subscriber.onNext(count);
        subscriber.onCompleted();
      }
    });
  }

  public ExchangeRate() {
  }

  public ExchangeRate(String fromCurrency, String toCurrency, String exchangeRate) {

    // The id is the hash of "from_to", for example "Btc_USD", so the same pair always gets the
    // same id.
    setId((long) String.format("%s_%s", fromCurrency, toCurrency).hashCode());
    this.fromCurrency = fromCurrency;
    this.toCurrency = toCurrency;
    this.exchangeRate = exchangeRate;
  }

  public ExchangeRate(String fromCurrency, String toCurrency, double exchangeRate) {
    // The double is stored through String.valueOf, so 0.5 becomes "0.5".
    this(fromCurrency, toCurrency, String.valueOf(exchangeRate));
  }

  public String getToCurrency() {
    return toCurrency;
  }

  public String getExchangeRate() {
    return exchangeRate;
  }

  public String getFromCurrency() {
    return fromCurrency;
  }

  @Override public String toString() {
    return "ExchangeRate{" +
        "fromCurrency='" + fromCurrency + '\'' +
        ", toCurrency='" + toCurrency + '\'' +
        ", exchangeRate='" + exchangeRate + '\'' +
        '}';
  }

  public static void removeAll() {
    new Delete().from(ExchangeRate.class).execute();
  }
}
