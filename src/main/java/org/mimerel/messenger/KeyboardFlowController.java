/*
 * Runs a gem-sending flow on top of DefaultFlowManager: it appends a pin-code check and a
 * transaction step to the base flow, restyles the flow's blocks, feeds the contact picker and
 * forwards analytics events. Control passes through two operation items in order: the first may
 * insert an auth block with a verifier before a progress block, and the second calls
 * executeTransaction, whose every path adds a success or failure block and then calls continueRun.
 * fetchContacts blocks its thread while MyUserList gathers users on the UI thread, so it must run
 * off the UI thread. It reads mLoadUsersRequest, which the constructor or setLoadRequest must have
 * set.
 */
package org.mimerel.messenger;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.mimerel.ITelegramHelper;
import org.mimerel.analytics.mixpanel.events.BaseEvent;
import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.util.BaseSubscriber;
import org.mimerel.domain.UseCaseFactory;
import org.mimerel.domain.useCases.offline.ReferralLinkUseCases;
import org.mimerel.getgems.R;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.util.Analytics;
import org.mimerel.util.Logger;
import org.mimerel.util.RxJavaUtil;
import org.mimerel.util.TelegramUserUtil;
import org.galrotor.DefaultFlowManager;
import org.galrotor.Event;
import org.galrotor.FlowManager;
import org.galrotor.attributes.AmountBlockAttributesDefault;
import org.galrotor.attributes.AuthPinCodeBlockAttributesDefault;
import org.galrotor.attributes.ContactBlockAttributesDefault;
import org.galrotor.attributes.FailureBlockAttributesDefault;
import org.galrotor.attributes.InProgressBlockAttributesDefault;
import org.galrotor.attributes.SuccessBlockAttributesDefault;
import org.galrotor.contacts.UserList;
import org.galrotor.entities.PinCodeAuthData;
import org.galrotor.entities.TransactionRequest;
import org.galrotor.interfaces.IUser;
import org.galrotor.interfaces.UserListCallback;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;

import rx.functions.Action0;

public class KeyboardFlowController extends DefaultFlowManager {

    private static final String TAG = KeyboardFlowController.class.getSimpleName();

    /**
     * Used only by MyUserList.load, to read all Telegram users from the database before the
     * UI-thread gathering.
     */
    private final ITelegramHelper mTelgramHelper;
    /**
     * Application context, so the controller keeps no reference to a short-lived activity; used
     * for strings, colours and referral links.
     */
    private Context mContext;
    /**
     * Passed to MyUserList.load on each fetchContacts; stays null unless the constructor got a
     * current user or setLoadRequest was called.
     */
    private LoadUsersRequest mLoadUsersRequest;

    /**
     * Creates the default load-everything request only when a current user is given.
     */
    public KeyboardFlowController(Context context, ITelegramHelper telgramHelper, TLRPC.User currentUser) {
        super(context);
        mTelgramHelper = telgramHelper;
        mContext = context.getApplicationContext();
        if (currentUser != null) {
            mLoadUsersRequest = new LoadUsersRequest();
        }
    }

    public void destroy() {
    }

