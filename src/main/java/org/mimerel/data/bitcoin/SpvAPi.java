/*
 * Runs a single bitcoinj SPV wallet for the app and exposes it through RxJava observables. start
 * or setupWalletPhrase build a MyWalletAppKit, whose startUp loads or restores the wallet file,
 * prepares the chain file and, when asked, runs a peer group until the block download ends. Most
 * wallet operations go through getWallet, which emits the running kit's wallet or nothing at all.
 * Shared state is the current kit, the start flags, a preference flag that marks the first full
 * sync as done, and a static subject that carries download progress. disable stops the kit and
 * deletes the wallet file, and a later setup waits for the old kit to stop.
 */
package org.mimerel.data.bitcoin;

import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Joiner;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nullable;

import org.bitcoinj.core.AbstractWalletEventListener;
import org.bitcoinj.core.Address;
import org.bitcoinj.core.AddressFormatException;
import org.bitcoinj.core.BlockChain;
import org.bitcoinj.core.CheckpointManager;
import org.bitcoinj.core.Coin;
import org.bitcoinj.core.DownloadProgressTracker;
import org.bitcoinj.core.InsufficientMoneyException;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.PeerAddress;
import org.bitcoinj.core.PeerGroup;
import org.bitcoinj.core.Transaction;
import org.bitcoinj.core.TransactionBroadcaster;
import org.bitcoinj.core.Wallet;
import org.bitcoinj.crypto.KeyCrypter;
import org.bitcoinj.crypto.KeyCrypterScrypt;
import org.bitcoinj.crypto.MnemonicCode;
import org.bitcoinj.crypto.MnemonicException;
import org.bitcoinj.kits.WalletAppKit;
import org.bitcoinj.net.discovery.DnsDiscovery;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.store.BlockStoreException;
import org.bitcoinj.store.SPVBlockStore;
import org.bitcoinj.wallet.DeterministicSeed;
import org.mimerel.GetGemsLib;
import org.mimerel.data.ISpvApi;
import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.util.Pair;
import org.mimerel.domain.UseCaseFactory;
import org.mimerel.domain.exceptions.InvalidParamsException;
import org.mimerel.util.Connectivity;
import org.mimerel.util.Logger;
import org.mimerel.util.RxJavaUtil;
import org.mimerel.util.SharedPrefUtil;
import org.mimerel.util.adapters.UserObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.PublishSubject;

/**
 * Every caller shares the eagerly built sInstance, so the kit field and the start flags behave as
 * process-wide state for the wallet.
 */
public class SpvAPi implements ISpvApi {

  public static final boolean TEST_NET = false;
  /**
   * Used for every Transaction, Address, kit and wallet built here, including the fee estimate,
   * which parses the main-net placeholder addresses.
   */
  public static final NetworkParameters NETWORK_PARAMETERS = MainNetParams.get();
  /**
   * Creation time, in seconds, given to a seed restored from a phrase, so that checkpointing and
   * the chain scan start no later than this instead of at the moment of restore.
   */
  private static final long EARLIEST_APP_RELEASE_UNIX = 1388534400;
  private static SpvAPi sInstance = new SpvAPi();

  private static final String WALLET_FILE_PREFIX = "GetGems";
  /**
   * Amounts in satoshis at or below this are refused by sendToAddresses, so 5460 is refused and
   * 5461 goes on to the wallet.
   */
  private static final Coin MINIMUM_TX_VALUE = Coin.valueOf(5460L);
  /**
   * One scrypt crypter shared by every encryptWallet call; decryptWallet does not use it and takes
   * the crypter stored in the wallet instead.
   */
  private static KeyCrypterScrypt sKeyCrypterScrypt = new KeyCrypterScrypt(4096);
  /**
   * Filled only by MyDownloadProgressTracker and read through getSpvEventObservable; a
   * PublishSubject keeps nothing, so a subscriber sees only events sent after it subscribes.
   */
  private static final PublishSubject<SPVEvent> BITCOIN_SYNC_PERCENTAGE =
      PublishSubject.create();
  /**
   * Broadcast completions from every send run one at a time on this one thread, in the order their
   * broadcasts finish.
   */
  private static final ExecutorService BROADCAST_EXECUTOR = Executors.newSingleThreadExecutor();

  @SuppressWarnings("UnusedDeclaration")
  private static final String TAG = SpvAPi.class.getSimpleName();
  /**
   * Set once the kit started by start has created its wallet and cleared by disable; together with
   * mStarting it stops start from building a second kit.
   */
  private boolean mStarted;
  private boolean mStarting;
  /**
   * Running counter that transform uses for ids; getTransactions sets it back to 0 before each
   * list is built.
   */
  private int mTransactionId;
  /**
   * Current kit, replaced by initAndStartWalletKit and never set back to null here, so after
   * disable it still points at the stopped kit.
   */
  private MyWalletAppKit mWalletAppKit;

