/*
 * Runs a bitcoinj SPV wallet inside an Android IntentService. Static run* helpers package each
 * request as an explicit Intent, and onHandleIntent handles those intents one at a time on the
 * service's worker thread. The WalletAppKit, the seed waiting to be restored, the event bus and
 * the mnemonic wrapper are static, so they outlive any single service instance and are shared by
 * all requests. A kit started by START_SPV is reused by later balance, address, send, fee,
 * passphrase and history requests. Results go back through SPVIntentReceiver broadcasts, while
 * sync progress and coin movements are posted on the EventBus, and the gem-shared preferences hold
 * the derived external-chain key, the sync flags and the last-use time.
 */
package org.mimerel.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.Service;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import org.bitcoinj.core.AbstractWalletEventListener;
import org.bitcoinj.core.Address;
import org.bitcoinj.core.AddressFormatException;
import org.bitcoinj.core.Coin;
import org.bitcoinj.core.DownloadProgressTracker;
import org.bitcoinj.core.InsufficientMoneyException;
import org.bitcoinj.core.NetworkParameters;
import org.bitcoinj.core.PeerGroup;
import org.bitcoinj.core.Transaction;
import org.bitcoinj.core.Wallet;
import org.bitcoinj.crypto.ChildNumber;
import org.bitcoinj.crypto.DeterministicKey;
import org.bitcoinj.crypto.HDKeyDerivation;
import org.bitcoinj.crypto.KeyCrypter;
import org.bitcoinj.crypto.KeyCrypterException;
import org.bitcoinj.crypto.KeyCrypterScrypt;
import org.bitcoinj.kits.WalletAppKit;
import org.bitcoinj.params.MainNetParams;
import org.bitcoinj.wallet.DeterministicSeed;
import org.bitcoinj.wallet.KeyChain;
import org.mimerel.broadcastRecievers.SPVIntentReceiver;
import org.mimerel.entities.mnemonicWrapper.IMnemonicWrapper;
import org.mimerel.entities.realm.TransactionDetails;
import org.mimerel.getgems.R;
import org.mimerel.getgems.busEvents.BlockChainSyncEvent;
import org.mimerel.getgems.busEvents.SPVTransactionEvent;
import org.mimerel.getgems.entities.CoinWrapper;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.interactors.WalletInteractor;
import org.mimerel.messenger.GemsUserConfig;
import org.mimerel.messenger.GetGems;
import org.mimerel.util.Connectivity;
import org.mimerel.util.LoggerImpl;
import org.mimerel.util.SharedPrefUtil;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.util.encoders.Hex;
import org.telegram.messenger.UserConfig;

public class SPVIntentService extends IntentService {
  /**
   * Holds the action names, extra keys and preference keys. The senders in the run* helpers and
   * the readers in onHandleIntent must use the same strings for a request to reach its handler.
   */
  private static final class Constants {
    private static final String WALLET_FILE_PREFIX = "GetGems";

    private static final String TAG = SPVIntentService.class.getSimpleName();

    private static String EXTERNAL_CHAIN_KEY_PREFERENCE = "EXTERNAL_CHAIN_KEY_PREFERENCE";
    private static String EXTERNAL_CHAIN_KEY_CHAIN_PREFERENCE = "EXTERNAL_CHAIN_KEY_CHAIN_PREFERENCE";
    private static final String DEFAULT_SHARED_PREFERENCE = "gem-shared";
    private static final String CONNECTION_TYPE_KEY = "is_wifi";

    /**
     * Seconds since the epoch, used as the creation time of an imported seed in restoreWallet. A
     * new seed uses the current time instead. bitcoinj reads a seed's creation time to decide how
     * far back the chain must be scanned for the wallet's transactions.
     */
    private static final long EARLIEST_APP_RELEASE_UNIX = 1388534400L;

    private static final String ACTION_RESTORE_WALLET = "org.mimerel.messenger.action.RESTORE_WALLET";
    private static final String ACTION_START_SPV = "org.mimerel.messenger.action.START.WALLET_KIT";
    private static final String ACTION_STOP_SPV = "org.mimerel.messenger.action.STOP.WALLET_KIT";
    private static final String ACTION_CALC_BALANCE = "org.mimerel.messenger.action.CALC_BALANCE";
    private static final String ACTION_GET_ADDRESS = "org.mimerel.messenger.action.GET_ADDRESS";
    private static final String ACTION_SEND = "org.mimerel.messenger.action.SEND_MONEY";
    private static final String ACTION_MULTIPLE_SEND = "org.mimerel.messenger.action.MULTIPLE_SEND_MONEY";
    private static final String ACTION_ENCRYPT_WALLET = "org.mimerel.messenger.action.ENCRYPT_WALLET";
    private static final String ACTION_DECRYPT_WALLET = "org.mimerel.messenger.action.DECRYPT_WALLET";
    private static final String ACTION_REMOVE_WALLET = "org.mimerel.messenger.action.REMOVE_WALLET";
    private static final String ACTION_PASSPHRASE = "org.mimerel.messenger.action.PASSPHRASE";
    private static final String ACTION_SET_CONNECTION_TYPE = "org.mimerel.messenger.action.CONNECTION_TYPE";
    private static final String ACTION_STORE_TRANSACTIONS_TO_LOCAL_DB = "org.mimerel.messenger.action.STORE_TRANSACTIONS";
    private static final String ACTION_CALC_FEE = "org.mimerel.messenger.action.CALC_FEE";

    private static final String PASSPHRASE_EXTRA_KEY = "passphrase";
    private static final String IS_NEW_PASSPHRASE_EXTRA_KEY = "isNew";
    private static final String ADDRESS_EXTRA_KEY = "address";
    private static final String AMOUNT_EXTRA_KEY = "amount";
    private static final String PASSWORD_EXTRA_KEY = "password";
    private static final String SEED_EXTRA_KEY = "seed";
    private static final String EMPTY_WALLET_KEY = "empty_wallet";

    private static final String LAST_USED_SPV = "last_used_spv";

    /**
     * Finds the first token made of 1 or 3 followed by 27 to 34 letters or digits, so 28 to 35
     * characters in all. getTransactionsToLocalDB runs it over the text of a withdrawal's first
     * output to pick out a destination address.
     */
    private static final Pattern BTC_PATTERN = Pattern.compile("([13][a-zA-Z0-9]{27,34})");

    /**
     * Sends at or below this many satoshis are refused with TX_AMOUNT_LOW before the wallet is
     * asked to build anything. An amount of 5460 is rejected and 5461 goes on to the wallet.
     */
    private static final Coin MINIMUM_TX_VALUE = Coin.valueOf(5460);

    private Constants(){
    }
  }

  /**
   * Not read anywhere in this class; the network is fixed by NETWORK_PARAMETERS below.
   */
  public static final boolean TEST_NET = false;
  /**
   * Main-network parameters, used to build the kit, the placeholder fee transaction and the
   * multi-send transaction, and to parse their addresses.
   */
  public static final NetworkParameters NETWORK_PARAMETERS = MainNetParams.get();

  /**
   * Both thresholds are in milliseconds, the same unit touchLastUsed stores: one hour, and two
   * days.
   */
  public static final long LAST_USAGE_THRESHOLD_JUST_MS = DateUtils.HOUR_IN_MILLIS;
  public static final long LAST_USAGE_THRESHOLD_RECENTLY_MS = DateUtils.DAY_IN_MILLIS * 2;

  /**
   * This one instance derives the AES key used to encrypt here; decrypting and signing use the
   * wallet's own crypter. Changing its parameter only affects wallets encrypted afterwards, since
   * each wallet keeps the crypter it was encrypted with.
   */
  private static KeyCrypterScrypt sKeyCrypterScrypt = new KeyCrypterScrypt(4096);