    @Override
    protected void createFlow() {
        super.createFlow();

        // The first operation chooses the security path: with a stored gem pin code it inserts an
        // auth block at relative position 1 and its verifier at 2, so the verifier runs right
        // after the user enters a code; otherwise it goes straight to the progress block.
        addOperationFlowItem(new FlowManager.OperationalDelegate<Object>() {
            @Override
            public void run(Object metaData) {
                if (GeneralPreferences.getInstance().hasGemTxPinCode()) {
                    addRelativeItemFlow(1, authBlock(new PinCodeAuthData()));
                    addRelativeItemFlow(2, new FlowManager.OperationalDelegate<PinCodeAuthData>() {
                        @Override
                        public void run(PinCodeAuthData metaData) {
                            // The verifier reads the code the auth block collected; a match leads
                            // to the progress block.
                            String pincode = metaData.getPinCode();
                            if (SecuredPreference.getInstance().isPinCodeMatch(pincode)) {
                                addRelativeItemFlow(progressBlock("Processing Transaction..."));
                            } else {
                                // Ask for the pin code again until the attempts run out
                                if (metaData.getAttemptCounter() < 3) {
                                    // Reusing the same metaData keeps its attempt counter across
                                    // retries, and re-adding this delegate checks the next entry
                                    // the same way. The counter is only read here, so the auth
                                    // block decides how it grows; once it reaches 3 the flow ends
                                    // in a failure block.
                                    addRelativeItemFlow(1, authBlock(metaData));
                                    addRelativeItemFlow(2, this);
                                } else {
                                    addRelativeItemFlow(failureBlock("Transaction Failed"));
                                }
                            }
                            // Advances to the block just inserted.
                            continueRun();
                        }
                    });
                } else {
                    addRelativeItemFlow(progressBlock("Processing Transaction..."));
                }
                continueRun();
            }
        });

        // The second operation never calls continueRun itself; executeTransaction and the
        // callbacks it starts each call it after adding their result block.
        addOperationFlowItem(new FlowManager.OperationalDelegate<Object>() {
            @Override
            public void run(Object metaData) {
                executeTransaction(getTransactionRequest());
            }
        });
    }

    @NonNull
    @Override
    protected ContactBlockAttributesDefault createContactBlockAttributes() {
        // Starts from the base attributes and changes only the top bar colour; the other attribute
        // methods below likewise change only colours.
        ContactBlockAttributesDefault blockAttrs = super.createContactBlockAttributes();
        blockAttrs.setTopBarBackgroundColor(Theme.HEADER_COLOR);
        return blockAttrs;
    }

    @Override
    protected void fetchContacts(@NonNull UserListCallback callback) {
        // Builds the list synchronously: load returns only after the UI thread has filled the set,
        // and the callback then gets a UserList sorted by display name.
        UserList userList;
        MyUserList result = new MyUserList();
        result.load(mLoadUsersRequest);
        userList = result.toUserList();
        callback.onUsers(userList);
    }

    @NonNull
    @Override
    protected AmountBlockAttributesDefault createAmountBlockAttributes() {
        AmountBlockAttributesDefault blockAttrs = super.createAmountBlockAttributes();
        blockAttrs.setTopBarBackgroundColor(Theme.HEADER_COLOR);
        blockAttrs.setImageCircularBorderColor(ContextCompat.getColor(mContext, R.color.fab_main));
        return blockAttrs;
    }

    @NonNull
    @Override
    protected InProgressBlockAttributesDefault createInProgressBlockAttributes() {
        InProgressBlockAttributesDefault blockAttrs = super.createInProgressBlockAttributes();
        blockAttrs.setBackgroundColor(ContextCompat.getColor(mContext, R.color.fab_main));
        return blockAttrs;
    }

    @NonNull
    @Override
    protected FailureBlockAttributesDefault createFailureAttributes() {
        FailureBlockAttributesDefault blockAttrs = super.createFailureAttributes();
        blockAttrs.setBackgroundColor(ContextCompat.getColor(mContext, R.color.fab_main));
        return blockAttrs;
    }

    @NonNull
    @Override
    protected SuccessBlockAttributesDefault createSuccessAttributes() {
        SuccessBlockAttributesDefault blockAttrs = super.createSuccessAttributes();
        blockAttrs.setBackgroundColor(ContextCompat.getColor(mContext, R.color.fab_main));
        return blockAttrs;
    }

    @NonNull
    @Override
    protected AuthPinCodeBlockAttributesDefault createPinCodeAuthAttributes() {
        AuthPinCodeBlockAttributesDefault blockAttrs = super.createPinCodeAuthAttributes();
        blockAttrs.setBackgroundColor(ContextCompat.getColor(mContext, R.color.fab_main));

        return blockAttrs;
    }

    private void executeTransaction(TransactionRequest request) {
        IUser user = request.getUser();
        // Phone-book contacts have no Telegram id to send to, so they take the invite path; any
        // other user goes to executeInternalTransaction, which casts it to TelegramUser.
        if (user instanceof PhoneBookUser) {
            notifyInvalidUser(request);
        } else {
            executeInternalTransaction(request);
        }
    }