  /**
   * Placeholder outputs for calcFee, which takes the first destinationCount entries; a count above
   * the list length makes subList throw, and that error reaches onError unchanged.
   */
  private static final List<String> DUMMY_MAIN_NET_ADDRESS = Arrays.asList(
      "1gmWXsroAB4j5Zsk3crQAduKYF21bq1mo",
      "1CEZBUjFvPtHzYYr9ekC9NtLo6ASZ7WLd3",
      "15pbGxw1r4majs9yhS3A4DX42h1KWogGFs",
      "1FktYfWLMkotL2pW8JzjMKPtyvGiEp4m83",
      "13RARZ7rG4kLzXR9sGoG2pFYMJo3c4bdY1",
      "19GvjY3s8cwc493GzSA1ys2sZQ3b94vCAs",
      "1JDN2dk6EUSCDnfF8PudaaqoDo5a8f3BbS",
      "18Ma9uHvTVRaziiYdUgdjkNQhZ4hmjuoVd",
      "1JbX5rGZ8Ny1qRGDWcawWWfD4qxrsijVT8",
      "12zPcTdmJiPJUwr9y8ZTmkytyvjMaWvCFA",
      "12DYAQny2EkMpM7QeYADeYa9z6imy7ZiHx",
      "1NRGTcHmR3JG3WDrYpjnLDEXMwPJ8WvGuy",
      "1FS8SV6RdbJf29GpeE6SQFS7RFMo6nkXDi",
      "1AkDHsbvRNq6uG1VcL2iv8WdUomHJEAFz7",
      "12z189mUksQchA1Uk2r9fraxpUm1KdkitB",
      "14ASXsMZecevbzXA6bhkdygwygrKvq3mLo",
      "18QXQy1x7pZwc9iuLbJxJ2SUBEu2oKsyG1",
      "1Aa7tmJ44BBRGYnpmPoyK4cc4JCJ6mSyww",
      "1FKydxGj5sm5XJFzj9ygXT44hQix8UvKrg",
      "1KSshVGdwhfG2HhJtBUtt98uGoU2zeQYGA",
      "1HQZSc6Xr2AoWjTqwHkG9sJ39Pc8SYnMe4",
      "18ogVY6jh1NPWV7FztqWtodaS2ENRyArvE",
      "1Eo6dYYWrgMMjsWdJmszzLeYj3cozwrfhC",
      "14Y9s5bPC17xGHJH2gFaYXe53YqzXhRZKS",
      "1K2eAKGTzVd1Y7U9b5xRHZg8AS8SCUBPYe",
      "1HcGYfPgkf2nAacfgZWLWuphXiqRptdrtE",
      "1G26kVwbGqS3oQPj7kV2dyD8z36LPEJGP4",
      "18WssPWMKgBx7bBHt9QsA2iVz41ccUXKBW",
      "13mgTmJuxKtBtW6hzqU53aU2P9LCB1ZdBP",
      "1ANeXHgKh1LmhAdfYNyYGE7qTqEN2Vcfjj",
      "1KMK5PWUivrFAEB5T8LDPDKpgT15YPDwqY",
      "1KX75q7FF2oKrJ36qpoVXWhphUKv4Fsy3G",
      "1669uuSoqM4DQh7nS7axwnPwUAZU6D3Ed7",
      "18cSGStBQ2tyZYWU8fqHrYRXrxcP3FD62g",
      "112AxNoKEMueZcYKiQ2YyACe2EBheywXbD",
      "1EVdP85jA1UqzYMgoNW5FNrwx74RsCDGN",
      "1L9Wu82LWRGYYMFCL9kihBZHMYGExdn9Cm",
      "1DwdYCe3M81Ccnmarp7SfZW62LjzjBvhi",
      "1Pt3enLerkRtqWPkLRc9tUvQsCTJUoix62",
      "1AqkomKk6RM9tnDhwpmFDs8SN5r8NnmpEZ",
      "15cAUXWsxJuDQAomBd2iuJit7fN5xpWeXv",
      "17Aj449byiAjFCJVD8uuJn3BnW2JqKLpau",
      "1BM1WvsomgBZ2ykrKfA5fC1k4gAb9CVhcs",
      "12wRGryT38DRf2C1ta2kwKYjwK5Ew1rLgK",
      "1Dj42UqNTJgBkmS5zTZK8Z6xGWjAH8sANn",
      "18kFTnaKfdMZB9hvX4PwHoPozJAU527pw2",
      "1PbPTYfVFvrEixwKBqysvQtvPQMZRB96f5",
      "17FxZSTrLCJ59Xe4mMyfNzBa3BufptucGT",
      "1B25jTQWS4TZG3HdLXG4AdN1Nsu9ChMjNd",
      "1LAruB5yd5324xdzmvdpi1FxDw8BMRabi4",
      "1CVjJ9PC8ZvfYWirxvGvKoFeNhKn7QXEaH",
      "1HbR8yRiBQ3BLJeeaEEtVqTbb7DyfheUzV",
      "1EnoEEHp7jysW16vhjEKBzZaPFrNwn6QhW",
      "1274z6g3S3zmDQhxZjKGxR1MUSgifgPQUQ",
      "1MnbFQW5LFsoBk7HFFceQPTas1nuhkhM1G",
      "1Cv6yAJdDFc9anDNj9tT4GdB55keF6H3P8",
      "1MoGiZCr2M2GSmVQAkyrZwYY551kiwFLyc",
      "1MZbkntVdJmeuNowcG8x1e5q4UgCmh6Uji",
      "14wc3MyqnVXb8a4ukf3Li6FPQdgxXGhPkT",
      "19G9WsJ7fUraFuZxZ9TsGtzmskW5YD7h4R",
      "19iT7PZEqtkNtRHsayp2DMy23JkE8hbPe7",
      "17QJab8JSANUtnPZ49qni8am7vE8Z2oHMb",
      "1A4cqVhzPajWrzxPtuNCt6GsRbvKb32Jex",
      "1qieR5M7nTH5TWKoVyUiBWiLgnz7SYZn1",
      "1KPSj1MGaj8k6v9JcQKr8Phc7ecebWJSUY",
      "1CXW91T7D9VwCF19L3XPwx3Lp2jmLG4uLm",
      "1HNa3gpkxq8M926reNoTcjiJ3VmB9zc7tW",
      "162bR6wU7cbV8Tou5U15yrx7u3uLf4DBZQ",
      "1HySJ13ftBvTjNemjzGvZuT2CZqPkiL1i",
      "178H8LRh7Z2kT5RR1CPF9Sq9J93qEHavSK",
      "1H97QyxU4sLPYKaeE9jugqp32fDxhcNZkV",
      "1LaqRkBahBS2xs8JpzqfSNfRt542MdYH46",
      "1Pg3xBFX3wxNjs14dSDWz9aKDpQL55Wrxm",
      "1JqMuZHLnGqbAovzhQvYcMLqqEkG3MYKvZ",
      "1NomNPkYd7DSPJWSQGM4nfY1vVtsX2iZAp",
      "1MHi1yjYQghevEWUhHbMLnyBgYpgYm6X93",
      "1Kdo6Jk9qPzLmtRpc9xQfi3mXfLp76DvWD",
      "1AqYK2DXD1tZbLV7VaDr8jNc6HRgLnCoss",
      "1JPEQkWYiY8MNPmSQW2cX44KC2iLWvrDbP",
      "16HP5U5NG92gfWdVpJDACRrrpC44eCbTpe",
      "1EFzsGeKiC8URqFUUTvvYVKbCS5La3Ew2h",
      "1GU3iGE9fWoznbbnCHL36nFZC8bfsQUnMC",
      "1AtV6nEoTB7dryEuqiPahpsVe47C53hPTQ",
      "1KxMqLyD146bf4z9TvWqT8LwbL55VQYgaX",
      "1LLW4cydoF87CheqX5NR1HXjmMDbAWWhf6",
      "1CEQFSUsszFsPNMBeoao3DSNi8kJn1nmUi",
      "1Mhha2a7Vvf2d22GF71p56jmbDeFCi4pUE",
      "12pjK6QUv6wdvV1QxjnNYrYJQMaspCjPgy",
      "1BMBekPo3zztRoKXy8WdMek3d4E53CJESX",
      "1MUnsw8RrHUnyxWve19QLfg1Hs48MW41MY",
      "1BV7Pygqaa9ufbuX8YzLCgYNvPLfV15BeR",
      "1HVkKNw8NmPC4X3srtXw51MBeFNscmZiBX",
      "1kjC4sh2EXa3bMzwfDVtiYRDHkixQ8h3j",
      "1BhGtDTL9vMiALBpadGQziLcmWpRpZBeUX",
      "13d6LnUN5ycFzgoSiNcTvXnrz4xcT9d2NV",
      "1GDzrnJnkmhdpUNjjeCiq2akHJS5nrdgYw",
      "193J19uUXBZERw72VsjZRywKieeumBkCEN",
      "1H5VadreDUjhJfvpTM6wFtBYQs4tRUU11G",
      "1QENW9mHcxWJsXy2Y2do4zzVPu25XQtZmP",
      "17hSBthzLJjtUmtLMzTAsW476cXCAGVFrW",
      "13SzgxY8pfVTBokKnLPSevAuuArnEsLMcw",
      "1KcZasJdnknjE3eqnU5EWT7FwsVd99PVwo",
      "14MU9E2kCcLvyGZKgcH9kdCXdgaJgm6Xtz",
      "14bEbTZXGKbkWf9qZnPeR4LLFNvLabWQuZ",
      "1KXAyExuEkzoLBXHCKGhwuHeRjuA6sha3Z",
      "1MPRb74tazm1MGY5r7L389pcrghC3TNWox",
      "13hKhxUQqSZ4d5EiQFBCSirx5JhejwZMX2",
      "15jTz3CAh5fN1T5tofsgJGwqWtxdv9sWGU",
      "1JxjYA7e4smi71r7mSsxrs3JdeYHDDkuSm",
      "1MeTdGrP2GvLaDM7KpKxJXfkET4Gde4eNr",
      "1AgYVEdn8XBmct2pFpYLCVZ8k6gC6LsCuB",
      "1QDXn1j54zWFWX62FgDhVenU5691jAg79o",
      "15HBj1M27QFABbkYMfUUDN4HkHDnzp1KDr",
      "1DLd5FUF85cvQUEyDVpaVSjnfwczvFfiM3",
      "1PDPatMz7hh7SviSu8ZqLJ4P5gox2qQFbP",
      "1NtpRaq32rSVd4EAWavAHNjAjQDncyFssw",
      "13fzKt2ajoQ1LDHRFr9aHLhZEdaTb3U6Qv",
      "17VJrvHxJwwbGKpqoUr1bzxkhyktLdvh7A",
      "1GDQuHS2NwzYjh4aKuzJucY3DbeniQhbH4",
      "1LhHJX3TKhdJygP2vvV54uYVEjdp7shxHd",
      "15kUSoSHaKeSHFRmK2Jb18n8995XotpXoh",
      "1DJq7Smhngpni4KtzULFL7srL3jfKqNPs1",
      "18ZfRDcW79UV3JozMVC4vMSHEhRNudarE8",
      "12BEc6JaK3BLRY9pxSNyxfr7yBzGeyfY9k",
      "15cjqRvMNBbrp3BRvB5gd4hgo7S23NoKFC",
      "13gjQgx6k7kMjFqdUY9TCN61fbvDCtophd",
      "1Au2BNQp7jEeRa36jRbK25WcBu95oCisb8",
      "1ARj5Ek9Niz8aHR74DBGxig7DW5cLbho7c",
      "16bsA5i8MzusXJGW7hNjzd7HZV4RrTem8R",
      "1No5nEepiEntg19WjiVpHhsso7HE1aChzg",
      "19C38Hgs4FKtz4MA37Cusjq9UcSmYgmn5N",
      "15TGtgdUgA9x651CBAyfCdGqvueUmzwzR2",
      "14qTWWy7zEeMsE3vAJi8f6rDVkXzVPqbpL",
      "17qKZkT1hYDRo3qH9EM9S4caMen1n5iW9h",
      "1986u1MWaN7QhB4kjCxFbnAkdPexjUNMwB",
      "17EDBKTkpyjxTkgjSt9PeebZafmLe4ij33",
      "1EDPNqA9bGDshvJERf4hHTyUhYWt2CqGE6",
      "19oWsoEBEcVKzg5BC65dQaxWWui6xi1K3B",
      "12TH56c2Dx7vwGLhPpdVyBQSyfJve6E7o5",
      "1DUd5A7sJe6WGsFPsy6zrJFNdTGJL8Aegu",
      "1H8Yppa4mYTg1Crt3DusZDHAq2sQB6XwPj",
      "1BhCSiFgRDDVprzhGTqHp3EJA9LKzExNTJ",
      "1McsMqGkBaCBdPKvpeYK5LPeCtJ5aP6kx3",
      "1BbzihLhfPJxePjHC2GkzV9YKeU9MD4gA9",
      "1G6c9jHhwN5hzK6inj8URS52LQ6xcZUHsj",
      "133yZnPZbQysnTgtJBhQoTWCP9p113UVbB",
      "1K4xEkKp9bwbbPwtkzVBgXmV61ZdSzzdZW",
      "18izFNg9Howu6D7262XgTzjEb574yxGx7W",
      "19VwAurLyqP6383S8pxu2Tw77W9Vmy4kLV",
      "1JiR61dT5m3s8HVj2kUdj37UDoW8Cn264q",
      "1Lx4W55NK3k9wEfLFp6KkiXwWdpMdJaSZV",
      "17sALS3WoNed7uG1QpHLaNtzpNyDGmDhdE",
      "13AwNn5VT7k4w27z7G7onmsoHd43qYujUe",
      "1AZTS2XZRqYFcmWYoQF4sSS1Kxe7Z3TuVT",
      "1C9nRUdaVZ7khHx5qU5zgvLcPGThhAbLBz",
      "14iViEJh3UKnUd2sNoKGYEcvkP4Fci71pq",
      "1FezHhnhqZ1KUyGVw2GUGxzMGm55nTgZQd",
      "1466Uzkw2KywhtPjfjtmQhFWJT3389U72c",
      "14V2siqbK2M7BjY9wpKaoFJKKfjUSVyuNb",
      "1LPTkoakZQT4Pm4h5ocXSbVd4q13UE2U7S",
      "17FpubMJuqJ8PT4MfVxXBgVxaphux7c7be",
      "18uL58TQkDsLV4D9GZG7v4z9D8ZAXNeJuE",
      "15PLKehDeA2k3cXZwVbm55wmCKbr2y3Rro",
      "1APbZrwmLmcosDPWEG5NLm7GEQ8miagAVL",
      "1NYoSx2aGs4ve3CE3kvR9GtdGkqNMyq3F7",
      "14Q7o2x2L7hj7CUf9DSY2rgRsKWgA8h4wj",
      "1FH3sU86tTmzhKzTwYGJrboNH1fupEeiMm",
      "13VvuVprJuFirywD6rvH23SN8BRKuG9XzJ",
      "1AVJatkxbcqoJjbiGP8wdwtZZRTv5KCds7",
      "1JR8doRGSGusDkCG4G2kDiAD6j6Vi3sHj4",
      "1AFFz2BYxjVAPkXLxQ6nh4twCGpv6Gwnh9",
      "1DDr6LVxNJ7rULYYpb7zHmGGYQ6rARjR3g",
      "1BMwDE2VdjnMWZWWqQJqZQmkZyxeK8beqJ",
      "13uDuh9RnNtnYeeBdeXYT5h4sfJCoj2g9z",
      "1CvjP1K9ejnqUQJaS7K5hCU9Usc5UYLEXb",
      "15HRNq2PmBReXgFMCRhJfW9aZEa1ybmQAk",
      "1FD3QisMQTwNuqqa1ybuyUmdxKVFUGPK8U",
      "17pUgoMpAiHRfGx4jwVxUCg5oTzP55nXAK",
      "18J6gRRs1pKFTgZoBQu34BAb1fU6xPtdiQ",
      "16tmH3tEh67KV2aMybuDWAjeP7nNwo5Rum",
      "19dfgCs1tmH5cTqQN2wvWbtPpmC7KBjpzh",
      "14dGoVrwQK8qBs8u7jsvhNKjL22j4fUEKk",
      "1DhR9TNHxqxcXGC9MUpfwWRHw4SR3w5xgb",
      "18LmtViAuLwh6GTDADN3DYQsphsu2NdeF1",
      "19sJv2rTe2tUpbLi1iBeYauenTcusuD9kR",
      "1DzRqbo1ArzS1AxbM5wBfyiev21ib6nhsa",
      "19jqM3NLejU74acfguwPiWeUoDVii44uzY",
      "1EWtJAvUgFnEqQwu6357oqZx9qqjAR7Ft8",
      "1CvQUP2w6oRLFZnrbUzPkzaBngHyFkqJgq",
      "1GboF2Kq6wzuERHikGK3EqVDxp8nRseprN",
      "1FCukjXZaeWu3jrdzZMCdbXsah2YZdBfvV",
      "16P6hGMmREqy74SmvuDHrkvRMqFWqdXghD",
      "1717QckSeYbB2uL7uhV993rHCzQ4je9USa",
      "1pxXKWGFxkonoGhNVVV7oradbPcsV9x2J",
      "1HjGrmH8Dmckxt1TDCQSwNAEw5fiJUEKHv",
      "16Uz4M17ZimbNnNadgqdW1DhsRCWRakdHB",
      "1s8bL5kxBgJv9eazthoCGzvtRnnQGhGZE",
      "1ApkHe9RZ6kRfbuwkjUn5rtFBNmgmXaN2t",
      "13KPgwdTXXWPH3gVFxZMpJFST4qB3B4ncc"
  );

