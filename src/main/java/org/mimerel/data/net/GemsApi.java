/*
 * Wraps a generated REST client for wallet, store, referral and advertising calls in RxJava
 * observables that attach a stored JWT and recover once from authentication errors. Each public
 * request wraps its call in a RequestCommand. Its createObservable reads the token from
 * SecuredPreference, stores it in the shared mJWT field and only then builds a fresh Retrofit
 * service, so the api_key header carries that token. refreshAuthIfNecessary catches the two JWT
 * exceptions, runs the auth controller's authenticate flow and builds the request once more.
 * ServiceGenerator supplies the shared HTTP client, JSON converter and error handler, and
 * ApiErrorHandler turns server error bodies into JWT exceptions or other API exceptions.
 */
package org.mimerel.data.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.OkHttpClient;

import io.swagger.client.api.AccountApi;
import io.swagger.client.api.AdvertisingApi;
import io.swagger.client.api.AuthenticationApi;
import io.swagger.client.api.ExchangeApi;
import io.swagger.client.api.KeepaliveApi;
import io.swagger.client.api.NotificationsApi;
import io.swagger.client.api.QueryApi;
import io.swagger.client.api.ReferralsApi;
import io.swagger.client.api.StoreApi;
import io.swagger.client.api.TransactionsApi;
import io.swagger.client.model.AdSeen;
import io.swagger.client.model.AdvertisingConfig;
import io.swagger.client.model.AuthBot;
import io.swagger.client.model.AvailableBonuses;
import io.swagger.client.model.AvaliableBonus;
import io.swagger.client.model.ExchangeRate;
import io.swagger.client.model.ExchangeRates;
import io.swagger.client.model.FundsWithdrawal;
import io.swagger.client.model.MultiUserSendRequest;
import io.swagger.client.model.ProductByType;
import io.swagger.client.model.ProductPurchase;
import io.swagger.client.model.ProductsByType;
import io.swagger.client.model.ReferralStat;
import io.swagger.client.model.ReferralStats;
import io.swagger.client.model.Success;
import io.swagger.client.model.SuccessExtended;
import io.swagger.client.model.TelegramUserId;
import io.swagger.client.model.TelegramUserIds;
import io.swagger.client.model.TransferRequest;
import io.swagger.client.model.UserBalance;
import io.swagger.client.model.UserChannelStatus;
import io.swagger.client.model.UserDepositAddress;
import io.swagger.client.model.UserGemsIds;
import io.swagger.client.model.UserLedger;
import io.swagger.client.model.UserTransaction;
import io.swagger.client.model.UserTransactions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.mimerel.GetGemsLib;
import org.mimerel.IAuthController;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.util.Logger;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class GemsApi implements IGemsApi, IAuthenticateServiceAPI {
    /**
     * Instance of Singleton.
     */
    private static GemsApi sInstance = null;

    /**
     * Sent as the os query argument of most calls, as the os field of the multi-user send body,
     * and as the os header added by ApiRequestInterceptor.
     */
    private static final String URL_PARAM_OS = "android";
    private final Context mContext;
    /**
     * Token last read by RequestCommand.createObservable and shared by every request on this
     * instance. createApiService copies it into the interceptor of each new service, so it must be
     * set before create() runs. It stays null until a first command has read a token.
     */
    private String mJWT;

    /**
     * Creates the shared instance lazily. The Context from the first call is kept, and contexts
     * passed later are ignored; the public constructor still allows separate instances.
     */
    public static GemsApi getInstance(Context context) {
        if (null == sInstance) {
            // if instance is null, initialize
            sInstance = new GemsApi(context);
        }

        return sInstance;
    }

    /**
     * Version, base URL, auth controller and Telegram user id are fetched from GetGemsLib on every
     * call, so each request uses the values current when its service is built.
     */
    private String getVersionCode() {
        return GetGemsLib.getInstance().getVersionCode();
    }

    private String getApiUrl() {
        return GetGemsLib.getInstance().getBaseUrl();
    }

    private IAuthController getAuthController() {
        return GetGemsLib.getInstance().getAuthController();
    }

    private String getTelegramUserdId() {
        return GetGemsLib.getInstance().getTelegramUserId();
    }

    /**
     * Within this class the context is used only to read the stored JWT from SecuredPreference.
     */
    public GemsApi(Context context) {
        mContext = context;
    }

    /**
     * Asks the store for products of type PRODUCT_TYPE_STICKERS and unwraps the list. There is no
     * null filter here, unlike getAvailableBonuses, so a response without products emits null.
     */
    @Override
    public Observable<List<ProductByType>> getAvailableStickerStore() {
        RequestCommand<List<ProductByType>> requestCommand = new RequestCommand<List<ProductByType>>() {
            @Override
            public Observable create() {
                return createApiService(StoreApi.class)
                        .getTypeProductsGet(URL_PARAM_OS,
                                getVersionCode(),
                                "PRODUCT_TYPE_STICKERS")
                        .flatMap(new Func1<ProductsByType, Observable<List<ProductByType>>>() {
                            @Override
                            public Observable<List<ProductByType>> call(ProductsByType productsByType) {
                                return Observable.just(productsByType.getProducts());
                            }
                        });
            }
        };
        // Runs the command through the token check and the single-refresh retry; every public
        // request method ends this way except getAuthBot.
        return refreshAuthIfNecessary(requestCommand);
    }

    /**
     * Same store request as the sticker list, with PRODUCT_TYPE_COUPONS as the product type.
     */
    @Override
    public Observable<List<ProductByType>> getAvailableGiftCards() {
        RequestCommand<List<ProductByType>> requestCommand = new RequestCommand<List<ProductByType>>() {
            @Override
            public Observable create() {
                return createApiService(StoreApi.class)
                        .getTypeProductsGet(URL_PARAM_OS,
                                getVersionCode(),
                                "PRODUCT_TYPE_COUPONS")
                        .flatMap(new Func1<ProductsByType, Observable<List<ProductByType>>>() {
                            @Override
                            public Observable<List<ProductByType>> call(ProductsByType productsByType) {
                                return Observable.just(productsByType.getProducts());
                            }
                        });
            }
        };
        return refreshAuthIfNecessary(requestCommand);
    }

    /**
     * Unwraps the bonus list and drops a null list, so a response without bonuses completes with
     * no item instead of emitting null; an empty list is still emitted.
     */
    @Override
    public Observable<List<AvaliableBonus>> getAvailableBonuses() {
        RequestCommand<List<AvaliableBonus>> requestCommand = new RequestCommand<List<AvaliableBonus>>() {
            @Override
            public Observable create() {
                return createApiService(AccountApi.class)
                        .getAvailableBonusesGet(URL_PARAM_OS, getVersionCode())
                        .flatMap(new Func1<AvailableBonuses, Observable<List<AvaliableBonus>>>() {
                            @Override
                            public Observable<List<AvaliableBonus>> call(AvailableBonuses availableBonuses) {
                                return Observable.just(availableBonuses.getAvailableBonuses());
                            }
                        })
                        .filter(new Func1<List<AvaliableBonus>, Boolean>() {
                            @Override
                            public Boolean call(List<AvaliableBonus> avaliableBonuses) {
                                return avaliableBonuses != null;
                            }
                        });
            }
        };
        return refreshAuthIfNecessary(requestCommand);
    }

    @Override
    public Observable<List<ExchangeRate>> getExchangeRates() {
        RequestCommand<List<ExchangeRate>> requestCommand = new RequestCommand<List<ExchangeRate>>() {
            @Override
            public Observable create() {
                return createApiService(ExchangeApi.class)
                        .getCryptoRatesGet(URL_PARAM_OS, getVersionCode())
                        .flatMap(new Func1<ExchangeRates, Observable<List<ExchangeRate>>>() {
                            @Override
                            public Observable<List<ExchangeRate>> call(ExchangeRates exchangeRates) {
                                return Observable.just(exchangeRates.getRates());
                            }
                        });
            }
        };
        return refreshAuthIfNecessary(requestCommand);
    }

    @Override
    public Observable<Success> issueBonus(final String bonusType) {
        RequestCommand<Success> requestCommand = new RequestCommand<Success>() {
            @Override
            public Observable<Success> create() {
                return createApiService(TransactionsApi.class)
                        .issueBonusPut(URL_PARAM_OS,
                                getVersionCode(),
                                bonusType);
            }
        };
        return refreshAuthIfNecessary(requestCommand);
    }

    @Override
    public Observable<Success> setGcmToken(final String gcmToken) {
        RequestCommand<Success> requestCommand = new RequestCommand<Success>() {
            @Override
            public Observable<Success> create() {
                return createApiService(NotificationsApi.class)
                        .setUserDeviceGcmtokenPut(URL_PARAM_OS,
                                getVersionCode(),
                                gcmToken);
            }
        };
        return refreshAuthIfNecessary(requestCommand);
    }

    @Override
    public Observable<Success> setInviter(final String inviterUserId) {
        RequestCommand<Success> requestCommand = new RequestCommand<Success>() {
            @Override
            public Observable<Success> create() {
                return createApiService(ReferralsApi.class)
                        .setInviterPut(URL_PARAM_OS,
                                getVersionCode(),
                                inviterUserId);
            }
        };

        return refreshAuthIfNecessary(requestCommand);
    }

    @Override
    public Observable<ReferralStat> getInviter() {
        RequestCommand<ReferralStat> requestCommand = new RequestCommand<ReferralStat>() {
            @Override
            public Observable<ReferralStat> create() {
                return createApiService(ReferralsApi.class)
                        .getReferral(URL_PARAM_OS,
                                getVersionCode());
            }
        };

        return refreshAuthIfNecessary(requestCommand);
    }

    /**
     * The timestamp is divided by 1000 with integer truncation before it is sent as text, so 1999
     * becomes "1" and 999 becomes "0"; offset and limit pass through unchanged.
     */
    @Override
    public Observable<List<UserTransaction>> getTransactions(final int offset, final int limit, final long timestamp) {
        RequestCommand<List<UserTransaction>> requestCommand = new RequestCommand<List<UserTransaction>>() {
            @Override
            public Observable<List<UserTransaction>> create() {
                return createApiService(TransactionsApi.class)
                        .getUserTransactionsGet(URL_PARAM_OS,
                                getVersionCode(),
                                offset,
                                limit,
                                String.valueOf(timestamp / 1000))
                        .flatMap(new Func1<UserTransactions, Observable<List<UserTransaction>>>() {
                            @Override
                            public Observable<List<UserTransaction>> call(UserTransactions userTransactions) {
                                return Observable.just(userTransactions.getTransactions());
                            }
                        });
            }
        };

        return refreshAuthIfNecessary(requestCommand);
    }

    @Override
    public Observable<ReferralStats> getReferralStatistics() {
        RequestCommand<ReferralStats> requestCommand = new RequestCommand<ReferralStats>() {
            @Override
            public Observable<ReferralStats> create() {
                return createApiService(ReferralsApi.class)
                        .getReferrerStatsGet(URL_PARAM_OS,
                                getVersionCode());
            }
        };

        return refreshAuthIfNecessary(requestCommand);
    }

    @Override
    public Observable<UserDepositAddress> getDepositAddress(final String assetName) {
        RequestCommand<UserDepositAddress> requestCommand = new RequestCommand<UserDepositAddress>() {
            @Override
            public Observable<UserDepositAddress> create() {
                return createApiService(AccountApi.class)
                        .getDepositAddressGet(URL_PARAM_OS,
                                getVersionCode(),
                                assetName);
            }
        };

        return refreshAuthIfNecessary(requestCommand);
    }

    @Override
    public Observable<UserBalance> getBalance() {
        RequestCommand<UserBalance> requestCommand = new RequestCommand<UserBalance>() {
            @Override
            public Observable<UserBalance> create() {
                return createApiService(AccountApi.class)
                        .getBalancesGet(URL_PARAM_OS,
                                getVersionCode());
            }
        };

        return refreshAuthIfNecessary(requestCommand);
    }

    @Override
    public Observable<UserLedger> getLedgerIndex() {
        RequestCommand<UserLedger> requestCommand = new RequestCommand<UserLedger>() {
            @Override
            public Observable<UserLedger> create() {
                return createApiService(TransactionsApi.class)
                        .getUserLedgerIndexGet(URL_PARAM_OS,
                                getVersionCode());
            }
        };

        return refreshAuthIfNecessary(requestCommand);
    }

    /**
     * The transfer body is built once, outside create(), so a retry after a token refresh resends
     * the same object.
     */
    @Override
    public Observable<SuccessExtended> sendAsset(final String pinHash,
                                                 final Map<String, BigDecimal> userChatIdAndAmount,
                                                 final String assetName,
                                                 final long ledgerIndex) {

        // Here os and ver go in the request body, because sendAssetMultipleUsersPut receives only
        // this object; the interceptor still adds them as headers too.
        final MultiUserSendRequest request = new MultiUserSendRequest();
        request.setAssetName(assetName);
        request.setLedgerIndex((int) ledgerIndex);
        request.setOs(URL_PARAM_OS);
        request.setVer(getVersionCode());

        List<TransferRequest> transferRequestList = new ArrayList<>();
        // One TransferRequest is made per map entry, in the map's key iteration order. An empty
        // map sends an empty transfer list, and a key mapped to null gets a null quantity.
        for (String userId : userChatIdAndAmount.keySet()) {
            final TransferRequest transferRequest = new TransferRequest();
            transferRequest.setDestTeleUserId(userId);
            transferRequest.setQuantity(userChatIdAndAmount.get(userId));

            transferRequestList.add(transferRequest);
        }

        request.setTransferRequests(transferRequestList);

        RequestCommand<SuccessExtended> requestCommand = new RequestCommand<SuccessExtended>() {
            @Override
            public Observable<SuccessExtended> create() {
                return createApiService(TransactionsApi.class)
                        .sendAssetMultipleUsersPut(request);
            }
        };

        return refreshAuthIfNecessary(requestCommand);

    }

    @Override
    public Observable<SuccessExtended> withdrawAsset(final String pinHash, final String addressTo,
                                                     final String assetName, final BigDecimal amount,
                                                     final long ledgerIndex) {
        RequestCommand<SuccessExtended> requestCommand = new RequestCommand<SuccessExtended>() {
            @Override
            public Observable<SuccessExtended> create() {
                // The withdrawal body is rebuilt inside create(), so each attempt, including the
                // one after a token refresh, sends a fresh object with the same values.
                FundsWithdrawal fundsWithdrawal = new FundsWithdrawal();
                fundsWithdrawal.setLedgerIndex((int) ledgerIndex);
                fundsWithdrawal.setAssetName(assetName);
                fundsWithdrawal.setDestAddress(addressTo);
                fundsWithdrawal.setQuantity(amount);

                return createApiService(TransactionsApi.class)
                        .withdrawFundsPut(URL_PARAM_OS,
                                getVersionCode(),
                                fundsWithdrawal);
            }
        };

        return refreshAuthIfNecessary(requestCommand);
    }

    @Override
    public Observable<SuccessExtended> purchaseWithAsset(final String pinHash, final String assetName, final String productId,
                                                         final long ledgerIndex) {
        RequestCommand<SuccessExtended> requestCommand = new RequestCommand<SuccessExtended>() {
            @Override
            public Observable<SuccessExtended> create() {
                ProductPurchase productPurchase = new ProductPurchase();
                productPurchase.setAssetName(assetName);
                productPurchase.setLedgerIndex((int) ledgerIndex);
                productPurchase.setProductId(productId);

                return createApiService(TransactionsApi.class)
                        .purchaseWithAssetPut(URL_PARAM_OS,
                                getVersionCode(),
                                productPurchase);
            }
        };

        return refreshAuthIfNecessary(requestCommand);
    }

    @Override
    public Observable<UserGemsIds> getUsersData(final List<String> telegramIds) {
        // Wraps each Telegram id string in a TelegramUserId, keeping list order and any
        // duplicates; the body is built once and reused if the request is retried.
        final TelegramUserIds userIds = new TelegramUserIds();

        List<TelegramUserId> gemsIds = new ArrayList<>();
        for (String id : telegramIds) {
            TelegramUserId telegramUserId = new TelegramUserId();
            telegramUserId.setTelegramUserId(id);

            gemsIds.add(telegramUserId);
        }
        userIds.setTelegramUserIds(gemsIds);

        RequestCommand<UserGemsIds> requestCommand = new RequestCommand<UserGemsIds>() {
            @Override
            public Observable create() {
                return createApiService(QueryApi.class)
                        .getGemsUserinfoByTelegramIdsPost(URL_PARAM_OS,
                                getVersionCode(),
                                userIds);
            }
        };

        return refreshAuthIfNecessary(requestCommand);
    }

    /**
     * Uses the same token lookup and refresh path as the other calls, so a keep-alive can itself
     * start authentication.
     */
    @Override
    public Observable<Success> keepAlive() {
        RequestCommand<Success> requestCommand = new RequestCommand<Success>() {
            @Override
            public Observable<Success> create() {
                return createApiService(KeepaliveApi.class)
                        .keepalivePut(URL_PARAM_OS,
                                getVersionCode());
            }
        };

        return refreshAuthIfNecessary(requestCommand);
    }

    @Override
    public Observable<Success> setBitcoinAddress(final String addressFrom) {
        RequestCommand<Success> requestCommand = new RequestCommand<Success>() {
            @Override
            public Observable<Success> create() {
                return createApiService(AccountApi.class)
                        .setBitcoinDepositAddressPut(URL_PARAM_OS,
                                getVersionCode(),
                                addressFrom);
            }
        };

        return refreshAuthIfNecessary(requestCommand);
    }

    @Override
    public Observable<Success> setChannelAdSeen(final long channelId, final long seenMessageId) {
        RequestCommand<Success> requestCommand = new RequestCommand<Success>() {
            @Override
            public Observable create() {
                AdSeen adSeen = new AdSeen();
                adSeen.setChannelId(channelId);
                // The server takes a list of message ids; the single seen id is narrowed to int
                // and sent as a one-element list.
                adSeen.setIds(Collections.singletonList((int) seenMessageId));

                return createApiService(AdvertisingApi.class)
                        .postAdSeen(URL_PARAM_OS,
                                getVersionCode(),
                                adSeen);
            }
        };

        return refreshAuthIfNecessary(requestCommand);
    }

    @Override
    public Observable<List<UserChannelStatus>> getUserChannels() {

        RequestCommand<List<UserChannelStatus>> requestCommand = new RequestCommand<List<UserChannelStatus>>() {
            @Override
            public Observable create() {
                return createApiService(AdvertisingApi.class)
                        .getUserChannelInfo(URL_PARAM_OS,
                                getVersionCode())
                        .map(new Func1<AdvertisingConfig, List<UserChannelStatus>>() {
                            @Override
                            public List<UserChannelStatus> call(AdvertisingConfig advertisingConfig) {
                                return advertisingConfig.getChannels();
                            }
                        });
            }
        };

        return refreshAuthIfNecessary(requestCommand);
    }

    @Override
    public Observable<Success> setUserChannels(final int id, final String name, final boolean value) {
        // The status body is built once per call and shared by any retry.
        final UserChannelStatus userChannelStatus = new UserChannelStatus();
        userChannelStatus.setChannelId(id);
        userChannelStatus.setChannelName(name);
        userChannelStatus.setStatus(value);

        RequestCommand<Success> requestCommand = new RequestCommand<Success>() {
            @Override
            public Observable<Success> create() {
                return createApiService(AdvertisingApi.class)
                        .postUserChannelStatus(URL_PARAM_OS,
                                getVersionCode(),
                                userChannelStatus);
            }
        };

        return refreshAuthIfNecessary(requestCommand);
    }

    /**
     * Holds one request so it can be built again after a token refresh. createObservable is the
     * entry point, and create() supplies the actual API call.
     */
    abstract class RequestCommand<T> {

        public Observable createObservable() {
            // Defers the request until the stored JWT arrives. An empty or null token fails with
            // JwtTokenMissingException before any HTTP call, and refreshAuthIfNecessary treats
            // that as an auth error.
            return SecuredPreference.getInstance()
                    .getJWT(mContext)
                    .flatMap(new Func1<String, Observable<?>>() {
                        @Override
                        public Observable<?> call(String s) {
                            if (TextUtils.isEmpty(s)) {
                                return Observable.error(new JwtTokenMissingException());
                            }
                            // Must come before create(), because createApiService copies mJWT into
                            // the new service's interceptor; swapping the two would send the
                            // previous token.
                            mJWT = s;
                            return create();
                        }
                    });
        }

        protected abstract Observable create();
    }

    /**
     * Only the first attempt is guarded. If the request rebuilt after a refresh fails again, even
     * with a JWT error, that error reaches the subscriber, so each call refreshes at most once.
     * Non-auth errors pass through unchanged.
     */
    private Observable refreshAuthIfNecessary(final RequestCommand command) {
        return command.createObservable().onErrorResumeNext(new Func1<Throwable, Observable<?>>() {
            @Override
            public Observable<?> call(Throwable throwable) {
                if (isAuthErrorCode(throwable)) {
                    return handleRefreshToken(command);
                }
                return Observable.error(throwable);
            }
        });
    }

    /**
     * A missing stored token and a server-reported expired or unknown token both count.
     * ApiException, connectivity errors and refresh failures do not.
     */
    private boolean isAuthErrorCode(Throwable throwable) {
        return JwtTokenMissingException.class.isInstance(throwable) ||
                JwtTokenInvalidException.class.isInstance(throwable);
    }


    /**
     * Ignores the Boolean from refreshToken and reruns createObservable, which reads the stored
     * token again rather than taking anything from the refresh result.
     */
    private Observable<?> handleRefreshToken(final RequestCommand command) {
        return refreshToken().flatMap(new Func1<Boolean, Observable<?>>() {
            @Override
            public Observable<?> call(Boolean aBoolean) {
                return command.createObservable();
            }
        });
    }

    /**
     * Each subscription registers a new callback with the auth controller and starts
     * authenticate(). The observable emits true and completes on onSuccess, fails with a
     * RuntimeException on onFailure, and emits nothing for the progress and bot callbacks.
     */
    private Observable<Boolean> refreshToken() {
        Logger.info("API", "trying to refresh Token");
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                final IAuthController authController = getAuthController();
                final IAuthController.AuthenticationCallback callback = new IAuthController.AuthenticationCallback() {
                    @Override
                    public void inProgress(String message) {

                    }

                    @Override
                    public void onSuccess(IAuthController.Data data) {
                        Logger.info("API", "TOKEN Refreshed");
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(String failureReason, String errorCode) {
                        Logger.error("API", "TOKEN Failed to Refresh");
                        // Only failureReason is kept; errorCode is dropped, so subscribers cannot
                        // tell refresh failures apart by code.
                        subscriber.onError(new RuntimeException(failureReason));
                    }

                    @Override
                    public void onBotChallengeReceived() {

                    }

                    @Override
                    public void onBotRequestSent() {

                    }
                };
                // The callback is registered before authenticate() starts, so a result that
                // authenticate() reports synchronously still reaches it.
                authController.addAuthenticationCallback(callback);
                authController.authenticate();
            }
        });
    }

    /**
     * Calls the authentication endpoint directly, without RequestCommand or refresh handling, so
     * api_key carries whatever mJWT last held, or null if no request has read a token yet. A null
     * bot name is filtered out, and the observable then completes without a value.
     */
    @Override
    public Observable<String> getAuthBot() {

        return createApiService(AuthenticationApi.class)
                .telegramBotNamesGet(URL_PARAM_OS,
                        getVersionCode())
                .flatMap(new Func1<AuthBot, Observable<String>>() {
                    @Override
                    public Observable<String> call(AuthBot authBot) {
                        return Observable.just(authBot.getTelebot());
                    }
                })
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String s) {
                        return s != null;
                    }
                });

    }

    /**
     * Builds a new Retrofit service for each request. It uses the current base URL plus "/v2"
     * (base B gives endpoint B/v2), the token in mJWT, the version and the Telegram user id.
     */
    private <S> S createApiService(Class<S> clazz) {
        return ServiceGenerator.createService(clazz, getApiUrl() + "/v2", mJWT, getVersionCode(), getTelegramUserdId());
    }

    public static class ServiceGenerator {

        /**
         * Shared by every adapter, as are CLIENT, GSON and CONVERTER; only the interceptor differs
         * per service.
         */
        public static final ApiLogger LOG = new ApiLogger();

        /**
         * One OkHttp client, with the timeouts from createClient, serves every service.
         */
        public static final OkClient CLIENT = new OkClient(createClient()) {
            @Override
            public retrofit.client.Response execute(retrofit.client.Request request) throws java.io.IOException {
                // OkHttp 2.7 refuses a PUT without a body; the PUT calls that carry only query
                // parameters (set-inviter, issue-bonus, ...) are sent with an empty one.
                if (request.getBody() == null && "PUT".equals(request.getMethod())) {
                    // Method, URL and headers are copied unchanged and only the body is swapped;
                    // requests with other methods or with a body pass through untouched.
                    request = new retrofit.client.Request(request.getMethod(), request.getUrl(), request.getHeaders(),
                            new TypedByteArray("application/json", new byte[0]));
                }
                return super.execute(request);
            }
        };

        /**
         * Dates are read and written with milliseconds and a numeric zone offset, such as a suffix
         * of the form .123+0000.
         */
        public static final Gson GSON = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
                .create();

        /**
         * Wraps Gson so that plain-text bodies can still be returned as String results.
         */
        public static final GsonConverterWrapper CONVERTER = new GsonConverterWrapper(GSON);

        private ServiceGenerator() {
        }

        /**
         * Each call builds a fresh RestAdapter whose interceptor captures the given jwt, so a
         * later token change needs a new service. Failures from the service pass through
         * ApiErrorHandler.
         */
        public static <S> S createService(Class<S> serviceClass, String apiUrl, String jwt, String versionCode, String telegramUserId) {
            // BASIC keeps the api_key header out of the log
            RestAdapter adapter = new RestAdapter.Builder()
                    .setLog(LOG)
                    .setRequestInterceptor(new ApiRequestInterceptor(jwt, telegramUserId, versionCode))
                    .setClient(CLIENT)
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setEndpoint(apiUrl)
                    .setConverter(CONVERTER)
                    .setErrorHandler(new ApiErrorHandler())
                    .build();

            return adapter.create(serviceClass);
        }

        /**
         * Connect timeout is 20 seconds and read timeout 30 seconds. A request that times out
         * reaches ApiErrorHandler with no response body and ends as a connectivity exception.
         */
        private static OkHttpClient createClient() {
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(20, TimeUnit.SECONDS);
            client.setReadTimeout(30, TimeUnit.SECONDS);
            return client;
        }
    }

    /**
     * Holds the values captured when its service was built and adds them as headers to every
     * request of that service.
     */
    static class ApiRequestInterceptor implements RequestInterceptor {
        private String jwt;
        private String telegramUserId;
        private String versionCode;

        public ApiRequestInterceptor(String jwt, String telegramUserId, String versionCode) {
            this.jwt = jwt;
            this.telegramUserId = telegramUserId;
            this.versionCode = versionCode;
        }

        @Override
        public void intercept(RequestFacade request) {
            // The JWT travels in a header named api_key rather than in an Authorization header.
            request.addHeader("api_key", this.jwt);
            request.addHeader("telegramUserId", this.telegramUserId);
            request.addHeader("os", URL_PARAM_OS);
            request.addHeader("ver", this.versionCode);
        }
    }

    /**
     * Sends Retrofit's log lines to the app Logger at debug level under the API tag.
     */
    static class ApiLogger implements RestAdapter.Log {
        @Override
        public void log(String message) {
            Logger.debug("API", message);
        }
    }

    /**
     * Maps each Retrofit failure to one of three exceptions. JwtTokenInvalidException triggers a
     * token refresh. ApiException carries the server's status string. The connectivity exception
     * is used when no error body can be read.
     */
    static class ApiErrorHandler implements ErrorHandler {
        @Override
        public Throwable handleError(RetrofitError cause) {
            Throwable throwable = null;

            // A null or unreadable body here leads to the connectivity branch below.
            io.swagger.client.model.Error parsed;
            try {
                parsed = (io.swagger.client.model.Error) cause.getBodyAs(io.swagger.client.model.Error.class);
            } catch (RuntimeException e) {
                parsed = null;
            }
            final io.swagger.client.model.Error error = parsed;
            if (error != null) {
                final String errorCode = error.getStatus();

                // The status match ignores case, so jwt_not_found also counts, and the HTTP status
                // code itself is not checked. Any other status, including null, becomes an
                // ApiException.
                if ("JWT_HAS_EXPIRED".equalsIgnoreCase(errorCode)
                        || "JWT_NOT_FOUND".equalsIgnoreCase(errorCode)) {
                    throwable = new JwtTokenInvalidException();
                }

                if (throwable == null) {
                    // Carries the status string and the underlying cause, not the RetrofitError
                    // itself.
                    throwable = new ApiException(error.getStatus(), cause.getCause());
                }
            } else {
                // Keeps the RetrofitError's message and its cause.
                throwable = new ApiConectivityExcetpion(cause.getLocalizedMessage(), cause.getCause());
            }

            return throwable;
        }
    }

    /**
     * Thrown when the server reports an expired or missing JWT; refreshAuthIfNecessary matches it
     * by type.
     */
    static class JwtTokenInvalidException extends RuntimeException {
    }

    /**
     * Thrown when no stored JWT is available, and matched by type in the same way.
     */
    static class JwtTokenMissingException extends RuntimeException {
    }

    /**
     * Delegates to GsonConverter, keeping its serialization and adding a plain-text fallback for
     * String results.
     */
    static class GsonConverterWrapper implements Converter {

        private GsonConverter converter;

        public GsonConverterWrapper(Gson gson) {
            converter = new GsonConverter(gson);
        }

        @Override
        public Object fromBody(TypedInput body, Type type) throws ConversionException {
            // The body is first copied into memory, because the stream may not be readable twice
            // and the bytes are needed again if Gson fails.
            final byte[] bodyBytes = readInBytes(body);
            TypedByteArray newBody = new TypedByteArray(body.mimeType(), bodyBytes);
            try {
                return converter.fromBody(newBody, type);
            } catch (ConversionException e) {
                // Only a JSON parse failure for a String target falls back to the raw text,
                // decoded with the platform default charset. Any other target type or failure is
                // rethrown.
                if (e.getCause() instanceof JsonParseException &&
                        type.equals(String.class)) {
                    return new String(bodyBytes);
                }
                throw e;
            }
        }

        @Override
        public TypedOutput toBody(Object object) {
            return converter.toBody(object);
        }

        /**
         * Reads until end of stream in chunks of up to 65535 bytes, and an empty body yields a
         * zero-length array. A read error becomes a ConversionException, and failures while
         * closing are ignored so they do not replace the result.
         */
        private byte[] readInBytes(TypedInput body)
                throws ConversionException {
            InputStream in = null;
            try {
                in = body.in();
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                byte[] buffer = new byte[0xFFFF];

                for (int len = in.read(buffer); len != -1; len = in.read(buffer)) {
                    os.write(buffer, 0, len);
                }
                os.flush();
                return os.toByteArray();
            } catch (IOException e) {
                throw new ConversionException(e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // Ignore.
                    }
                }
            }
        }
    }
}
