/*
 * Drives a payment flow made of blocks: a contact picker, then an amount entry, with auth,
 * progress, success and failure blocks built on demand. Each block comes from a pair of abstract
 * factories, one for the block and one for its attributes, and the final factory methods here join
 * the pair. Every result a block reports goes through onBlockResultChanged. That method stores the
 * result in the shared DataCollector, passes it to the onBlockResult hook and raises an analytics
 * event that ends in onAnalyticsEvent. start must run before blocks report results, because it
 * creates the collector and the SMS receiver used for OTP auth; stop releases both.
 */
package org.galrotor;

import android.content.Context;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.Html;
import android.text.Spannable;

import java.util.ArrayList;
import java.util.List;

import org.galrotor.attributes.Attributes;
import org.galrotor.attributes.interfaces.AmountBlockAttributes;
import org.galrotor.attributes.interfaces.AuthOtpBlockAttributes;
import org.galrotor.attributes.interfaces.AuthPasswordBlockAttributes;
import org.galrotor.attributes.interfaces.AuthPinCodeBlockAttributes;
import org.galrotor.attributes.interfaces.AuthUsernamePasswordBlockAttributes;
import org.galrotor.attributes.interfaces.ContactBlockAttributes;
import org.galrotor.attributes.interfaces.FailureBlockAttributes;
import org.galrotor.attributes.interfaces.InProgressBlockAttributes;
import org.galrotor.attributes.interfaces.SuccessBlockAttributes;
import org.galrotor.blocks.AmountBlock;
import org.galrotor.blocks.AuthBlock;
import org.galrotor.blocks.AuthOtpBlock;
import org.galrotor.blocks.AuthPasswordBlock;
import org.galrotor.blocks.AuthPinCodeBlock;
import org.galrotor.blocks.AuthUsernamePasswordBlock;
import org.galrotor.blocks.Block;
import org.galrotor.blocks.CompleteBlock;
import org.galrotor.blocks.ContactBlock;
import org.galrotor.blocks.InProgressBlock;
import org.galrotor.contacts.UserList;
import org.galrotor.entities.AmountData;
import org.galrotor.entities.AuthData;
import org.galrotor.entities.ContactData;
import org.galrotor.entities.Data;
import org.galrotor.entities.OtpAuthData;
import org.galrotor.entities.PasswordAuthData;
import org.galrotor.entities.PinCodeAuthData;
import org.galrotor.entities.TransactionRequest;
import org.galrotor.entities.UserListData;
import org.galrotor.entities.UsernamePasswordAuthData;
import org.galrotor.interfaces.UserListCallback;
import org.galrotor.recievers.OtpListener;
import org.galrotor.util.DataCollector;
import org.galrotor.util.ViewUtil;

/**
 * Defines the flow of the view<br/>
 * , extend it and write your implementation to customise the different blocks<br/>
 * order blocks in the different ways to suit your needs<br/>
 * modify the type of auth blocks and their order if needed<br/>
 * make use of the code base PayKey provides to make your implementation as easy as possible
 *
 */
abstract class BaseFlowManager extends FlowManager {


    /**
     * Holds the Data results reported so far. It is created in start from the settings and set to
     * null in stop, and late contact fetches use that null to detect that the flow has ended.
     */
    private DataCollector mDataCollector;

    /**
     * AuthData objects already shown in an auth block, compared with contains (equals). Showing an
     * equal object again counts as a retry instead of adding a new entry.
     */
    private List<AuthData> mAuthenticationList = new ArrayList<>();

    /**
     * SMS receiver registered in start; createAuthBlock connects it to an OTP block so that a code
     * arriving by SMS can be parsed and handed to that block.
     */
    private OtpListener mOtpListener;


    //-----------------------------------------------------------
    // Creator
    //-----------------------------------------------------------


    public BaseFlowManager(Context context) {
        super(context);
    }



    //-----------------------------------------------------------
    // Public
    //-----------------------------------------------------------