  public static final List<String> DUMMY_TEST_NET_ADDRESS = Arrays.asList("mg9cGGU4oeML85sQZLMbqUYNnKuVbtaL7X",
      "mietxUmhNHB6qVqqQxcUANM1xjqRGqDQnf",
      "mnuhfxUTa8d4wrJhu8zRtdN2GxPphpVv1b",
      "mj3xvNoxLXXh1ncjLH1mJTqCGLnaWPR22j",
      "n3XLhhzSXAsa8jMJ3CXCHRouqy1Tjb76Y2",
      "mjCV8tNsbWwZQ9uTB9azmQZHEWSPzvvESj",
      "mppJXpQ3FuRT111QMtNJv19MUwTYv2wdyZ",
      "muZstppEMc495uJuQdt4Zp6BsZwwqBny1k",
      "mnpum6Vb64NjnRau9gbuydFjTYeC7YWQY7",
      "mg3XnXEDeSaQM3yZPJE7S2rXcvKLcnEQyc",
      "mhGgN6gnycYX3EH2JrkF8twFo6xB8MFSyW");

  /**
   * Added to the wallet in startUp, so it hears every balance change of the wallet that the
   * current kit loaded.
   */
  private AbstractWalletEventListener mWalletEventListener = new AbstractWalletEventListener() {
    @Override
    public void onCoinsReceived(Wallet wallet, Transaction tx, Coin prevBalance, Coin newBalance) {
      Logger.info(TAG, "onCoinsReceived prev %s newBalance %s", prevBalance.toFriendlyString(), newBalance.toFriendlyString());
      // Until doneDownload has stored the sync flag, received coins are treated as history being
      // replayed and raise no notification.
      if (isInitialSyncInProgress()) {
        return;
      }
      // The net change, for example prev 1000 and new 3000 satoshis gives 2000; a change of zero
      // or less, as with a spend that also returns change, raises nothing.
      final Coin transactionSum = newBalance.subtract(prevBalance);
      if (transactionSum.signum() > 0) {
        UseCaseFactory.getInstance().createBitcoinReceived()
            .setTransactionSum(new CoinWrapper(transactionSum))
            .execute();
      }
    }

    @Override
    public void onCoinsSent(Wallet wallet, Transaction tx, Coin prevBalance, Coin newBalance) {
      Logger.info(TAG, "onCoinsSent prev %s newBalance %s", prevBalance.toFriendlyString(), newBalance.toFriendlyString());

      // Every send, whatever its size, only triggers a resync of the app's wallet data and carries
      // no amount.
      UseCaseFactory.getInstance().createSyncBtcWalletData()
          .execute();
    }
  };