    /**
     * Used both for phone-book recipients and when the server reports an unknown destination. It
     * shows a failure block, fills the edit text with an invite naming the recipient, amount and
     * referral link, schedules the transaction UI to close after 5000, then advances the flow.
     */
    private void notifyInvalidUser(TransactionRequest request) {

        IUser user = request.getUser();

        Logger.info(TAG, "invite %s", user.getDisplayName());

        // The amount is formatted by the request's currency format and then suffixed, e.g. "2.5"
        // becomes "2.5 Gems" if the format prints it that way.
        final String value = request.getCurrency().getFormat().format(request.getValue()) +
                " " + "Gems";

        String editText = mContext.getString(R.string.KeyboardInviteUserViralText,
                user.getDisplayName(),
                value,
                ReferralLinkUseCases.getTransactionReferralUrl(mContext));

        addRelativeItemFlow(failureBlock("Unable to execute transaction, Go ahead send an invite"));
        notifyEditText(editText);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyCloseTransactionUi();
            }
        }, 5000);

        continueRun();
    }

    private void executeInternalTransaction(final TransactionRequest request) {
        final IUser user = request.getUser();
        // Converts the amount to whole units by multiplying by the coin factor; longValue() drops
        // any fraction, so 2.5 with a factor of 100 gives 250, while 0.005 with the same factor
        // gives 0.
        final long quantity = request.getValue().multiply(BigDecimal.valueOf(CoinWrapper.COIN.getValue())).longValue();
        // MyUserList only produces TelegramUser and PhoneBookUser, and executeTransaction has
        // already routed PhoneBookUser away, so for users from the picker this cast holds.
        Logger.info(TAG, "can make transaction to %s %s", user.getDisplayName(), ((TelegramUser) user).getUserId());

        // Sends to one Telegram id. The outcome is handled in doOnError and doOnCompleted; the
        // subscription is what starts the request.
        UseCaseFactory.getInstance().createGemsSendAsset()
                .setTelegramIds(Collections.singletonList(((TelegramUser) user).getUserId()))
                .setQuantity(quantity)
                .asObservable()
                .doOnError(new RxJavaUtil.OnError() {
                    @Override
                    public void onError(RxJavaUtil.InternalError error) {

                        String message = error.getReadableText();

                        // An unknown destination id means the recipient cannot receive gems, so it
                        // switches to the invite path, which adds its own failure block and
                        // continues the flow.
                        if ("DESTINATION_TELEGRAM_ID_NOT_FOUND".equals(message)) {
                            notifyInvalidUser(request);

                        } else {
                            // Connectivity failures show a localized message; any other error
                            // shows the readable text returned with it.
                            addRelativeItemFlow(failureBlock(error.isNetworkConnectivityException()
                                    ? mContext.getString(R.string.GemsNoDataHaveNetwork)
                                    : message));
                            continueRun();
                        }
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {

                        // The success message is built from a template with the sender's first
                        // name, the formatted amount and the recipient's name, then combined with
                        // the referral text by generateSendString.
                        final String value = request.getCurrency().getFormat().format(request.getValue()) +
                                " " + "Gems";

                        final String referralUrl = ReferralLinkUseCases.getTransactionReferralUrl(mContext);
                        final String text = mContext.getString(R.string.ViralSinglePersonBtcText, referralUrl);
                        final String templ = mContext.getString(R.string.GemsTransactionSuccessKeyboard,
                                TelegramUserUtil.getAppUser().getFirstName(),
                                value,
                                user.getDisplayName()
                        );

                        String editText = GetGems.getInstance().getServiceMessagesHelper().generateSendString(templ, text);

                        addRelativeItemFlow(successBlock("Transaction Successful"));
                        notifyEditText(editText);

                        // Closes after 1000, sooner than the 5000 used by the invite path.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyCloseTransactionUi();
                            }
                        }, 1000);

                        continueRun();
                    }
                })
                .subscribe(new BaseSubscriber(TAG));

    }

    /**
     * Replaces the request used by the next fetchContacts.
     */
    public void setLoadRequest(LoadUsersRequest loadRequest) {
        mLoadUsersRequest = loadRequest;
    }

    /**
     * Describes what MyUserList.load gathers. With loadAll set it adds Telegram contacts and
     * phone-book contacts, plus users, which when null are read from the database and then taken
     * from MessagesController. With loadAll cleared only users is used. load writes the fetched
     * users back into users, so a reused request skips the database read the next time.
     */
    public static class LoadUsersRequest {
        boolean loadAll;
        Collection<TLRPC.User> users;

        public LoadUsersRequest() {
            this(true, null);
        }

        public LoadUsersRequest(boolean loadAll, Collection<TLRPC.User> users) {
            this.loadAll = loadAll;
            this.users = users;
        }
    }

    /**
     * Copies every key and value of the flow event into a BaseEvent of the same type before
     * tracking it.
     */
    @Override
    protected void onAnalyticsEvent(Event event) {
        final String type = event.getType();
        BaseEvent analyticsEvent = new BaseEvent(type);
        for (String key : event.getKeyValues()) {
            Object o = event.get(key);
            analyticsEvent.put(key, o);
        }
        Analytics.track(analyticsEvent);
    }

    /**
     * Equality and hash use only the display name, so inside MyUserList's HashSet two Telegram
     * users with the same full name count as one. Because equals compares classes, it never equals
     * a PhoneBookUser with the same name.
     */
    static class TelegramUser implements IUser {

        TLRPC.User mUser;

        public TelegramUser(TLRPC.User user) {
            mUser = user;
        }

        public int getUserId() {
            return mUser.id;
        }

        @Override
        public String getDisplayName() {
            return extractDisplayName(mUser);
        }

        @Override
        public String getSubtitle() {
            // Picks the first non-empty of the phone number with "+" in front, the username with
            // "@", and otherwise the formatted first and last name.
            return !TextUtils.isEmpty(mUser.phone)
                    ? "+" + mUser.phone
                    : !TextUtils.isEmpty(mUser.username)
                    ? "@" + mUser.username : ContactsController.formatName(mUser.first_name, mUser.last_name);
        }

        @Override
        public Uri getThumbnailPhotoUri() {
            return null;
        }

        @Override
        public String toString() {
            return "[" + getDisplayName() + "]";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TelegramUser that = (TelegramUser) o;

            // Null-safe comparison of display names: two null names are equal, and a null name
            // never equals a non-null one.
            return !(getDisplayName() != null ? !getDisplayName().equals(that.getDisplayName()) : that.getDisplayName() != null);
        }

        @Override
        public int hashCode() {
            return getDisplayName() != null ? getDisplayName().hashCode() : 0;
        }

        public static String extractDisplayName(TLRPC.User user) {
            return TelegramUserUtil.getFulltname(user);
        }
    }

    /**
     * Wraps a device phone-book contact; like TelegramUser, its equality and hash rest only on the
     * display name.
     */
    static class PhoneBookUser implements IUser {

        private final ContactsController.Contact mContact;

        public PhoneBookUser(ContactsController.Contact phoneContact) {
            mContact = phoneContact;
        }

        @Override
        public String getDisplayName() {
            return extractDisplayName(mContact);
        }

        @Override
        public String getSubtitle() {
            // Shows the first phone number listed for the contact.
            return mContact.phones.get(0);
        }

        @Override
        public Uri getThumbnailPhotoUri() {
            return null;
        }

        @Override
        public String toString() {
            return "[" + getDisplayName() + "]";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PhoneBookUser that = (PhoneBookUser) o;

            return !(getDisplayName() != null ? !getDisplayName().equals(that.getDisplayName()) : that.getDisplayName() != null);
        }

        @Override
        public int hashCode() {
            return getDisplayName() != null ? getDisplayName().hashCode() : 0;
        }

        /**
         * "Ann" and "Lee" give "Ann Lee", and "Ann" with no last name gives "Ann". Otherwise the
         * last name is returned, which is null when both names are null, and MyUserList then skips
         * that contact through its isEmpty check.
         */
        public static String extractDisplayName(ContactsController.Contact user) {

            if (user.first_name != null && user.last_name != null) {
                return user.first_name + " " + user.last_name;
            } else if (user.first_name != null && user.last_name == null) {
                return user.first_name;
            } else {
                return user.last_name;
            }
        }
    }

    /**
     * A HashSet, so users with the same class and display name collapse to a single entry.
     */
    class MyUserList extends HashSet<IUser> {

        // Blocks the calling thread until the users have been collected on the UI thread
        public void load(final LoadUsersRequest request) {
            // Released by the UI-thread task once the set is filled; acquiring it at the end makes
            // load synchronous.
            final Semaphore semaphore = new Semaphore(0);

            // The calling thread, never the UI thread, waits for the database read, which runs
            // only when loading everything with no users given.
            if (request.loadAll && request.users == null) {
                final Semaphore databaseSemaphore = new Semaphore(0);
                mTelgramHelper.loadAllTelegramUsersFromDatabase()
                        .doOnTerminate(new Action0() {
                            @Override
                            public void call() {
                                databaseSemaphore.release();
                            }
                        })
                        .subscribe(new BaseSubscriber(TAG));

                // Waits for the database load so that getUsers() on the UI thread includes the
                // users it loaded.
                try {
                    databaseSemaphore.acquire();
                } catch (InterruptedException e) {
                    Logger.logException(TAG, e);
                }
            }

            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {

                    // Keyed by Telegram id, so a user found among the contacts and also in
                    // request.users is kept once, with the later put winning.
                    Map<Integer, IUser> contactIds = new HashMap<>();
                    // Clearing first means a reused list holds only this load's users.
                    clear();

                    if (request.loadAll) {

                        // Each contact id is resolved through MessagesController; ids it does not
                        // know, or users with an empty name, are skipped.
                        for (TLRPC.TL_contact contact : ContactsController.getInstance().contacts) {
                            TLRPC.User user = MessagesController.getInstance().getUser(contact.user_id);
                            if (user != null && !TextUtils.isEmpty(TelegramUser.extractDisplayName(user))) {
                                contactIds.put(user.id, new TelegramUser(user));
                            }
                        }

                        ArrayList<ContactsController.Contact> phoneContacts = ContactsController.getInstance().phoneBookContacts;
                        for (ContactsController.Contact contact : phoneContacts) {
                            if (!TextUtils.isEmpty(PhoneBookUser.extractDisplayName(contact))) {
                                add(new PhoneBookUser(contact));
                            }
                        }

                        // The database was read above when no users were given; given users are
                        // used whether or not loadAll is set.
                        if (request.users == null) {

                            // Stores the fetched users back into the request, which is what makes
                            // later loads with this request skip the database read.
                            request.users = MessagesController.getInstance().getUsers().values();
                        }
                    }

                    for (TLRPC.User user : request.users) {
                        // Bots, the two listed ids and nameless users are left out.
                        if (!user.bot &&
                                user.id != 777000 &&
                                user.id != 333000 &&
                                !TextUtils.isEmpty(TelegramUser.extractDisplayName(user))) {
                            contactIds.put(user.id, new TelegramUser(user));
                        }
                    }

                    // Telegram users are added after the phone-book users. Since equality also
                    // checks the class, a phone contact and a Telegram user with the same name
                    // both stay.
                    List<IUser> result = new ArrayList<>(contactIds.values());

                    addAll(result);

                    // Lets the waiting load call return.
                    semaphore.release();
                }
            });

            try {
                // If interrupted, the exception is only logged and load returns, possibly before
                // the set has been filled.
                semaphore.acquire();
            } catch (InterruptedException e) {
                Logger.logException(TAG, e);
            }
        }

        /**
         * Copies the unordered set into a UserList and sorts it, so the picker shows users ordered
         * by display name.
         */
        UserList toUserList() {
            UserList userList = new UserList();
            for (IUser user : this) {
                userList.add(user);
            }

            userList.sortByDisplayName();
            return userList;
        }
    }
}