    @Override
	final void start() {
        // ViewUtil is initialised with the context first, then the collector and the SMS receiver
        // are set up. All of this happens before FlowManager's own start runs, so anything that
        // start triggers finds them in place.
        ViewUtil.init(mContext);

        mDataCollector = new DataCollector(getSettings());
        mOtpListener = new OtpListener();
        // The receiver listens for the system SMS_RECEIVED broadcast for the whole started period;
        // stop unregisters it with the same context.
        mContext.registerReceiver(mOtpListener, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

        super.start();
	}

	@Override
	final void stop() {
		// FlowManager stops first. Only then is the SMS receiver detached from its parse listener,
		// stopped and unregistered, so no OTP callback reaches a block after the flow has stopped.
		super.stop();

		if (mOtpListener != null) {
            mOtpListener.setOnParseOtpFromSmsListener(null);
            mOtpListener.stop();
            mContext.unregisterReceiver(mOtpListener);
        }

        // With the collector dropped, pending contact callbacks in runFetchContacts return without
        // reporting. getTransactionRequest and onBlockResultChanged need start to run again before
        // they can be used.
        mDataCollector = null;
	}

	/**
	 * Builds the request from the ContactData and AmountData the collector holds, each looked up
	 * by class. Call it only between start and stop, because the collector is null at other times.
	 */
	protected final TransactionRequest getTransactionRequest() {
		ContactData contact = (ContactData) mDataCollector.getDataByClass(ContactData.class);
		AmountData amount = (AmountData) mDataCollector.getDataByClass(AmountData.class);
		return TransactionRequest.with(contact, amount);
	}


    /**
     * The default flow has two blocks in this order: the contact block, whose delegate starts
     * fetching contacts once its view holder is created, then the amount block.
     */
    @Override
    protected void createFlow() {

        // select contact
        addFlowItem(contactBlock()
                .setDelegate(new Block.Delegate() {

                                @Override
                                public void onBlockCreated(Block.ViewHolder vh) {
                                    BaseFlowManager.this.runFetchContacts();
                                }
                            })
        );

        // type amount
        addFlowItem(amountBlock());
    }


    //-----------------------------------------------------------
    // Block factory methods
    //-----------------------------------------------------------


    public final ContactBlock contactBlock() {
        // The attributes are created first and reach the block through setAttributes once the
        // block exists.
        ContactBlockAttributes attrs = createContactBlockAttributes();
        ContactBlock block = createContactBlock();
        block.setAttributes(attrs);

        return block;
    }


    public final AmountBlock amountBlock() {
        AmountBlock block = createAmountBlock();
        AmountBlockAttributes attrs = createAmountBlockAttributes();
        block.setAttributes(attrs);
        return block;
    }

    /**
     * Returns null when authData is none of the four supported auth types, and then the retry list
     * is left untouched. For a known type the first call records authData, and each later call
     * with an equal object increments its retry count; showing a PIN block for the same data three
     * times raises the count twice.
     */
    public final Block authBlock(AuthData authData) {
        AuthBlock block = createAuthBlock(authData);

        if (block != null) {
            if (mAuthenticationList.contains(authData)) {
                authData.incrementRetry();
            }
            else {
                mAuthenticationList.add(authData);
            }

            block.setAuthData(authData);
        }

        return block;
    }


    /**
     * Resolves the string resource and parses it as HTML; the resulting Spanned selects the
     * CharSequence overload. The built block is not returned, so callers that need it should use
     * the CharSequence overload.
     */
    public final void progressBlock(@StringRes int resid) {
        progressBlock(Html.fromHtml(mContext.getString(resid)));
    }

    /**
     * Only widens the argument to CharSequence so that the overload which builds the block is
     * chosen; the block it returns is discarded.
     */
    public final void progressBlock(Spannable text) {
        progressBlock((CharSequence) text);
    }

    /**
     * Creates the block, sets the text on fresh attributes and applies them. Unlike success and
     * failure, building a progress block raises no analytics event.
     */
    public final Block progressBlock(CharSequence text) {
        Block view = createInProgressBlock();
        InProgressBlockAttributes attrs = createInProgressBlockAttributes();
        attrs.setText(text);
        view.setAttributes(attrs);

        return view;
    }


    public final void successBlock(@StringRes int resid) {
        successBlock(Html.fromHtml(mContext.getString(resid)));
    }

    public final void successBlock(Spannable text) {
        successBlock((CharSequence) text);
    }

    public final Block successBlock(CharSequence text) {
        Block view = createSuccessBlock();
        SuccessBlockAttributes attrs = createSuccessAttributes();
        attrs.setText(text);
        view.setAttributes(attrs);

        // Each success block built raises one TX_FLOW_SUCCESS event, so building it twice reports
        // two successes.
        mAnalytics.onEvent(new Event(BaseAnalytics.TX_FLOW_SUCCESS));

        return view;
    }


    public final void failureBlock(@StringRes int resid) {
        failureBlock(Html.fromHtml(mContext.getString(resid)));
    }

    public final void failureBlock(Spannable text) {
        failureBlock((CharSequence) text);
    }

    public final Block failureBlock(CharSequence text) {
        Block view = createFailureBlock();
        FailureBlockAttributes attrs = createFailureAttributes();
        attrs.setText(text);
        view.setAttributes(attrs);

        // Each failure block built raises one TX_FLOW_FAILURE event through mAnalytics.
        mAnalytics.onEvent(new Event(BaseAnalytics.TX_FLOW_FAILURE));

        return view;
    }


    //-----------------------------------------------------------
    // Block Result
    //-----------------------------------------------------------

    @Override
    protected final boolean onBlockResultChanged(Data data) {
        // The data is stored before the hook and analytics run, so onBlockResult and anything that
        // reads the collector already see it. Because this line uses the collector, the method
        // must run between start and stop.
        mDataCollector.add(data);

        onBlockResult(data);

        // The type checks below are independent ifs, so data matching more than one type gets the
        // event of the last match. Data matching none raises no event.
        Event event = null;

        if (data instanceof ContactData) {
            event = new Event(BaseAnalytics.RECIPIENT_SELECTED_EVENT);
            // The recipient event carries the selected user's display name.
            event.putAttribute("name", ((ContactData) data).getUser().getDisplayName());
        }

        if (data instanceof AmountData) {
            event = new Event(BaseAnalytics.AMOUNT_CONFIRMED_EVENT);
            // The amount is formatted with its own Currency; a value of 3.456 with symbol $ gives
            // the attribute "$3.46".
            String amount = ((AmountData) data).getCurrency().format(((AmountData) data).getValue());
            event.putAttribute("amount", amount);
        }

        // credentials are never passed on to analytics
        if (data instanceof PinCodeAuthData) {
            // Auth events record only which auth type was submitted, under the type attribute.
            event = new Event(BaseAnalytics.AUTH_REQUEST_EVENT);
            event.putAttribute("type", "pincode");
        }

        if (data instanceof OtpAuthData) {
            event = new Event(BaseAnalytics.AUTH_REQUEST_EVENT);
            event.putAttribute("type", "otp");
        }

        if (data instanceof PasswordAuthData) {
            event = new Event(BaseAnalytics.AUTH_REQUEST_EVENT);
            event.putAttribute("type", "password");
        }

        if (data instanceof UsernamePasswordAuthData) {
            event = new Event(BaseAnalytics.AUTH_REQUEST_EVENT);
            event.putAttribute("type", "username_password");
        }

        if (event != null) {
            mAnalytics.onEvent(event);
        }

        // Always reports the result as handled.
        return true;
    }

    /**
     * Hook called with each result right after it is stored; it does nothing by default.
     */
    protected void onBlockResult(Data data) {}

    //-----------------------------------------------------------
    // Analytics
    //-----------------------------------------------------------

    @Override
    @NonNull
    protected Analytics createAnalytics() {
        // Wraps the onAnalyticsEvent hook in a BaseAnalytics, so every event passed to the
        // returned tracker ends up in that hook.
        return new BaseAnalytics() {

            @Override
            public void onEvent(Event event) {
                BaseFlowManager.this.onAnalyticsEvent(event);
            }
        };
    }

    /**
     * Returns null before start and after stop.
     */
    protected final DataCollector getDataCollector() {
        return mDataCollector;
    }


    //-----------------------------------------------------------
    // Helpers
    //-----------------------------------------------------------

    protected void onAnalyticsEvent(Event event) {}

    /**
     * runFetchContacts runs this on a worker thread. The result is moved to the UI thread
     * afterwards, so implementations may deliver the users through the callback from any thread.
     */
    protected abstract void fetchContacts(UserListCallback listCallback);

    /**
     * Fetching runs on a worker, and the result goes back to the UI thread before it is stored, so
     * the collector is only updated on the UI thread.
     */
    public final void runFetchContacts() {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                fetchContacts(new UserListCallback() {
                    @Override
                    public void onUsers(final UserList list) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The flow may have stopped while contacts were loading; a null
                                // collector means stop has run, so the list is dropped.
                                if (mDataCollector == null) {
                                    return;
                                }
                                // The list takes the same path as block results, so it is stored
                                // in the collector and reaches onBlockResult.
                                Data data = new UserListData(list);
                                BaseFlowManager.this.onBlockResultChanged(data);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Returns mSettings, which start uses to build the DataCollector.
     */
    public final PayKeyImpl.Settings getSettings() {
        return mSettings;
    }

    //-----------------------------------------------------------
    // Blocks View
    //-----------------------------------------------------------

    @NonNull
    protected abstract ContactBlockAttributes createContactBlockAttributes();

    /**
     * Each create method below must return a non-null object, because the final factory methods
     * call setAttributes on what it returns without checking.
     */
    @NonNull
    protected abstract ContactBlock createContactBlock();

    @NonNull
    protected abstract AmountBlockAttributes createAmountBlockAttributes();

    @NonNull
    protected abstract AmountBlock createAmountBlock();

    @NonNull
    protected abstract AuthPinCodeBlockAttributes createPinCodeAuthAttributes();

    @NonNull
    protected abstract AuthPinCodeBlock createPinCodeAuthBlock();

    @NonNull
    protected abstract AuthOtpBlockAttributes createOtpCodeAuthAttributes();

    @NonNull
    protected abstract AuthOtpBlock createOtpAuthBlock();

    @NonNull
    protected abstract AuthPasswordBlockAttributes createPasswordAuthBlockAttributes();

    @NonNull
    protected abstract AuthPasswordBlock createPasswordAuthBlock();

    @NonNull
    protected abstract AuthUsernamePasswordBlockAttributes createUsernamePasswordAuthBlockAttributes();

    @NonNull
    protected abstract AuthUsernamePasswordBlock createUsernamePasswordAuthBlock();

    @NonNull
    protected abstract InProgressBlockAttributes createInProgressBlockAttributes();

    @NonNull
    protected abstract InProgressBlock createInProgressBlock();

    @NonNull
    protected abstract SuccessBlockAttributes createSuccessAttributes();

    @NonNull
    protected abstract CompleteBlock createSuccessBlock();

    @NonNull
    protected abstract FailureBlockAttributes createFailureAttributes();

    @NonNull
    protected abstract CompleteBlock createFailureBlock();


    //-----------------------------------------------------------
    // Utils
    //-----------------------------------------------------------

    private AuthBlock createAuthBlock(AuthData authData) {
        // Picks the block and attributes that match the AuthData subtype. Any other subtype leaves
        // both null, and the method returns null.
        AuthBlock block = null;
        Attributes attrs = null;

        if (authData instanceof PinCodeAuthData) {
            block = createPinCodeAuthBlock();
            attrs = createPinCodeAuthAttributes();
        }
        else if (authData instanceof OtpAuthData) {
            block = createOtpAuthBlock();

            AuthOtpBlockAttributes otpAttrs = createOtpCodeAuthAttributes();
            attrs = otpAttrs;

            // The SMS receiver is connected only when it exists and the attributes supply a parse
            // listener; otherwise the OTP block works without reading SMS.
            if (mOtpListener != null && otpAttrs.getOnParseOtpFromSmsListener() != null) {

                mOtpListener.setOnParseOtpFromSmsListener(otpAttrs.getOnParseOtpFromSmsListener());
                // The cast holds because the block was just created by createOtpAuthBlock. Parsed
                // codes go to this block, and the receiver starts only after both listeners are
                // set.
                mOtpListener.setOnOtpCodeListener((AuthOtpBlock)block);
                mOtpListener.start();
            }
        }
        else if (authData instanceof PasswordAuthData) {
            block = createPasswordAuthBlock();
            attrs = createPasswordAuthBlockAttributes();
        }
        else if (authData instanceof UsernamePasswordAuthData) {
            block = createUsernamePasswordAuthBlock();
            attrs = createUsernamePasswordAuthBlockAttributes();
        }

        // Attributes are applied only when a block was made.
        if (block != null) {
            block.setAttributes(attrs);
        }

        return block;
    }

    /*keys & functions for analytics tracking*/
    public class BaseAnalytics extends Analytics {

        /**
         * Event names the flow uses for recipient, amount, outcome and auth events. They can be
         * declared in this inner class because they are compile-time constants.
         */
        public static final String AMOUNT_CONFIRMED_EVENT = "amount_confirmed";

        public static final String RECIPIENT_SELECTED_EVENT = "recipient_selected";

        public static final String TX_FLOW_SUCCESS = "tx_flow_succeed";

        public static final String TX_FLOW_FAILURE = "tx_flow_failed";

        public static final String AUTH_REQUEST_EVENT = "authentication_request";

        public static final String AUTH_SUCCESS_REQUEST_EVENT = "authentication_request_succeed";

        public static final String AUTH_FAILURE_REQUEST_EVENT = "authentication_request_failed";

        /**
         * Does nothing by default; createAnalytics overrides it to forward events.
         */
        @Override
        public void onEvent(Event event) {

        }
    }

}