  /**
   * Returns the one shared instance; nothing here creates another.
   */
  public static SpvAPi getInstance() {
    return sInstance;
  }

  @Override
  public Observable<Void> enableSync() {
    // Emits a single null and completes in every case; with no kit yet it does nothing else, and
    // otherwise startPeerGroupSync blocks the subscribing thread until the block download ends.
    return Observable.create(new Observable.OnSubscribe<Void>() {
      @Override
      public void call(Subscriber<? super Void> subscriber) {
        if (mWalletAppKit != null) {
          mWalletAppKit.startPeerGroupSync();
        }

        subscriber.onNext(null);
        subscriber.onCompleted();
      }
    }).compose(RxJavaUtil.<Void>applySchedulers());
  }

  @Override
  public Observable<Void> disableSync() {
    // Emits a single null and completes; with a kit present it stops and drops the peer group, so
    // a later enableSync builds a new one.
    return Observable.create(new Observable.OnSubscribe<Void>() {
      @Override
      public void call(Subscriber<? super Void> subscriber) {
        if (mWalletAppKit != null) {
          mWalletAppKit.stopPeerGroupSync();
        }

        subscriber.onNext(null);
        subscriber.onCompleted();
      }
    }).compose(RxJavaUtil.<Void>applySchedulers());
  }

  @Override
  public Observable<CoinWrapper> getBalance() {
    // Like every getWallet consumer, this completes without emitting anything when no kit exists
    // yet.
    return getWallet().flatMap(new Func1<Wallet, Observable<CoinWrapper>>() {
      @Override
      public Observable<CoinWrapper> call(Wallet wallet) {
        return Observable.just(new CoinWrapper(wallet.getBalance()));
      }
    });
  }

  @Override
  public Observable<String> getDepositAddress() {
    return getWallet().flatMap(new Func1<Wallet, Observable<String>>() {
      @Override
      public Observable<String> call(final Wallet wallet) {
        return Observable.create(new Observable.OnSubscribe<String>() {
          @Override
          public void call(Subscriber<? super String> subscriber) {
            try {
              // Any exception from the wallet, such as a kit that cannot yet give its wallet,
              // reaches onError rather than escaping.
              String depositAddress = getDepositAddress(wallet);
              subscriber.onNext(depositAddress);
              subscriber.onCompleted();
            } catch (Exception e) {
              subscriber.onError(e);
            }
          }
        });
      }
    });
  }

  /**
   * Returns the wallet's current receive address as text; it changes only when the wallet moves on
   * to a fresh key.
   */
  private String getDepositAddress(Wallet wallet) {
    return wallet.currentReceiveAddress().toString();
  }

  @Override
  public Observable<Boolean> sendToAddress(final String password, final String addressString, final Long value) {
    // A single address is sent as a one-item list, so the amount, minimum and completion rules are
    // the same as for several addresses.
    return sendToAddresses(password, Collections.singletonList(addressString), value);
  }