  // Placeholder destinations, only used to estimate the fee of a transaction with that many outputs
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
          "13KPgwdTXXWPH3gVFxZMpJFST4qB3B4ncc" );

  public static final List<String> DUMMY_TEST_NET_ADDRESS = Arrays.asList(
          "mg9cGGU4oeML85sQZLMbqUYNnKuVbtaL7X",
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
   * Receives sync progress and coin events from mProgressTracker and mWalletEventListener. It must
   * be set with setsEventBus before a kit starts, because those callbacks post to it without a
   * null check.
   */
  private static EventBus sEventBus;
  /**
   * Installed as the kit's download listener. Its callbacks run on bitcoinj's threads, not on the
   * service thread. They keep the spv_sync flag read by isSPVSyncing in step with the chain
   * download and post start, progress and end events.
   */
  private final DownloadProgressTracker mProgressTracker = new DownloadProgressTracker(){

    @Override
    protected void startDownload(int blocks) {
      super.startDownload(blocks);
      LoggerImpl.info(Constants.TAG, "startDownload");
      // The flag lives in shared preferences, so isSPVSyncing can report a running download even
      // while this service is handling no intent.
      SharedPrefUtil.saveBoolean( getApplicationContext(), Constants.DEFAULT_SHARED_PREFERENCE, "spv_sync", true );
      sEventBus.post( BlockChainSyncEvent.newStartInstance() );
    }

    @Override
    protected void progress(double pct, int blocksSoFar, Date date) {
      super.progress(pct, blocksSoFar, date);
      // The percentage arrives as a double and is truncated for both the log and the event; for
      // example, 42.9 becomes 42.
      LoggerImpl.info(Constants.TAG, "progress %d", (int)pct);
      sEventBus.post( BlockChainSyncEvent.newProgressInstance( (int)pct ) );
    }

    @Override
    protected void doneDownload() {
      super.doneDownload();
      LoggerImpl.info(Constants.TAG, "doneDownload");
      SharedPrefUtil.saveBoolean( getApplicationContext(), Constants.DEFAULT_SHARED_PREFERENCE, "spv_sync", false );
      sEventBus.post( BlockChainSyncEvent.newEndInstance() );
      // Marks the first full download as finished. Until this flag is set, onCoinsReceived posts
      // no received-coin events, so coins found while catching up on history raise none.
      setInitialSyncFinished();
    }
  };

  public static void setsEventBus(EventBus eventBus){
    sEventBus = eventBus;
  }

  /**
   * Converts between a passphrase and a seed for restoreWallet and getPassphrase. It must be set
   * before those actions run, because both call it without checking for null.
   */
  public static IMnemonicWrapper sIMnemonicWrapper;

  public static void setMnemonicWrapper(IMnemonicWrapper iMnemonicWrapper){
    sIMnemonicWrapper = iMnemonicWrapper;
  }

  public SPVIntentService() {
    super("SPVIntentService");
  }

  /**
   * isNew picks the seed creation time in restoreWallet: the current time for a freshly made
   * passphrase, or the fixed earliest time for an imported one. This must be queued before the kit
   * starts, since the seed is only applied when initAndStartWalletKit builds a new kit.
   */
  public static void runRestoreFromSeedAction(String passPhrase, boolean isNew) {
    Intent intent = new Intent( GetGems.sContext, SPVIntentService.class );
    intent.setAction(Constants.ACTION_RESTORE_WALLET);
    intent.putExtra(Constants.PASSPHRASE_EXTRA_KEY, passPhrase);
    intent.putExtra(Constants.IS_NEW_PASSPHRASE_EXTRA_KEY, isNew);
    GetGems.sContext.startService( intent );
  }

  public static void runStartSPV() {
    Intent intent = getStartSPVIntent();
    GetGems.sContext.startService( intent );
  }

  /**
   * Returns the start request without delivering it, for callers that deliver the intent
   * themselves.
   */
  public static Intent getStartSPVIntent() {
    Intent intent = new Intent( GetGems.sContext, SPVIntentService.class );
    intent.setAction(Constants.ACTION_START_SPV);
    return intent;
  }

  public static void runStopSPV() {
    Intent intent = new Intent( GetGems.sContext, SPVIntentService.class );
    intent.setAction(Constants.ACTION_STOP_SPV);
    GetGems.sContext.startService( intent );
  }

  public static void runRemoveWallet() {
    Intent intent = new Intent( GetGems.sContext, SPVIntentService.class );
    intent.setAction(Constants.ACTION_REMOVE_WALLET);
    GetGems.sContext.startService( intent );
  }

  public static void runBalanceAction() {
    Intent intent = new Intent( GetGems.sContext, SPVIntentService.class );
    intent.setAction(Constants.ACTION_CALC_BALANCE);
    GetGems.sContext.startService( intent );
  }

  public static void runAddressAction()  {
    Intent intent = new Intent( GetGems.sContext, SPVIntentService.class );
    intent.setAction(Constants.ACTION_GET_ADDRESS);
    GetGems.sContext.startService( intent );
  }

  /**
   * The address travels in its string form and the amount as a long number of satoshis. If the
   * amount extra is missing, onHandleIntent reads 0, which sendMoney then rejects as
   * TX_AMOUNT_LOW.
   */
  public static void runSendAction(String password, Address addressCoinEntry, Coin value) {
    Intent intent = new Intent( GetGems.sContext, SPVIntentService.class );
    intent.setAction(Constants.ACTION_SEND);
    intent.putExtra(Constants.PASSWORD_EXTRA_KEY, password);
    intent.putExtra(Constants.ADDRESS_EXTRA_KEY, addressCoinEntry.toString());
    intent.putExtra(Constants.AMOUNT_EXTRA_KEY, value.getValue());
    GetGems.sContext.startService( intent );
  }

  /**
   * Each address receives the full value, not a share of it. sendMultipleAmount adds one output of
   * that value per address, so three addresses with 10000 cost 30000 plus the fee.
   */
  public static void runMultipleSendAction(String password, List<Address> addressCoinEntry, Coin value) {
    Intent intent = new Intent( GetGems.sContext, SPVIntentService.class );
    intent.setAction(Constants.ACTION_MULTIPLE_SEND);
    intent.putExtra(Constants.PASSWORD_EXTRA_KEY, password);
    ArrayList<String> stringAddresses = new ArrayList<>();
    for ( Address addressCoin : addressCoinEntry ) {
      stringAddresses.add(addressCoin.toString());
    }
    intent.putStringArrayListExtra(Constants.ADDRESS_EXTRA_KEY, stringAddresses);
    intent.putExtra(Constants.AMOUNT_EXTRA_KEY, value.getValue());
    GetGems.sContext.startService( intent );
  }

  /**
   * The destination count is stored as an int under the address extra key. onHandleIntent reads it
   * back with getIntExtra from that same key, and calcFee spreads totalCoin evenly over that many
   * placeholder outputs.
   */
  public static void runCalcFeeAction(CoinWrapper totalCoin, int destinationCount, boolean emptyWallet) {
    Intent intent = new Intent( GetGems.sContext, SPVIntentService.class );
    intent.setAction(Constants.ACTION_CALC_FEE);
    intent.putExtra(Constants.AMOUNT_EXTRA_KEY, totalCoin.getValue());
    intent.putExtra(Constants.ADDRESS_EXTRA_KEY, destinationCount);
    intent.putExtra(Constants.EMPTY_WALLET_KEY, emptyWallet);
    GetGems.sContext.startService( intent );
  }

  /**
   * Asks for the wallet's mnemonic. The password is needed only when the wallet is encrypted, and
   * getPassphrase uses it again to encrypt the wallet afterwards.
   */
  public static void runPassphraseAction(String password) {
    Intent intent = new Intent( GetGems.sContext, SPVIntentService.class );
    intent.setAction(Constants.ACTION_PASSPHRASE);
    intent.putExtra(Constants.PASSWORD_EXTRA_KEY, password);
    GetGems.sContext.startService( intent );
  }

  public static void runEncryptAction(String password) {
    Intent intent = new Intent( GetGems.sContext, SPVIntentService.class );
    intent.setAction(Constants.ACTION_ENCRYPT_WALLET);
    intent.putExtra(Constants.PASSWORD_EXTRA_KEY, password);
    GetGems.sContext.startService( intent );
  }

  /**
   * Reads the flag that mProgressTracker sets at download start and clears at download end. It is
   * false by default, and also false after removeWallet clears the preferences.
   */
  public static boolean isSPVSyncing(){
    return SharedPrefUtil.readBoolean( GetGems.sContext, Constants.DEFAULT_SHARED_PREFERENCE, "spv_sync", false );
  }

  /**
   * Changes how often the peer group pings its peers (see setConnectionType). It has no effect
   * while no kit is running.
   */
  public static void runConnectionType(boolean connectedWifi) {
    Intent intent = new Intent( GetGems.sContext, SPVIntentService.class );
    intent.setAction(Constants.ACTION_SET_CONNECTION_TYPE);
    intent.putExtra(Constants.CONNECTION_TYPE_KEY, connectedWifi);
    GetGems.sContext.startService( intent );
  }

  /**
   * The toUi flag is carried as the "toUi" extra and defaults to false when it is read back.
   */
  public static void runSaveTransactionToLocalDB(boolean toUi){
    Intent intent = new Intent( GetGems.sContext, SPVIntentService.class );
    intent.setAction(Constants.ACTION_STORE_TRANSACTIONS_TO_LOCAL_DB);
    intent.putExtra("toUi", toUi);
    GetGems.sContext.startService(intent);
  }

  /**
   * IntentService calls this on one worker thread, one intent at a time, so the actions never
   * overlap each other here. Several handlers block that thread on a semaphore until a callback
   * arrives or the kit finishes starting. Any action string not matched below is only logged.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null)
      return;

    final String action = intent.getAction();
    LoggerImpl.info(Constants.TAG, action);
    if (Constants.ACTION_RESTORE_WALLET.equals(action)) {
      restoreWallet(intent);
    } else if(Constants.ACTION_START_SPV.equals(action)){
      startSPV();
    } else if(Constants.ACTION_STOP_SPV.equals(action)){
      stopSPV();
    } else if(Constants.ACTION_CALC_BALANCE.equals(action)){
      calculateBalance();
    } else if(Constants.ACTION_GET_ADDRESS.equals(action)){
      // The kit is started first if it is absent. If the connectivity rules keep it stopped,
      // getAddress broadcasts a null address.
      if(sWalletAppKit == null){
        startSPV();
      }
      getAddress();
    } else if(Constants.ACTION_SEND.equals(action)){
      String password = intent.getStringExtra(Constants.PASSWORD_EXTRA_KEY);
      String address = intent.getStringExtra(Constants.ADDRESS_EXTRA_KEY);
      long amount = intent.getLongExtra(Constants.AMOUNT_EXTRA_KEY, 0);
      // sendMoney does not catch KeyCrypterException, so a failure to sign with the derived key
      // surfaces here and triggers the decrypt-and-retry path.
      try {
        sendMoney(password, address, amount);
      } catch (KeyCrypterException e){
        LoggerImpl.info(Constants.TAG, "migrating wallet");
        // The send failed with a KeyCrypterException, so the wallet is decrypted with its own key
        // crypter and the send is retried. The retry runs against the
        // now-decrypted wallet, where isWalletEncrypted() is false and no AES key is attached. A
        // second KeyCrypterException is not caught. The wallet is encrypted again afterwards.
        getWallet().decrypt(getWallet().getKeyCrypter().deriveKey(password));
        try {
          sendMoney(password, address, amount);
        } finally {
          // This runs even when the retry throws, so the wallet is not left decrypted.
          // encryptWallet uses sKeyCrypterScrypt, so the wallet ends up under that crypter rather
          // than the one it was just decrypted with.
          encryptWallet(password);
        }
      }
    } else if(Constants.ACTION_MULTIPLE_SEND.equals(action)){
      String password = intent.getStringExtra(Constants.PASSWORD_EXTRA_KEY);
      List<String> addresses = intent.getStringArrayListExtra(Constants.ADDRESS_EXTRA_KEY);
      long amount = intent.getLongExtra(Constants.AMOUNT_EXTRA_KEY, 0);
      try {
        sendMultipleAmount(password, addresses, amount);
      } catch (KeyCrypterException e) {
        LoggerImpl.info(Constants.TAG, "migrating wallet");
        // The wallet is encrypted again afterwards, as for a single send.
        getWallet().decrypt(getWallet().getKeyCrypter().deriveKey(password));
        try {
          sendMultipleAmount(password, addresses, amount);
        } finally {
          encryptWallet(password);
        }
      }
    } else if(Constants.ACTION_PASSPHRASE.equals(action)){
      String password = intent.getStringExtra(Constants.PASSWORD_EXTRA_KEY);
      // Unlike the send paths, the retry has no finally block. Re-encryption is left to the
      // callbacks inside getPassphrase, which run after the wallet has been decrypted here.
      try {
        getPassphrase(password);
      } catch (KeyCrypterException e){
        LoggerImpl.info(Constants.TAG, "migrating wallet");
        getWallet().decrypt(getWallet().getKeyCrypter().deriveKey(password));
        getPassphrase(password);
      }
    } else if(Constants.ACTION_ENCRYPT_WALLET.equals(action)){
      String password = intent.getStringExtra(Constants.PASSWORD_EXTRA_KEY);
      encryptWallet(password);
    } else if(Constants.ACTION_DECRYPT_WALLET.equals(action)){
      String password = intent.getStringExtra(Constants.PASSWORD_EXTRA_KEY);
      decryptWallet(password);
    } else if(Constants.ACTION_REMOVE_WALLET.equals(action)){
      removeWallet();
    } else if(Constants.ACTION_SET_CONNECTION_TYPE.equals(action)){
      // getExtras() is assumed to be non-null, which holds for intents built by runConnectionType
      // because it always puts the extra.
      setConnectionType(intent.getExtras().getBoolean(Constants.CONNECTION_TYPE_KEY));
    } else if(Constants.ACTION_STORE_TRANSACTIONS_TO_LOCAL_DB.equals(action)){
      getTransactionsToLocalDB(intent.getBooleanExtra("toUi", false));
    } else if(Constants.ACTION_CALC_FEE.equals(action)){
      // Missing extras fall back to a zero amount, zero destinations and no empty-wallet mode. A
      // zero amount makes calcFee broadcast a zero fee.
      Coin amount = Coin.valueOf( intent.getLongExtra( Constants.AMOUNT_EXTRA_KEY, 0 ) );
      int destinationCount = intent.getIntExtra( Constants.ADDRESS_EXTRA_KEY, 0 );
      boolean emptyWallet = intent.getBooleanExtra( Constants.EMPTY_WALLET_KEY, false );
      calcFee(amount, destinationCount, emptyWallet);
    }
  }

  /**
   * Turns the passphrase into seed bytes through the mnemonic wrapper and parks the result in
   * seedToRestore for the next kit start. The semaphore holds the worker thread until either
   * callback releases it, so a START_SPV intent queued right after this one already finds the seed
   * set, whichever thread the wrapper answers on. The wrapper must call one of its callbacks, or
   * this thread waits for good.
   */
  private void restoreWallet(Intent intent) {
    final String passphrase = intent.getStringExtra(Constants.PASSPHRASE_EXTRA_KEY);
    boolean isNew = intent.getBooleanExtra(Constants.IS_NEW_PASSPHRASE_EXTRA_KEY, false);

    // creation time of the seed, in seconds
    final long creationTime;
    // For example, a passphrase created just now gets the current second, so no earlier blocks
    // need scanning; an imported one gets EARLIEST_APP_RELEASE_UNIX.
    if(isNew) {
      creationTime = System.currentTimeMillis()/1000;
    } else{
      creationTime = Constants.EARLIEST_APP_RELEASE_UNIX;
    }

    final Semaphore semaphore = new Semaphore(0);
    sIMnemonicWrapper.getSeedFromPassphrase( passphrase, null, new IMnemonicWrapper.DecodeCallback() {
      @Override
      public void onSuccess( byte[] seed ) {
        // The seed is stored before the semaphore is released, so the waiting thread only
        // continues once seedToRestore is in place.
        setSeedToRestore( passphrase, seed, creationTime );
        semaphore.release();
        SPVIntentReceiver.broadcastRestoreSuccess();
      }

      @Override
      public void onFailure( String errorMessage ) {
        LoggerImpl.error( Constants.TAG, errorMessage );
        semaphore.release();
        SPVIntentReceiver.broadcastRestoreFailure(errorMessage);
      }
    } );
    try {
      semaphore.acquire();
    } catch ( InterruptedException e ) {
      LoggerImpl.logException( Constants.TAG, e );
    }
  }

  /**
   * Produces the mnemonic for the wallet's seed and broadcasts it together with the raw seed
   * bytes. An encrypted wallet is first decrypted in place with the password. A
   * KeyCrypterException is rethrown so onHandleIntent can retry. Any other failure, including a
   * missing password, is caught and broadcast as a passphrase failure. With no running kit,
   * nothing happens and nothing is broadcast.
   */
  private void getPassphrase(String password){
    try {
      Wallet wallet = getWallet();
      if (wallet != null) {
        if (isWalletEncrypted()) {
          if (password == null){
            // This exception is caught by the catch block below and turned into a failure
            // broadcast; it is not rethrown.
            throw new IllegalArgumentException("Wallet is encrypted but you didn't provide a password");
          }
          LoggerImpl.info(Constants.TAG, "getPassphrase - decryptWallet");
          if (isWalletEncrypted()) {
            LoggerImpl.info(WalletInteractor.TAG + "." + Constants.TAG, "Deriving Password");
            KeyCrypter keyCrypter = wallet.getKeyCrypter();
            if (keyCrypter != null) {
              KeyParameter aesKey = keyCrypter.deriveKey( password );
              LoggerImpl.info(WalletInteractor.TAG + "." + Constants.TAG, "decrypt wallet");
              // The wallet is decrypted in place so getKeyChainSeed() exposes the seed bytes. The
              // encode callback re-encrypts it once the passphrase is produced. If encoding fails,
              // the failure callback re-encrypts it.
              wallet.decrypt( aesKey );
            }
          }
        }
        // getKeyChainSeed returns the same seed object whether or not it is encrypted. Its seed
        // bytes are only readable because of the decrypt step above.
        final DeterministicSeed keyChainSeed = wallet.getKeyChainSeed();
        LoggerImpl.info(Constants.TAG, "getPassphrase - GetPassphraseFromSeed");
        sIMnemonicWrapper.getPassphraseFromSeed( keyChainSeed, new IMnemonicWrapper.EncodeCallback() {
          @Override
          public void onSuccess( final String passphrase ) {
            // For example, "alpha beta gamma" splits into three words, and toPassphraseString
            // joins them back into "alpha beta gamma".
            List<String> ret = Arrays.asList(passphrase.split(" "));
            String newPassphrase = toPassphraseString(ret);
            LoggerImpl.info(Constants.TAG, "Broadcasting passPhrase");
            SPVIntentReceiver.broadcastPassphraseSuccess(newPassphrase, keyChainSeed.getSeedBytes());

            // The wallet is encrypted whenever it is unencrypted at this point, including a wallet
            // that was never encrypted on entry, so after a successful call the wallet is always
            // left under sKeyCrypterScrypt.
            if(!isWalletEncrypted()){
              LoggerImpl.info(Constants.TAG, "getPassphrase - encryptWallet");
              encryptWallet(password);
            }
          }

          @Override
          public void onFailure( String errorMessage ) {
            SPVIntentReceiver.broadcastPassphraseFailure(errorMessage);
            // Re-encryption on failure needs a password, so with a null password the wallet's
            // state is left as it is.
            if(password != null && !isWalletEncrypted()){
              encryptWallet(password);
            }
          }
        } );
      }
    } catch (Exception e){
      LoggerImpl.logException(Constants.TAG, e);
      // Rethrowing lets onHandleIntent decrypt the wallet with its own crypter and call this
      // method again. Every other exception ends here with a broadcast.
      if(e instanceof KeyCrypterException){
        throw e;
      } else{
        SPVIntentReceiver.broadcastPassphraseFailure(e.getLocalizedMessage());
      }
    }
  }

  /**
   * Estimates a fee without signing. It builds outputs to placeholder addresses, lets the wallet
   * add inputs and change through completeTx, and reads the fee back. For example, 10000 satoshis
   * over 3 destinations gives three outputs of 3333 each, with the remaining 1 satoshi dropped by
   * integer division. destinationCount must be between 0 and the size of DUMMY_MAIN_NET_ADDRESS,
   * or subList throws.
   */
  private void calcFee(Coin totalCoin, int destinationCount, boolean emptyWallet) {
    try {
      List<String> addresses = DUMMY_MAIN_NET_ADDRESS.subList(0, destinationCount);

      Transaction tx = new Transaction( NETWORK_PARAMETERS );
      Coin coin = destinationCount == 0 ? Coin.valueOf( 0 ) : totalCoin.divide( destinationCount );

      for (int i = 0; i < addresses.size(); i++) {
        final Address address = new Address( NETWORK_PARAMETERS, addresses.get(i) );
        tx.addOutput(coin, address);
      }

      // A zero total answers a zero fee without consulting the wallet, so an empty amount never
      // reaches completeTx's dust or balance checks.
      if(totalCoin.getValue() == 0){
        SPVIntentReceiver.broadcastCalcFeeSuccess( Coin.ZERO);
        return;
      }

      LoggerImpl.info(Constants.TAG, "Calculating fee for %s", totalCoin.toFriendlyString());

      Wallet.SendRequest sr = Wallet.SendRequest.forTx( tx );
      // Without signing, no AES key is needed, so the estimate works on an encrypted wallet and no
      // password is involved.
      sr.signInputs = false;
      sr.emptyWallet = emptyWallet;

      if (getWallet() != null)
        getWallet().completeTx(sr);

      tx = sr.tx;

      LoggerImpl.info(Constants.TAG, "Calculating fee is %s", tx.getFee().toFriendlyString());
      SPVIntentReceiver.broadcastCalcFeeSuccess( tx.getFee());
    } catch ( AddressFormatException | Wallet.DustySendRequested | InsufficientMoneyException e ) {
      LoggerImpl.error(Constants.TAG, e.getLocalizedMessage());

      String errorString = e.getLocalizedMessage();
      if (e instanceof AddressFormatException) {
        errorString = "INVALID_ADDRESS_FORMAT";
      }
      if (e instanceof InsufficientMoneyException) {
        errorString = "INSUFFICIENT_MONEY";
      }
      if (e instanceof Wallet.DustySendRequested) {
        errorString = "TX_AMOUNT_LOW";
      }

      SPVIntentReceiver.broadcastCalcFeeFailure(errorString);
    }
  }

  /**
   * Builds a send request to one address and attaches an AES key when the wallet is encrypted and
   * a password was given. It then commits the transaction with sendCoinsOffline and hands it to
   * the peer group. Success is broadcast once the wallet has accepted the transaction, before the
   * network broadcast starts.
   */
  private void sendMoney(String password, final String addressString, final long amount) {
    try {
      final Coin coin = Coin.valueOf(amount);
      // The address is parsed before the wallet check, so a malformed address is reported as
      // INVALID_ADDRESS_FORMAT even when no kit is running.
      final Address address = new Address(null, addressString);
      Wallet w = getWallet();
      if (w == null) {
        SPVIntentReceiver.broadcastSendFailure(getApplicationContext().getString(R.string.GemsFaildToSendBitcoin));
        return;
      }

      LoggerImpl.info(WalletInteractor.TAG + "." + Constants.TAG, "Creating Request" );
      Wallet.SendRequest sr = Wallet.SendRequest.to(address, coin);

      if(password != null && isWalletEncrypted()) {
        LoggerImpl.info(WalletInteractor.TAG + "." + Constants.TAG, "Deriving Password" );
        // The key is derived with the wallet's own crypter, so it matches whatever parameters the
        // wallet was encrypted with, not necessarily sKeyCrypterScrypt.
        KeyCrypter keyCrypter = w.getKeyCrypter();
        if (keyCrypter != null) {
          KeyParameter aesKey = keyCrypter.deriveKey(password);
          sr.aesKey = aesKey;
        }
      }

      // This check runs after the key derivation, so a too-small amount still pays for the scrypt
      // work before being refused.
      if(coin.compareTo(Constants.MINIMUM_TX_VALUE) <= 0){
        SPVIntentReceiver.broadcastSendFailure("TX_AMOUNT_LOW");
      } else {
        LoggerImpl.info( WalletInteractor.TAG + "." + Constants.TAG, "sendCoinsOffline %s",coin.toFriendlyString());
        // sendCoinsOffline completes, signs and commits the transaction to the wallet without
        // broadcasting it, so the balance and onCoinsSent reflect the send at once.
        Transaction tx = w.sendCoinsOffline( sr ) ;
        LoggerImpl.info( WalletInteractor.TAG + "." + Constants.TAG, "sendMoney - broadcast success");
        SPVIntentReceiver.broadcastSendSuccess();

        LoggerImpl.info( WalletInteractor.TAG + "." + Constants.TAG, "broadcastTransaction");
        // The broadcast's result is not awaited, so this method returns as soon as the transaction
        // is handed to the peer group.
        sWalletAppKit.peerGroup().broadcastTransaction(tx);
      }
    } catch ( IllegalArgumentException | Wallet.DustySendRequested | InsufficientMoneyException e ) {
      LoggerImpl.logException(WalletInteractor.TAG + "." + Constants.TAG, e);

      String errorString = e.getLocalizedMessage();
      if (e instanceof AddressFormatException) {
        errorString = "INVALID_ADDRESS_FORMAT";
      }

      if (e instanceof Wallet.DustySendRequested) {
        errorString = "TX_AMOUNT_LOW";
      }

      // Apart from an address-format error, only an IllegalArgumentException whose message mentions
      // MAX_MONEY becomes a failure broadcast. Any other one is rethrown wrapped, and no send result
      // is broadcast.
      if (e instanceof IllegalArgumentException && !(e instanceof AddressFormatException)) {
        String message = e.getLocalizedMessage();
        if (message == null || !message.contains("MAX_MONEY")) {
          throw new IllegalArgumentException(e);
        }

        errorString = "ILLEGAL_MAX_MONEY";
      }

      if (errorString == null) {
        errorString = getApplicationContext().getString(R.string.GemsFaildToSendBitcoin);
      }

      SPVIntentReceiver.broadcastSendFailure(errorString);
    }
  }

  /**
   * Pays the same amount to each address in a single transaction with one output per address.
   * Addresses are parsed before the wallet check, and the minimum-amount check applies to the
   * per-output amount. Only AddressFormatException and InsufficientMoneyException are caught. Any
   * other exception leaves this method, including the KeyCrypterException that onHandleIntent
   * retries on.
   */
  private void sendMultipleAmount(String password, List<String> addressStrings, final long amount) {
    try {
      Coin coin = Coin.valueOf( amount );

      Transaction tx = new Transaction( NETWORK_PARAMETERS );
      for (int i = 0; i < addressStrings.size(); i++) {
        final Address address = new Address( NETWORK_PARAMETERS, addressStrings.get(i) );
        tx.addOutput(coin, address);
      }

      Wallet w = getWallet();
      if (w == null) {
        SPVIntentReceiver.broadcastMultipleSendFailure(getApplicationContext().getString(R.string.GemsFaildToSendBitcoin));
        return;
      }

      LoggerImpl.info(WalletInteractor.TAG + "." + Constants.TAG, "Creating Request" );
      Wallet.SendRequest sr = Wallet.SendRequest.forTx( tx );

      if(password != null && isWalletEncrypted()) {
        LoggerImpl.info(WalletInteractor.TAG + "." + Constants.TAG, "Deriving Password" );
        KeyCrypter keyCrypter = w.getKeyCrypter();
        if (keyCrypter != null) {
          KeyParameter aesKey = keyCrypter.deriveKey(password);
          sr.aesKey = aesKey;
        }
      }

      if(coin.compareTo(Constants.MINIMUM_TX_VALUE) <= 0){
        SPVIntentReceiver.broadcastSendFailure("TX_AMOUNT_LOW");
      } else {
        // The "%s" in this message has no argument, so the amount is not part of the log line.
        LoggerImpl.info( WalletInteractor.TAG + "." + Constants.TAG, "sendCoinsOffline %s");
        tx = w.sendCoinsOffline( sr ) ;
        LoggerImpl.info( WalletInteractor.TAG + "." + Constants.TAG, "sendMoney - broadcast success");
        SPVIntentReceiver.broadcastMultipleSendSuccess();

        LoggerImpl.info( WalletInteractor.TAG + "." + Constants.TAG, "broadcastTransaction");
        // As in sendMoney, the broadcast is handed to the peer group and not awaited.
        sWalletAppKit.peerGroup().broadcastTransaction(tx);
      }
    } catch ( AddressFormatException | InsufficientMoneyException e ) {
      LoggerImpl.logException(WalletInteractor.TAG + "." + Constants.TAG, e);

      String errorString = e.getLocalizedMessage();
      if (errorString == null) {
        errorString = getApplicationContext().getString(R.string.GemsFaildToSendBitcoin);
      }

      SPVIntentReceiver.broadcastMultipleSendFailure(errorString);
    }
  }

  /**
   * A running kit is required even though the derivation itself only reads preferences, because
   * getAddress(int) takes the network parameters from the wallet.
   */
  private void getAddress() {
    if(sWalletAppKit != null) {
      final Address address = getAddress( 0 );
      SPVIntentReceiver.broadcastAddress( address.toString() );
    } else {
      SPVIntentReceiver.broadcastAddress( null );
    }
  }

  /**
   * Derives receive address number idx from the external-chain public key and chain code that
   * saveExternalChainToDefaults stored. Only public derivation is used, so this works while the
   * wallet is encrypted and never touches private keys. Both preference values must already exist,
   * which the kit's setup ensures on its first run. For example, idx 0 gives the first address of
   * that chain.
   */
  private Address getAddress( int idx ) {
    final Wallet wallet = getWallet();
    final byte[] pubKey = getPublicKey();
    final byte[] chain = getChain();
    final DeterministicKey masterPubKeyFromBytes = HDKeyDerivation.createMasterPubKeyFromBytes( pubKey, chain );
    final ChildNumber childNumber = new ChildNumber( idx );
    final DeterministicKey maybeCurrentKey = HDKeyDerivation.deriveChildKey( masterPubKeyFromBytes, childNumber );
    Address currentReceiveAddr = maybeCurrentKey.toAddress( wallet.getParams() );

    return currentReceiveAddr;
  }

  /**
   * With a kit, this reports the bitcoinj wallet's balance; without one, it reports the balance
   * held by the app's own BTC wallet entity, so a balance is broadcast either way.
   */
  private void calculateBalance(){
    if(sWalletAppKit != null) {
      final Coin coin = getWallet().getBalance();
      SPVIntentReceiver.broadcastBalance( coin.getValue() );
    } else {
      SPVIntentReceiver.broadcastBalance( org.mimerel.entities.wallets.Wallet.btc().getBalance().getValue() );
    }
  }

  @Nullable
  private Wallet getWallet(){
    return sWalletAppKit == null ? null : sWalletAppKit.wallet();
  }

  /**
   * Starts the kit only when shouldRunGroupPeer allows it. A start request with a kit already
   * running just repeats the started broadcast.
   */
  private void startSPV(){
    boolean connect = shouldRunGroupPeer();

    if (connect) {
      if(sWalletAppKit == null) {
        try {
          LoggerImpl.info(Constants.TAG, "starting wallet");
          initAndStartWalletKit( getApplicationContext() );
          SPVIntentReceiver.broadcastStarted();
        } catch (IOException e) {
          LoggerImpl.logException(Constants.TAG, e);
          sWalletAppKit = null;
        }
      }
      else{
        LoggerImpl.info(Constants.TAG, "wallet already started");
        SPVIntentReceiver.broadcastStarted();
      }
    } else {
      // Without a suitable connection this branch only logs; a kit that is already running keeps
      // running.
      if (sWalletAppKit != null) {
        LoggerImpl.info(Constants.TAG, "Mobile sync disable - Stopping");
      } else {
        LoggerImpl.info(Constants.TAG, "Mobile sync disable - not starting");
      }
    }
  }

  /**
   * Wi-Fi always allows syncing. Mobile data allows it only when the user has enabled mobile BTC
   * sync; for example, mobile data with the setting off returns false.
   */
  private boolean shouldRunGroupPeer() {
    return (Connectivity.isConnectedMobile( GetGems.sContext ) && GemsUserConfig.isBtcSyncMobile()) || Connectivity.isConnectedWifi( GetGems.sContext );
  }

  /**
   * Stops the kit and waits for it to finish stopping, so a later START_SPV does not overlap a kit
   * that is still shutting down.
   */
  private void stopSPV(){
    if(sWalletAppKit != null) {
      LoggerImpl.info(Constants.TAG, "Calling sWalletAppKit Stop");
      final WalletAppKit kit = sWalletAppKit;
      kit.stopAsync();
      final Semaphore semaphore = new Semaphore( 0 );
      kit.addListener( new Service.Listener() {
        @Override
        public void terminated( Service.State from ) {
          super.terminated( from );
          semaphore.release();
        }

        @Override
        public void failed( Service.State from, Throwable failure ) {
          super.failed( from, failure );
          semaphore.release();
        }
      }, MoreExecutors.sameThreadExecutor() );
      // The static is cleared before the wait, so anything reading it during shutdown already sees
      // no kit.
      sWalletAppKit = null;

      // A Guava listener added after the service has already terminated or failed is not called,
      // so waiting in that case would block for good; this state check avoids it.
      Service.State state = kit.state();
      if (state != Service.State.TERMINATED && state != Service.State.FAILED) {
        try {
          semaphore.acquire();
        } catch ( InterruptedException e ) {
          LoggerImpl.logException( Constants.TAG, e );
        }
      }
    }
  }

  /**
   * Null means no kit is running. It is set by initAndStartWalletKit and cleared by stopSPV, by a
   * failed start, and by the kit's own terminated listener.
   */
  private static WalletAppKit sWalletAppKit;

  /**
   * Builds, configures and starts the kit, then blocks until setup completes or startup fails. All
   * configuration must be applied before startAsync, because the kit reads it when it starts.
   */
  private void initAndStartWalletKit( final Context aContext ) throws IOException {
    String checkpointFilename = "checkpoints" ;
    // The stream is handed to setCheckpoints and closed in onSetupCompleted, once the kit has read
    // it.
    final InputStream inCheckpoint = aContext.getAssets().open(checkpointFilename);
    final Semaphore semaphore = new Semaphore( 0 );
    // onSetupCompleted runs on the kit's startup thread once the wallet and peer group exist,
    // before the kit is reported started.
    sWalletAppKit = new WalletAppKit( NETWORK_PARAMETERS, getApplicationDirectory(), Constants.WALLET_FILE_PREFIX ) {
      @Override
      protected void onSetupCompleted() {
        try {
          inCheckpoint.close();
        } catch (IOException e) {
          LoggerImpl.logException(Constants.TAG, e);
        }
        Wallet wallet = getWallet();
        // On the first run the seed must be readable here; saveExternalChainToDefaults throws if
        // the wallet is already encrypted and no key is stored yet.
        saveExternalChainToDefaults(wallet);

        PeerGroup peerGroup = sWalletAppKit.peerGroup();
        // This works because sWalletAppKit was assigned before startAsync, so setConnectionType
        // finds the kit and its peer group.
        setConnectionType(Connectivity.isConnectedWifi(aContext));
        peerGroup.setMaxConnections(11);
        peerGroup.setBloomFilterFalsePositiveRate(0.00001);

        // The library's default lookahead, so a restored wallet keeps finding its later addresses.
        wallet.setKeychainLookaheadSize(100);
        wallet.allowSpendingUnconfirmedTransactions();
        wallet.addEventListener(mWalletEventListener);
        LoggerImpl.info(Constants.TAG, wallet.toString());
        // Releasing here unblocks initAndStartWalletKit, whose caller then finds the wallet ready.
        semaphore.release();
      }
    };

    sWalletAppKit.setCheckpoints( inCheckpoint );
    sWalletAppKit.setAutoSave( true );
    sWalletAppKit.setAutoStop( true );
    // Non-blocking startup lets the kit report started without waiting for the chain download,
    // which continues in the background and is reported through mProgressTracker.
    sWalletAppKit.setBlockingStartup( false );
    sWalletAppKit.setUserAgent(Constants.WALLET_FILE_PREFIX, "1.0");
    sWalletAppKit.setDownloadListener(mProgressTracker);

    // The seed must be set before startAsync. Clearing it afterwards means a later restart loads
    // the saved wallet file instead of restoring again.
    if (seedToRestore != null) {
      sWalletAppKit.restoreWalletFromSeed(seedToRestore);
      seedToRestore = null;
    }

    // failed releases the semaphore so a startup failure does not block the worker thread.
    // terminated clears the static so the next START_SPV builds a new kit.
    sWalletAppKit.addListener( new Service.Listener() {
      @Override
      public void failed( Service.State from, Throwable failure ) {
        super.failed( from, failure );
        LoggerImpl.info(Constants.TAG, "sWalletAppKit failed");
        semaphore.release();
      }

      @Override
      public void stopping( Service.State from ) {
        super.stopping( from );
        LoggerImpl.info(Constants.TAG, "sWalletAppKit stopping");
      }

      @Override
      public void terminated( Service.State from ) {
        super.terminated( from );
        LoggerImpl.info(Constants.TAG, "sWalletAppKit terminated");
        sWalletAppKit = null;
      }
    }, MoreExecutors.sameThreadExecutor() );

    LoggerImpl.info(Constants.TAG, "Calling sWalletAppKit Start");
    sWalletAppKit.startAsync();

    // Blocks until onSetupCompleted or a startup failure releases. Callers such as GET_ADDRESS rely on the wallet
    // existing when this returns.
    try {
      semaphore.acquire();
    } catch ( InterruptedException e ) {
      LoggerImpl.logException( Constants.TAG, e );
    }
  }

  /**
   * Written by restoreWallet and consumed when initAndStartWalletKit next builds a kit; null means
   * no restore is pending.
   */
  @Nullable
  private static DeterministicSeed seedToRestore;

  /**
   * Words are split on single spaces, so "a b c" becomes [a, b, c], while a doubled space would
   * produce an empty word.
   */
  private void setSeedToRestore(String passPhrase,
                                          byte[] entropy, long creationTime){
    final List<String> split = Arrays.asList(passPhrase.split(" "));
    seedToRestore = new DeterministicSeed( entropy, split, creationTime ) ;
  }

  /**
   * Posts SPVTransactionEvents for balance changes. These callbacks run on bitcoinj's threads, not
   * on the service thread.
   */
  private AbstractWalletEventListener mWalletEventListener = new AbstractWalletEventListener() {

    @Override
    public void onCoinsReceived( Wallet wallet, Transaction tx, Coin prevBalance, Coin newBalance ) {
      LoggerImpl.info( Constants.TAG, "onCoinsReceived prev %s newBalance %s", prevBalance.toFriendlyString(), newBalance.toFriendlyString() );
      if(!isInitialSyncInProgress()) {
        // For example, a previous balance of 1000 and a new balance of 1500 posts a received sum
        // of 500. A zero or negative difference posts nothing.
        Coin transactionSum = newBalance.subtract(prevBalance);

        if (transactionSum.signum() > 0) {
          sEventBus.post(SPVTransactionEvent.newRecieved(transactionSum));
        }
      }
    }

    @Override
    public void onCoinsSent( Wallet wallet, Transaction tx, Coin prevBalance, Coin newBalance ) {
      LoggerImpl.info( Constants.TAG, "onCoinsSent prev %s newBalance %s", prevBalance.toFriendlyString(), newBalance.toFriendlyString() );
      // For example, 20000 falling to 14500 posts 5500, which covers everything that left the
      // wallet, fee included. No sign check is made, unlike the received path.
      Coin transactionSum = prevBalance.subtract(newBalance);
      sEventBus.post(SPVTransactionEvent.newSent(transactionSum));
    }
  };

  /**
   * Returns dataDir/wallet/, where the kit keeps its files under the GetGems prefix. mkdir is not
   * recursive, and a failure is only logged.
   */
  private File getApplicationDirectory() {
    String applicationFolder = getApplicationContext().getApplicationInfo().dataDir;
    File dir = new File(applicationFolder+"/wallet/");
    if(!dir.exists()) {
      if(dir.mkdir()){
        LoggerImpl.info(Constants.TAG, "mkdir wallet");
      } else {
        LoggerImpl.error(Constants.TAG, "failed to mkdir wallet");
      }
    }

    return dir;
  }

  /**
   * Stores the public key and chain code of the external chain, derived as master, then a hardened
   * child at the index of RECEIVE_FUNDS's ordinal, then child 0. getAddress later derives
   * addresses from these without the private keys. The derivation runs only when either value is
   * missing, so after the first run an encrypted wallet no longer needs its seed here. The current
   * values are passed to LoggerImpl.setString each time.
   */
  private void saveExternalChainToDefaults(Wallet wallet) {
    LoggerImpl.setString("load_" + Constants.EXTERNAL_CHAIN_KEY_PREFERENCE,
            getPublicKey() != null ? Hex.toHexString( getPublicKey() ) : "null");
    LoggerImpl.setString("load_" + Constants.EXTERNAL_CHAIN_KEY_CHAIN_PREFERENCE,
            getChain() != null ? Hex.toHexString( getChain() ) : "null");

    if(!hasChain() || !hasPublicKey()) {
      final byte[] seed = wallet.getKeyChainSeed().getSeedBytes();
      // The seed bytes are null once the seed is encrypted, so the first run must happen on an
      // unencrypted wallet.
      if (seed == null)
        throw new RuntimeException("seed is null, wallet must be encrypted");

      final DeterministicKey masterkey = HDKeyDerivation.createMasterPrivateKey(seed);
      final ChildNumber purposeIndex = new ChildNumber(KeyChain.KeyPurpose.RECEIVE_FUNDS.ordinal(), true);
      final DeterministicKey purpose = HDKeyDerivation.deriveChildKey(masterkey, purposeIndex);
      final ChildNumber externalIdx = new ChildNumber(0);
      final DeterministicKey externalChain = HDKeyDerivation.deriveChildKey(purpose, externalIdx);

      LoggerImpl.setString("save_" + Constants.EXTERNAL_CHAIN_KEY_PREFERENCE, Hex.toHexString( externalChain.getPubKey() ));
      LoggerImpl.setString("save_" + Constants.EXTERNAL_CHAIN_KEY_CHAIN_PREFERENCE, Hex.toHexString( externalChain.getChainCode() ));

      SharedPrefUtil.saveString(GetGems.sContext, Constants.DEFAULT_SHARED_PREFERENCE,  Constants.EXTERNAL_CHAIN_KEY_PREFERENCE, Hex.toHexString( externalChain.getPubKey() ));
      SharedPrefUtil.saveString(GetGems.sContext, Constants.DEFAULT_SHARED_PREFERENCE,  Constants.EXTERNAL_CHAIN_KEY_CHAIN_PREFERENCE, Hex.toHexString( externalChain.getChainCode() ));
    }
  }

  private boolean hasPublicKey() {
    return SharedPrefUtil.readString(GetGems.sContext, Constants.DEFAULT_SHARED_PREFERENCE,  Constants.EXTERNAL_CHAIN_KEY_PREFERENCE, null) != null;
  }

  private boolean hasChain() {
    return SharedPrefUtil.readString(GetGems.sContext, Constants.DEFAULT_SHARED_PREFERENCE,  Constants.EXTERNAL_CHAIN_KEY_CHAIN_PREFERENCE, null) != null;
  }

  /**
   * Returns the stored hex decoded to bytes, or null when nothing has been stored yet.
   */
  private byte[] getPublicKey() {
    final String data = SharedPrefUtil.readString(GetGems.sContext, Constants.DEFAULT_SHARED_PREFERENCE,  Constants.EXTERNAL_CHAIN_KEY_PREFERENCE, null);
    return data != null ? Hex.decode( data ) : null;
  }

  private byte[] getChain(){
    final String data = SharedPrefUtil.readString(GetGems.sContext, Constants.DEFAULT_SHARED_PREFERENCE,  Constants.EXTERNAL_CHAIN_KEY_CHAIN_PREFERENCE, null);
    return  data != null ? Hex.decode( data ) : null;
  }

  /**
   * This needs a running kit, because getWallet's null result is dereferenced without a check.
   */
  private boolean isWalletEncrypted() {
    Wallet w = getWallet();
    return w.isEncrypted();
  }

  /**
   * Does nothing when the wallet is already encrypted, so a second call is harmless. New
   * encryption always uses the shared sKeyCrypterScrypt instance.
   */
  private void encryptWallet(String passphrase){
    if(!isWalletEncrypted()) {
      Wallet w = getWallet();
      w.encrypt(sKeyCrypterScrypt, sKeyCrypterScrypt.deriveKey(passphrase));
    }
  }

  /**
   * Uses the wallet's own crypter, so the derived key matches whichever parameters the wallet was
   * encrypted with.
   */
  private  void decryptWallet(String password){
    if(isWalletEncrypted()) {
      getWallet().decrypt( getWallet().getKeyCrypter().deriveKey( password ) );
    }
  }

  /**
   * The flag defaults to false, so a fresh install, or one whose preferences removeWallet has
   * cleared, counts as still in its initial sync until the first doneDownload.
   */
  private boolean isInitialSyncInProgress(){
    return !SharedPrefUtil.readBoolean(GetGems.sContext, Constants.DEFAULT_SHARED_PREFERENCE,  "spv-initial-sync-done", false);
  }

  private void setInitialSyncFinished(){
    SharedPrefUtil.saveBoolean( GetGems.sContext, Constants.DEFAULT_SHARED_PREFERENCE,  "spv-initial-sync-done", true);
  }

  /**
   * Clears the whole gem-shared preference file, including the external chain key, the sync flags
   * and the last-use time. It then deletes GetGems.wallet from the wallet directory; a delete that
   * does not happen is not logged.
   */
  private void removeWallet(){
    SharedPrefUtil.remove(GetGems.sContext, Constants.DEFAULT_SHARED_PREFERENCE);
    String filePath = String.format("%s/%s.wallet", getApplicationDirectory().getAbsolutePath(), Constants.WALLET_FILE_PREFIX);
    LoggerImpl.info(Constants.TAG, "Deleting wallet: %s", filePath);
    File f = new File(filePath);
    if(f.delete()){
      LoggerImpl.info(Constants.TAG, "Wallet file deleted");
    }
  }

  /**
   * Joins the words with spaces by stripping the list's own formatting. For example, [alpha, beta]
   * prints as "[alpha, beta]" and becomes "alpha beta". A comma or bracket inside a word would be
   * removed too.
   */
  private static String toPassphraseString(List<String> list){
    return list.toString().replaceAll( ",", "" ).replaceAll( "\\[", "" ).replaceAll( "\\]", "" );
  }


  /**
   * Wi-Fi pings peers every minute (60000 ms), and other connections every thirty minutes (1800000
   * ms). It is called both from onSetupCompleted and from the connection-type action, and has no
   * effect while no kit is running.
   */
  public void setConnectionType(boolean isWifi) {
    if(sWalletAppKit != null) {
      long interval;
      if (isWifi) {
        interval = TimeUnit.MINUTES.toMillis(1);
      } else {
        interval = TimeUnit.MINUTES.toMillis(30);
      }
      LoggerImpl.info(Constants.TAG, "changing Ping interval to " + interval);
      sWalletAppKit.peerGroup().setPingIntervalMsec(interval);
    }
  }

  /**
   * Converts every wallet transaction into a TransactionDetails record and writes them all to
   * Realm in a single write transaction. Any exception stops the whole batch and is broadcast as a
   * history error. With no kit, nothing is done and nothing is broadcast.
   */
  private void getTransactionsToLocalDB(boolean toUi) {
    LoggerImpl.info(Constants.TAG, "getTransactionsToLocalDB");
    if(getWallet() != null) {
      // Passing false to getTransactions excludes dead transactions.
      final Set<Transaction> transactions = getWallet().getTransactions( false );
      List<TransactionDetails> transactionDetails = new ArrayList<>();
      try {
        for ( Transaction transaction : transactions ) {
          final Coin value = transaction.getValue( getWallet() );
          // The value is computed from this wallet's point of view: positive for money received,
          // negative for money sent. A null value skips the transaction.
          if ( value != null ) {
            TransactionDetails.Builder builder = new TransactionDetails.Builder();
            builder.setTimestamp( transaction.getUpdateTime().getTime() );
            builder.setId( transaction.getHashAsString() );

            Coin fee = transaction.getFee();
            Coin feeLessValue = value;
            if ( fee != null ) {
              // The fee is removed from the magnitude in both directions. For example, a deposit
              // of 10000 with a fee of 500 stores 9500, and a withdrawal of -10500 with a fee of
              // 500 stores -10000.
              feeLessValue = value.signum() > 0 ? value.subtract( fee ) : value.add( fee );
            }
            builder.setAmount( feeLessValue );
            builder.setAssetName( Currency.BTC );

            if ( value.signum() > 0 ) {
              builder.setType( "DEPOSIT" );
              builder.setDestination( new TransactionDetails.UserParticipant( String.valueOf( UserConfig.getClientUserId() ), "" ) );
              builder.setSource( new TransactionDetails.SPVParticipant() );
            } else {
              // Only withdrawals record a fee; deposits leave it unset.
              builder.setFee( fee );
              builder.setType( "WITHDRAW" );
              builder.setSource( new TransactionDetails.UserParticipant( String.valueOf( UserConfig.getClientUserId() ), "" ) );

              // Only the first output is inspected. A withdrawal whose payee is in a later output
              // is recorded with that first output's address, or with an empty participant when no
              // address matches.
              final Matcher matches = Constants.BTC_PATTERN.matcher( transaction.getOutput( 0 ).toString() );
              if ( matches.find() ) {
                builder.setDestination( new TransactionDetails.SPVParticipant( matches.group( 0 ) ) );
              } else {
                builder.setDestination( new TransactionDetails.SPVParticipant() );
              }
            }

            final TransactionDetails build = builder.build();
            // Records that the builder returns as null are skipped rather than stored.
            if(build != null) {
              LoggerImpl.debug( Constants.TAG, TransactionDetails.toString(build) );
              transactionDetails.add( build );
            }
          }
        }

        // An empty list skips the Realm write, yet still ends with the success broadcast below.
        if ( !transactionDetails.isEmpty() ) {
          LoggerImpl.info( Constants.TAG, "Storing %s Transactions", transactionDetails.size() );
          final Realm realm = Realm.getDefaultInstance();
          realm.beginTransaction();
          realm.copyToRealmOrUpdate( transactionDetails );
          realm.commitTransaction();
          realm.close();
        }
      } catch (Exception e){
        LoggerImpl.logException(Constants.TAG, e);
        SPVIntentReceiver.broadcastTransactionHistoryError(e.getLocalizedMessage());
        return;
      }
      // This runs after the try block; an error returns early, so it is only sent on success.
      SPVIntentReceiver.broadcastTransactionHistorySuccess();
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    LoggerImpl.info(Constants.TAG, "onCreate()");
  }

  /**
   * Only logs. The static kit is not stopped when the service instance is destroyed, so it keeps
   * running for the next intent.
   */
  @Override
  public void onDestroy() {
    LoggerImpl.info(Constants.TAG, "onDestroy()");
    super.onDestroy();
  }

  /**
   * Stores the current time in milliseconds under last_used_spv, the value the
   * LAST_USAGE_THRESHOLD constants are expressed against.
   */
  public static void touchLastUsed(Context context){
    SharedPrefUtil.saveLong(context, SPVIntentService.Constants.DEFAULT_SHARED_PREFERENCE, SPVIntentService.Constants.LAST_USED_SPV, System.currentTimeMillis());
  }
}