  @Override
  public Observable<Boolean> sendToAddresses(final String password, final List<String> addresses, final Long value) {
    return getWallet().flatMap(new Func1<Wallet, Observable<Boolean>>() {
      @Override
      public Observable<Boolean> call(final Wallet wallet) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
          @Override
          public void call(final Subscriber<? super Boolean> subscriber) {
            try {
              // Each address gets its own output of the full value, not a share: two addresses
              // with value 10000 make two outputs of 10000 and spend 20000 plus fee.
              Transaction tx = new Transaction(NETWORK_PARAMETERS);
              final Coin coin = Coin.valueOf(value);
              for (String address : addresses) {
                // A malformed address throws here, before any request exists, and the error
                // reaches onError.
                tx.addOutput(coin, new Address(NETWORK_PARAMETERS, address));
              }

              Logger.info(TAG, "Creating Request");
              Wallet.SendRequest request = Wallet.SendRequest.forTx(tx);
              // A key is derived only when a password is given and the wallet is encrypted;
              // otherwise the request carries no key.
              if (password != null && wallet.isEncrypted()) {
                Logger.info(TAG, "Deriving Password");
                KeyCrypter keyCrypter = wallet.getKeyCrypter();
                if (keyCrypter != null) {
                  request.aesKey = keyCrypter.deriveKey(password);
                }
              }

              // The check runs after the outputs and key are prepared but before sendCoins, so a
              // low amount never reaches the wallet.
              if (coin.compareTo(MINIMUM_TX_VALUE) <= 0) {
                throw new InvalidParamsException("TX_AMOUNT_LOW");
              }

              Logger.info(TAG, "sendCoinsOffline %s", coin);
              // Completes the transaction, commits it to the wallet and starts its broadcast;
              // failures thrown here reach the catch below.
              Wallet.SendResult sendResult = wallet.sendCoins(request);
              // Success is signalled only by onCompleted, once the broadcast has finished, on a
              // shared single-thread executor. Address, amount and signing failures before that go
              // to onError.
              sendResult.broadcastComplete.addListener(new Runnable() {
                @Override
                public void run() {
                  Logger.info(TAG, "broadcastComplete %s", coin);

                  subscriber.onCompleted();

                }
              }, BROADCAST_EXECUTOR);
            } catch (Exception e) {
              Logger.logException(TAG, e);
              subscriber.onError(e);
            }

          }
        });
      }
    });
  }

  @Override
  public Observable<String> getPassphrase(@Nullable String password) {
    return getWallet().flatMap(new Func1<Wallet, Observable<String>>() {
      @Override
      public Observable<String> call(final Wallet wallet) {
        return Observable.create(new Observable.OnSubscribe<String>() {
          @Override
          public void call(Subscriber<? super String> subscriber) {
            try {
              // Reads the mnemonic of the wallet's key chain seed and joins its words with single
              // spaces, skipping nulls.
              DeterministicSeed seed = wallet.getKeyChainSeed();
              List<String> mnemonicCode = seed.getMnemonicCode();

              // A seed that gives no word list is reported as SEED_RETURNS_NULL through onError.
              if (mnemonicCode == null) {
                throw new RuntimeException("SEED_RETURNS_NULL");
              }

              String passphrase = Joiner.on(" ").skipNulls().join(mnemonicCode);
              subscriber.onNext(passphrase);
              subscriber.onCompleted();
            } catch (Exception e) {
              subscriber.onError(e);
            }
          }
        });
      }
    });
  }

  public Observable<Boolean> encryptWallet(final String password) {
    return getWallet().flatMap(new Func1<Wallet, Observable<Boolean>>() {
      @Override
      public Observable<Boolean> call(final Wallet wallet) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
          @Override
          public void call(Subscriber<? super Boolean> subscriber) {
            try {
              // A second encryption is refused with an error rather than encrypting the keys
              // again.
              if (wallet.isEncrypted()) {
                throw new RuntimeException("Bitcoin wallet Already Encrypted");
              }

              // The key is derived from the password with the shared crypter, and that crypter is
              // what later password operations read back from the wallet.
              wallet.encrypt(sKeyCrypterScrypt, sKeyCrypterScrypt.deriveKey(password));
              subscriber.onNext(true);
              subscriber.onCompleted();
            } catch (Exception e) {
              subscriber.onError(e);
            }
          }
        });
      }
    });
  }

  @Override
  public Observable<List<org.mimerel.data.entities.Transaction>> getTransactions(final UserObject appUser) {
    // Reset when the observable is built, not when it is subscribed, so ids count from 0 only if
    // this list is the first one built after the call.
    mTransactionId = 0;

    return getWallet().flatMap(new Func1<Wallet, Observable<Pair<Wallet, List<Transaction>>>>() {
      @Override
      public Observable<Pair<Wallet, List<Transaction>>> call(Wallet wallet) {
        // Passing false leaves dead transactions out of the list.
        Set<Transaction> transactions = wallet.getTransactions(false);
        final List<Transaction> list = new ArrayList<>(transactions);

        // Newest first, so transform hands the lowest id to the most recently updated transaction.
        Collections.sort(list, new Comparator<Transaction>() {
          @Override
          public int compare(Transaction lhs, Transaction rhs) {
            // Descending sort by update timestamp.
            return rhs.getUpdateTime().compareTo(lhs.getUpdateTime());
          }
        });

        return Observable.just(new Pair<>(wallet, list));
      }
    }).flatMap(new Func1<Pair<Wallet, List<org.bitcoinj.core.Transaction>>, Observable<List<org.mimerel.data.entities.Transaction>>>() {
      @Override
      public Observable<List<org.mimerel.data.entities.Transaction>> call(Pair<Wallet, List<org.bitcoinj.core.Transaction>> input) {
        final Wallet wallet = input.first();
        final List<Transaction> transactions = input.second();

        return Observable.from(transactions)
            .filter(new Func1<Transaction, Boolean>() {
              @Override
              public Boolean call(Transaction transaction) {
                // Transactions for which the wallet reports no value are dropped before transform,
                // which needs that value.
                return transaction.getValue(wallet) != null;
              }
            })
            .map(new Func1<Transaction, org.mimerel.data.entities.Transaction>() {
              @Override
              public org.mimerel.data.entities.Transaction call(Transaction transaction) {
                return transform(appUser, transaction, wallet);
              }
            })
            .filter(new Func1<org.mimerel.data.entities.Transaction, Boolean>() {
              @Override
              public Boolean call(org.mimerel.data.entities.Transaction transaction) {
                return transaction != null;
              }
            })
            .toSortedList(new Func2<org.mimerel.data.entities.Transaction, org.mimerel.data.entities.Transaction, Integer>() {
              @Override
              public Integer call(org.mimerel.data.entities.Transaction lhs,
                                  org.mimerel.data.entities.Transaction rhs) {
                // Sorts on the same update time as the first sort, newest first, so the final
                // order matches the order in which ids were assigned.
                return Long.compare(rhs.getTimestamp(), lhs.getTimestamp());
              }
            });
      }
    });
  }

  private org.mimerel.data.entities.Transaction transform(UserObject appUser,
                                                          Transaction transaction,
                                                          Wallet wallet) {
    // The value is the net effect on this wallet: positive when received, negative when sent, with
    // the fee included in a sent value.
    Coin value = transaction.getValue(wallet);

    org.mimerel.data.entities.Transaction.Builder builder =
        new org.mimerel.data.entities.Transaction.Builder();
    builder.setTimestamp(transaction.getUpdateTime().getTime());
    // Post-increment, so the first transaction after a reset gets id 0, the next 1, and so on.
    builder.setId(mTransactionId++);

    Coin fee = transaction.getFee();

    Coin finalAmount = value;
    // For a spend the fee is added back so the amount excludes it: a send of 10000 with fee 1000
    // has value -11000 and amount -10000; when the fee is unknown the full value is kept.
    if (fee != null) {
      if (value.signum() > 0) {
        // Received.
        finalAmount = value;
      } else {
        // Sent.
        finalAmount = value.add(fee);
      }
    }

    builder.setAmount(new CoinWrapper(finalAmount));
    builder.setCurrency(Currency.BTC);

    // A value of exactly zero falls into the withdraw branch.
    if (value.signum() > 0) {
      builder.setType("DEPOSIT");
      builder.setDestination(new org.mimerel.data.entities.Transaction.UserParticipant(String.valueOf(appUser.getTelegramId()), ""));
      builder.setSource(new org.mimerel.data.entities.Transaction.SPVParticipant());
    } else {
      // For a spend with no known fee the null fee is handed on to CoinWrapper as it is.
      builder.setFee(new CoinWrapper(fee));
      builder.setType("WITHDRAW");
      builder.setSource(new org.mimerel.data.entities.Transaction.UserParticipant(String.valueOf(appUser.getTelegramId()), ""));
      builder.setDestination(new org.mimerel.data.entities.Transaction.SPVParticipant(transaction.getHashAsString()));
    }

    return builder.build();
  }

  @Override
  public Observable<CoinWrapper> calcFee(final CoinWrapper totalCoin, final int destinationCount, final boolean emptyWallet) {
    return getWallet().flatMap(new Func1<Wallet, Observable<CoinWrapper>>() {
      @Override
      public Observable<CoinWrapper> call(final Wallet wallet) {
        return Observable.create(new Observable.OnSubscribe<CoinWrapper>() {
          @Override
          public void call(Subscriber<? super CoinWrapper> subscriber) {
            try {
              // Works out a fee by building an unsigned transaction to placeholder addresses and
              // letting the wallet complete it, without sending anything.
              final Coin value = totalCoin.toBtcCoin();
              final List<String> addresses = DUMMY_MAIN_NET_ADDRESS.subList(0, destinationCount);

              Transaction tx = new Transaction(NETWORK_PARAMETERS);
              final Coin splitCoin;
              // With no destinations there are no outputs and the split is zero, which avoids
              // dividing by zero.
              if (destinationCount == 0) {
                splitCoin = Coin.valueOf(0);
              } else {
                // Integer division drops the remainder: 10001 across 2 destinations gives two
                // outputs of 5000.
                splitCoin = value.divide(destinationCount);
              }

              for (int i = 0; i < addresses.size(); i++) {
                Address toAddress = new Address(NETWORK_PARAMETERS, addresses.get(i));
                tx.addOutput(splitCoin, toAddress);
              }

              Coin fee = Coin.ZERO;

              // A total of zero skips completion and reports a fee of zero.
              if (totalCoin.getValue() != 0) {
                Logger.info(TAG, "Calculating fee for %s", value.toFriendlyString());
                Wallet.SendRequest sendReq = Wallet.SendRequest.forTx(tx);
                // Inputs, change and fee are added without signing, so an encrypted wallet needs
                // no key to get an estimate.
                sendReq.signInputs = false;
                // When set, the wallet spends its whole balance into the outputs and takes the fee
                // from it.
                sendReq.emptyWallet = emptyWallet;
                if (wallet != null) {
                  wallet.completeTx(sendReq);
                }
                tx = sendReq.tx;
                Logger.info(TAG, "Calculating fee is %s", tx.getFee().toFriendlyString());
                fee = tx.getFee();
              }

              subscriber.onNext(new CoinWrapper(fee));
              subscriber.onCompleted();
            } catch (Exception e) {
              // Known wallet failures become InvalidParamsException codes the callers can show;
              // any other exception is passed on unchanged.
              Throwable exc = e;
              if (e instanceof AddressFormatException) {
                exc = new InvalidParamsException("INVALID_ADDRESS_FORMAT");
              }

              if (e instanceof InsufficientMoneyException) {
                exc = new InvalidParamsException("INSUFFICIENT_MONEY");
              }

              if (e instanceof Wallet.DustySendRequested) {
                exc = new InvalidParamsException("TX_AMOUNT_LOW");
              }

              subscriber.onError(exc);
            }
          }
        });
      }
    });
  }

  @Override
  public Observable<String> generateNewPhrase() {
    return Observable.create(new Observable.OnSubscribe<String>() {
      @Override
      public void call(Subscriber<? super String> subscriber) {
        try {
          // 128 bits of entropy give a 12-word phrase, the only length isPassphraseValid accepts;
          // just the words are returned and the seed is discarded.
          DeterministicSeed seed = new DeterministicSeed(new SecureRandom(), 128, "", System.currentTimeMillis());

          List<String> mnemonicCode = seed.getMnemonicCode();
          if (mnemonicCode == null) {
              throw new RuntimeException("SEED_RETURNS_NULL");
          }

          String passphrase = Joiner.on(" ").skipNulls().join(mnemonicCode);
          subscriber.onNext(passphrase);
          subscriber.onCompleted();
        } catch (Exception e) {
          subscriber.onError(e);
        }
      }
    });
  }

  @Override
  public Observable<Boolean> setupWalletPhrase(final Context context,
                                               final String passphrase,
                                               final boolean isNew,
                                               final boolean startSync) {
    Logger.info(TAG, "setupWalletPhrase");

    // A new phrase takes the current time in seconds, while a restored one takes the fixed
    // earliest time so that older payments are scanned.
    return createDeterministicSeed(passphrase, isNew ? System.currentTimeMillis() / 1000 : EARLIEST_APP_RELEASE_UNIX)
        .flatMap(new Func1<DeterministicSeed, Observable<Boolean>>() {
          @Override
          public Observable<Boolean> call(DeterministicSeed deterministicSeed) {
            return initAndStartWalletKit(context, deterministicSeed, startSync);
          }
        });
  }

  private Observable<DeterministicSeed> createDeterministicSeed(final String passphrase,
                                                                final long creationTimeSecs) {
    Logger.debug(TAG, "createDeterministicSeed");

    return Observable.create(new Observable.OnSubscribe<DeterministicSeed>() {
      @Override
      public void call(Subscriber<? super DeterministicSeed> subscriber) {
        try {
          subscriber.onNext(getDeterministicSeed(passphrase, creationTimeSecs));
          subscriber.onCompleted();
        } catch (Exception e) {
          subscriber.onError(e);
        }
      }
    });
  }

  private DeterministicSeed getDeterministicSeed(String passphrase, long creationTimeSecs) {
    // Splits on single spaces without checking the words, so callers should check the phrase with
    // isPassphraseValid first; two spaces in a row produce an empty word.
    List<String> words = Arrays.asList(passphrase.split(" "));
    return new DeterministicSeed(words, null, "", creationTimeSecs);
  }

  @Override
  public Observable<Boolean> start(final Context context, final boolean startSync) {
    return Observable.create(new Observable.OnSubscribe<Boolean>() {
      @Override
      public void call(Subscriber<? super Boolean> subscriber) {
        // Emits false, meaning a kit must be started, only when a wallet file exists and no kit
        // has been created or is starting; in all other cases it emits true and starts nothing,
        // including when no wallet file exists.
        if (hasWallet(context) && !mStarted && !mStarting && mWalletAppKit == null) {
          subscriber.onNext(false);
          subscriber.onCompleted();
          return;
        }

        subscriber.onNext(true);
        subscriber.onCompleted();
      }
    }).flatMap(new Func1<Boolean, Observable<Boolean>>() {
      @Override
      public Observable<Boolean> call(Boolean isStarted) {
        if (!isStarted) {
          // Set before the kit is built so that a second call made meanwhile sees a start in
          // progress and does not build another kit.
          mStarting = true;
          return initAndStartWalletKit(context, null, startSync)
              .doOnNext(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                  // Runs when the kit reports its wallet, which happens before the chain and peers
                  // are ready.
                  mStarted = true;
                  mStarting = false;
                }
              });
        } else {
          return Observable.just(true);
        }
      }
    });
  }

  private Observable<Boolean> initAndStartWalletKit(final Context aContext,
                                                    final DeterministicSeed seedToRestore,
                                                    final boolean startSync) {
    return Observable.create(new Observable.OnSubscribe<Boolean>() {
      @Override
      public void call(final Subscriber<? super Boolean> subscriber) {
        // The old kit is kept so the new one can wait in startUp for it to stop before the chain
        // file is opened again.
        final MyWalletAppKit previous = mWalletAppKit;
        mWalletAppKit = new MyWalletAppKit(NETWORK_PARAMETERS,
            getApplicationDirectory(aContext), WALLET_FILE_PREFIX, startSync, Connectivity.isConnectedWifi(aContext)) {
          @Override
          protected void startUp() throws Exception {
            // The kit before this one (stopped by disable) must have closed the chain file first.
            if (previous != null) {
              previous.awaitTerminated();
            }
            super.startUp();
          }

          @Override
          protected void onWalletCreated(Wallet vWallet) {
            // Called from startUp as soon as the wallet is loaded or created, so the observable
            // finishes before chain and peer setup.
            subscriber.onNext(true);
            subscriber.onCompleted();
          }
        };

        // With auto-save on, the kit writes wallet changes to the wallet file without an explicit
        // save.
        mWalletAppKit.setAutoSave(true);

        // Must come before startAsync, since startUp reads the seed to choose replay and chain
        // reset.
        if (seedToRestore != null) {
          mWalletAppKit.restoreWalletFromSeed(seedToRestore);
        }

        Logger.info(TAG, "Calling sWalletAppKit Start");
        // Returns at once; startUp then runs on the service's own thread and reaches the
        // subscriber through onWalletCreated.
        mWalletAppKit.startAsync();
      }
    });
  }

  /**
   * Clears the whole spv-shared preference file, which includes the initial-sync flag, so a later
   * wallet again stays quiet about received coins until its own first sync is done. Only the
   * wallet file is deleted and the chain file stays on disk.
   */
  private void removeWallet() {
    //Remove Shared Preferences
    SharedPrefUtil.remove(GetGemsLib.sContext, "spv-shared");

    //Delete Wallet
    String walletFile = String.format("%s/%s.wallet",
        getApplicationDirectory(GetGemsLib.sContext).getAbsolutePath(), WALLET_FILE_PREFIX);

    Logger.info(TAG, "Deleting wallet: %s", walletFile);

    // A failed or unneeded delete is silent; only a successful one is logged.
    File wallet = new File(walletFile);
    if (wallet.delete()) {
      Logger.info(TAG, "Wallet file deleted");
    }
  }

  /**
   * Checks the same directory and prefix that startUp uses for the wallet file; as a side effect
   * it creates the wallet directory if it is missing.
   */
  public boolean hasWallet(Context context) {
    String walletFile = String.format("%s/%s.wallet",
        getApplicationDirectory(context).getAbsolutePath(),
        WALLET_FILE_PREFIX);
    File wallet = new File(walletFile);
    return wallet.exists();
  }

  private File getApplicationDirectory(Context context) {
    // The wallet directory sits under the app's data directory, and mkdir creates that one level
    // only.
    String packageName = context.getApplicationInfo().dataDir;

    File walletDir = new File(packageName + "/wallet/");

    if (!walletDir.exists()) {

      // A failure is only logged; startUp tries again with mkdirs and throws an IOException if the
      // directory still cannot be made.
      if (walletDir.mkdir()) {

        Logger.info(TAG, "mkdir wallet");

      } else {

        Logger.error(TAG, "failed to mkdir wallet");
      }
    }
    return walletDir;
  }

  /**
   * Emits the kit's wallet once, and the filter turns a missing kit into an empty stream, so every
   * flatMap on it completes without running and without error.
   */
  public Observable<Wallet> getWallet() {
    return Observable.create(new Observable.OnSubscribe<Wallet>() {
      @Override
      public void call(Subscriber<? super Wallet> subscriber) {
        try {
          // Any exception from the kit's wallet() reaches onError instead of being filtered out.
          if (mWalletAppKit == null) {
            subscriber.onNext(null);
            subscriber.onCompleted();
          } else {
            subscriber.onNext(mWalletAppKit.wallet());
            subscriber.onCompleted();
          }

        } catch (Exception e) {
          subscriber.onError(e);
        }
      }
    }).filter(new Func1<Wallet, Boolean>() {
      @Override
      public Boolean call(Wallet wallet) {
        // Drops the null emitted when there is no kit.
        return wallet != null;
      }
    });
  }

  /**
   * The flag defaults to false, so the sync counts as in progress until setInitialSyncFinished
   * stores true, and again after removeWallet clears the preferences.
   */
  private boolean isInitialSyncInProgress() {
    return !SharedPrefUtil.readBoolean(GetGemsLib.sContext,
        "spv-shared",
        "spv-initial-sync-done", false);
  }

  /**
   * Called from doneDownload on the peer group's download thread; the flag stays stored until
   * removeWallet clears it.
   */
  private static void setInitialSyncFinished() {
    SharedPrefUtil.saveBoolean(GetGemsLib.sContext, "spv-shared",
        "spv-initial-sync-done", true);
  }

  /**
   * Accepts only exactly 12 words separated by single spaces that pass the library's word list and
   * checksum check: 11 words, or 12 with a bad checksum, return false.
   */
  public static boolean isPassphraseValid(String passphrase) {
    if (TextUtils.isEmpty(passphrase)) {
      return false;
    }

    List<String> words = Arrays.asList(passphrase.split(" "));
    if (words.size() == 12) {
      try {
        // check throws a MnemonicException for an unknown word or a wrong checksum, which falls
        // through to false.
        MnemonicCode.INSTANCE.check(words);
        return true;
      } catch (MnemonicException e) {
        // Not a valid mnemonic.
      }
    }

    return false;
  }

  @Override
  public Observable<Boolean> decryptWallet(final String password) {
    return getWallet().flatMap(new Func1<Wallet, Observable<Boolean>>() {
      @Override
      public Observable<Boolean> call(final Wallet wallet) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
          @Override
          public void call(Subscriber<? super Boolean> subscriber) {
            try {
              // A wallet that is not encrypted is left as it is and still reports true.
              if (wallet.isEncrypted()) {
                KeyCrypter keyCrypter = wallet.getKeyCrypter();
                if (keyCrypter != null) {
                  // The key comes from the crypter stored in the wallet; any exception from
                  // decrypt, including one caused by a wrong password, reaches onError.
                  wallet.decrypt(keyCrypter.deriveKey(password));
                }
              }
              Logger.info(TAG, "decryptWallet");
              subscriber.onNext(true);
              subscriber.onCompleted();
            } catch (Exception e) {
              subscriber.onError(e);
            }
          }
        });
      }
    });
  }

  @Override
  public Observable<Boolean> isAddressFromPassphrase(final Context context,
                                                     final String address,
                                                     final String passphrase) {
    return Observable.create(new Observable.OnSubscribe<Boolean>() {
      @Override
      public void call(final Subscriber<? super Boolean> subscriber) {
        try {
          // The wallet is derived from the phrase alone, so no kit runs and no file in the app's
          // wallet folder is opened. Only keys it has derived from the phrase are checked.
          Wallet wallet = Wallet.fromSeed(NETWORK_PARAMETERS, getDeterministicSeed(passphrase, System.currentTimeMillis()));
          Logger.info(TAG, "Address %s", address);
          // A malformed address throws while it is parsed and the error reaches onError; otherwise
          // the answer is whether its key hash matches a key derived from the phrase.
          boolean isPubKeyHashMine = wallet.isPubKeyHashMine(new Address(NETWORK_PARAMETERS, address).getHash160());
          Logger.info(TAG, "isPubKeyHashMine %s", isPubKeyHashMine);
          subscriber.onNext(isPubKeyHashMine);
          subscriber.onCompleted();
        } catch (Exception e) {
          subscriber.onError(e);
        }
      }
    });
  }

  @Override
  public Observable<SPVEvent> getSpvEventObservable() {
    // Emits at most the latest event in each 500 ms window: progress 10, 11 and 12 within one
    // window reach subscribers only as 12, and a window with no new event emits nothing.
    return BITCOIN_SYNC_PERCENTAGE.asObservable().sample(500, TimeUnit.MILLISECONDS);
  }

  @Override
  public boolean disable() {
    // Stopping is asynchronous; the kit's shutDown may still be running when the wallet file is
    // deleted below.
    if (mWalletAppKit != null) {
      mWalletAppKit.stopAsync();
    }

    // mStarting and the kit field are left as they are, so start called afterwards emits true
    // without starting; a new kit comes only from setupWalletPhrase, which waits for this one to
    // stop.
    mStarted = false;
    removeWallet();
    return true;
  }


  /**
   * Inner class, so startUp can attach the outer instance's wallet listener to the wallet it
   * loads.
   */
  class MyWalletAppKit extends WalletAppKit {

    /**
     * Whether startUp should begin peer sync itself; when false, sync starts only through
     * startPeerGroupSync from enableSync.
     */
    private final boolean mStartPeerGroup;
    /**
     * Captured when the kit is built and used for the ping interval; it is not updated if the
     * connection type changes later.
     */
    private final boolean mIsWifi;
    /**
     * Private library methods looked up once by reflection in init so startUp and initPeerGroup
     * can call them.
     */
    private Method mCreateOrLoadWallet;
    private Method mInstallShutdownHook;
    private Method mCompleteExtensionInitiations;

    public MyWalletAppKit(NetworkParameters params,
                          File directory,
                          String filePrefix,
                          boolean startPeerGroup,
                          boolean isWifi) {
      super(params, directory, filePrefix);
      mStartPeerGroup = startPeerGroup;
      mIsWifi = isWifi;
      init();
    }

    private void init() {
      try {
        // If a lookup fails the exception is only printed and the field stays null, so the
        // matching invoke later throws.
        mCreateOrLoadWallet = WalletAppKit.class.getDeclaredMethod("createOrLoadWallet", boolean.class);
        mInstallShutdownHook = WalletAppKit.class.getDeclaredMethod("installShutdownHook");
        mCompleteExtensionInitiations = WalletAppKit.class.getDeclaredMethod("completeExtensionInitiations", TransactionBroadcaster.class);

        mCreateOrLoadWallet.setAccessible(true);
        mInstallShutdownHook.setAccessible(true);
        mCompleteExtensionInitiations.setAccessible(true);
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      }
    }

    /**
     * Mirrors the library's start-up, but starts the peer group only when asked and reports the
     * wallet through onWalletCreated.
     */
    @Override
    protected void startUp() throws Exception {
      // Runs in a separate thread.
      org.bitcoinj.core.Context.propagate(context);
      if (!directory.exists()) {
        if (!directory.mkdirs()) {
          throw new IOException("Could not create directory " + directory.getAbsolutePath());
        }
      }
      log.info("Starting up with directory = {}", directory);
      try {
        File chainFile = new File(directory, filePrefix + ".spvchain");
        boolean chainFileExists = chainFile.exists();
        vWalletFile = new File(directory, filePrefix + ".wallet");
        // Replay happens when a wallet file exists without a chain file, or when a seed is being
        // restored.
        boolean shouldReplayWallet = (vWalletFile.exists() && !chainFileExists) || restoreFromSeed != null;
        vWallet = (Wallet) mCreateOrLoadWallet.invoke(this, shouldReplayWallet);
        // The wallet is reported before the block store or chain exists, so anything run from this
        // callback cannot rely on them yet.
        onWalletCreated(vWallet);

        vStore = provideBlockStore(chainFile);
        // The chain file is prepared only when it is new or a seed is being restored; an existing
        // file with no restore is reused as it is.
        if (!chainFileExists || restoreFromSeed != null) {
          if (checkpoints != null) {
            // Initialize the chain file with a checkpoint to speed up first-run sync.
            long time;
            if (restoreFromSeed != null) {
              time = restoreFromSeed.getCreationTimeSeconds();
              // A restore with an existing chain file closes, deletes and reopens it empty, so
              // that the checkpoint and the scan start from the seed's creation time.
              if (chainFileExists) {
                log.info("Deleting the chain file in preparation from restore.");
                vStore.close();
                if (!chainFile.delete())
                  throw new IOException("Failed to delete chain file in preparation for restore.");
                vStore = new SPVBlockStore(params, chainFile);
              }
            } else {
              // Without a restore the earliest key creation time of the wallet picks the
              // checkpoint.
              time = vWallet.getEarliestKeyCreationTime();
            }
            // A time of zero cannot select a checkpoint, so the store starts empty and syncs from
            // the beginning.
            if (time > 0) {
              CheckpointManager.checkpoint(params, checkpoints, vStore, time);
            } else {
              log.warn("Creating a new uncheckpointed block store due to a wallet with a creation time of zero: this will result in a very slow chain sync");
            }
          } else if (chainFileExists) {
            // Reached only while restoring, since the outer check passes with an existing chain
            // file only when a seed is given; without checkpoints the old chain is still
            // discarded.
            log.info("Deleting the chain file in preparation from restore.");
            vStore.close();
            if (!chainFile.delete())
              throw new IOException("Failed to delete chain file in preparation for restore.");
            vStore = new SPVBlockStore(params, chainFile);
          }
        }
        // The chain is built on whichever store the steps above left, and the wallet is attached
        // before any peers connect.
        vChain = new BlockChain(params, vStore);
        vChain.addWallet(vWallet);
        // Set up the address key lookahead for this wallet: the library's default of 100 keys past the
        // last used one, so a wallet restored from its phrase keeps finding payments to later addresses.
        vWallet.setKeychainLookaheadSize(100);
        // Lets the wallet spend outputs that are not yet in a block, such as change from an
        // earlier send.
        vWallet.allowSpendingUnconfirmedTransactions();

        vWallet.addEventListener(mWalletEventListener);

        Logger.info(TAG, vWallet.toString());
        // Runs on the start-up thread and blocks until the block download ends, so the kit reports
        // running only after that.
        if (mStartPeerGroup) {
          startPeerGroupSync();
        }
      } catch (BlockStoreException e) {
        throw new IOException(e);
      }
    }

    /**
     * Empty here; initAndStartWalletKit overrides it to complete its observable.
     */
    protected void onWalletCreated(Wallet vWallet) {
      // To override in subclass
    }

    /**
     * The library's shutDown first stops a peer group, which this kit may not have, and fails
     * there before closing the chain file that the next kit opens. The wallet file is the one
     * disable() removes, so it is not saved again.
     */
    @Override
    protected void shutDown() throws Exception {
      stopPeerGroupSync();
      vStore.close();
    }

    /**
     * Builds and starts a peer group on the chain made in startUp, then blocks the calling thread
     * until the block download is done.
     */
    private void initPeerGroup(Wallet wallet) throws TimeoutException,
        InvocationTargetException, IllegalAccessException, InterruptedException {
      if (wallet == null) {
        return;
      }

      vPeerGroup = new PeerGroup(params, vChain);
      // When a user agent is set, a fixed name and version are sent in its place.
      if (userAgent != null)
        vPeerGroup.setUserAgent("GetGems", "1.0");
      // Fixed peers disable discovery; their count sets the connection limit here, which the
      // setting further down replaces.
      if (peerAddresses != null) {
        for (PeerAddress addr : peerAddresses) vPeerGroup.addAddress(addr);
        vPeerGroup.setMaxConnections(peerAddresses.length);
        peerAddresses = null;
      } else if (!params.getId().equals("org.bitcoin.regtest") && !useTor) {
        // Discovery is skipped on regtest and when Tor is in use; otherwise the set discovery or
        // DNS seeds are used.
        vPeerGroup.addPeerDiscovery((discovery != null) ? discovery : new DnsDiscovery(params));
      }
      vPeerGroup.addWallet(wallet);

      long networkPingWifi = TimeUnit.MINUTES.toMillis(1);
      long networkPingGprs = TimeUnit.MINUTES.toMillis(30);
      // Peers are pinged every minute on Wi-Fi and every 30 minutes otherwise.
      long pingInterval = mIsWifi ? networkPingWifi : networkPingGprs;
      vPeerGroup.setPingIntervalMsec(pingInterval);
      // Dependencies of received transactions are not fetched.
      vPeerGroup.setDownloadTxDependencies(false);
      vPeerGroup.setConnectTimeoutMillis((int) TimeUnit.SECONDS.toMillis(15));
      // This replaces the limit set from fixed peers, so at most 4 connections are used in every
      // case.
      vPeerGroup.setMaxConnections(4);
      vPeerGroup.setBloomFilterFalsePositiveRate(1e-05);
      // The group must be running before the library's extension set-up and the download start
      // below.
      vPeerGroup.start();

      // Both private library steps are run by reflection, in the same order as the library's own
      // start-up.
      mInstallShutdownHook.invoke(this);
      mCompleteExtensionInitiations.invoke(this, vPeerGroup);

      DownloadProgressTracker tracker = new MyDownloadProgressTracker();
      vPeerGroup.startBlockChainDownload(tracker);
      // Blocks until the tracker reports the download as done.
      tracker.await();

      Logger.info(TAG, "Enabled Peer group sync");
    }

    /**
     * Does nothing while a peer group exists or before startUp has a wallet, so repeated calls
     * cannot create a second group.
     */
    void startPeerGroupSync() {
      if (vPeerGroup != null || vWallet == null) {
        return;
      }

      // Failures are only printed; if the group was already created, vPeerGroup stays set and
      // later calls do nothing until stopPeerGroupSync clears it.
      try {
        initPeerGroup(vWallet);
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (TimeoutException e) {
        e.printStackTrace();
      }
    }

    /**
     * Stops the group if it is running and always clears the field, so that startPeerGroupSync can
     * build a fresh group later.
     */
    void stopPeerGroupSync() {
      if (vPeerGroup != null) {
        if (vPeerGroup.isRunning()) {
          vPeerGroup.stop();
        }

        vPeerGroup = null;
        Logger.info(TAG, "Disabled Peer group sync");
      }
    }
  }

  /**
   * Static, so it reaches only the static subject and preference flag, not any kit or instance
   * field.
   */
  static class MyDownloadProgressTracker extends DownloadProgressTracker {

    @Override
    protected void startDownload(int blocks) {
      super.startDownload(blocks);
      Logger.info(TAG, "startDownload");
      // Sends 0 when a download starts so that listeners reset their progress.
      BITCOIN_SYNC_PERCENTAGE.onNext(SPVEvent.newDownloadInstance(0));
    }

    @Override
    protected void progress(double pct, int blocksSoFar, Date date) {
      super.progress(pct, blocksSoFar, date);
      Logger.info(TAG, "progress %d", (int) pct);
      // Progress is truncated to a whole number before it is sent, so 99.7 is reported as 99.
      BITCOIN_SYNC_PERCENTAGE.onNext(SPVEvent.newDownloadInstance((int) pct));
    }

    @Override
    protected void doneDownload() {
      super.doneDownload();
      Logger.info(TAG, "doneDownload");
      BITCOIN_SYNC_PERCENTAGE.onNext(SPVEvent.newDownloadInstance(100));
      // Stores the flag after the 100 event, so from now on received coins raise notifications.
      setInitialSyncFinished();
    }
  }
}
