/*
 * Shows a two-wallet screen, one for bitcoin and one for gems, each with its own pull-to-refresh
 * transaction list under a parallax balance header, with only one list visible at a time. The
 * fragment acts as the presenter's view: the presenter pushes transactions, balances and sync
 * progress in through the IWalletPresenterView methods, and each call is routed to the ViewHolder
 * whose wallet matches. User actions flow the other way, with pull-to-refresh, the floating action
 * buttons and the currency toggle calling back into the WalletPresenter. Holders are created in
 * onFragmentCreate, bound to views in createView and torn down in onFragmentDestroy. mViewHolders
 * must keep the bitcoin holder at index 0 and the gem holder at index 1.
 */
package org.mimerel.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.ObservableScrollState;
import com.marshalchen.ultimaterecyclerview.ObservableScrollViewCallbacks;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.mimerel.GetGemsLib;
import org.mimerel.analytics.mixpanel.events.BaseEvent;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.Product;
import org.mimerel.data.entities.Transaction;
import org.mimerel.data.entities.TransactionList;
import org.mimerel.data.entities.wallets.BtcWallet;
import org.mimerel.data.entities.wallets.GemWallet;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.messenger.GetGems;
import org.mimerel.presentation.interfaces.IWalletPresenterView;
import org.mimerel.presentation.preferances.BitcoinPreference;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.presentation.presenters.PresenterFactory;
import org.mimerel.presentation.presenters.WalletPresenter;
import org.mimerel.ui.Components.GemsAvatarDrawable;
import org.mimerel.ui.dialogs.TransactionDetailsDialog;
import org.mimerel.ui.helpers.WalletFabHelper;
import org.mimerel.ui.recyclerView.GemsUltimateRecyclerView;
import org.mimerel.ui.views.GemsWalletCurrencyLayout;
import org.mimerel.util.Analytics;
import org.mimerel.util.Logger;
import org.mimerel.util.SharedPrefUtil;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.AnimationCompat.ViewProxy;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.BackupImageView;

public class GemsWalletActivity extends BaseFragment implements GemMainActivity.PageSelectionListener, NotificationCenter.NotificationCenterDelegate, IWalletPresenterView {
    /**
     * Positions in mViewHolders and values of mCurrentTabType. The holder list is filled in this
     * order in onFragmentCreate, and setWallet finds the other holder as 1 minus the current
     * index, so the two values must stay 0 and 1.
     */
    private static final int BTC_WALLET_INDEX = 0;
    private static final int GEM_WALLET_INDEX = 1;

    /**
     * Menu id of the toggle item built in createView. That item starts hidden, and the toggle the
     * user actually sees is the one onPageEntered adds.
     */
    private static final int TOGGLE_CURRENCY = 100;

    private static final int WALLET_INFO_LAYOUT = R.layout.wallet_info_layout;
    private static final int WALLET_STICKY_HEADER_LAYOUT = R.layout.wallet_sticky_header_layout;
    private static final int WALLET_TRANSACTION_LIST_ROW_LAYOUT = R.layout.wallet_transaction_layout;

    private static final String TAG = GemsWalletActivity.class.getSimpleName();
    /**
     * The full format, year and month name, is used for months outside the current year; the short
     * one, month name only, for earlier months of the current year.
     */
    private static final SimpleDateFormat HEADER_FULL_DATE_FORMAT = new SimpleDateFormat("yyyy MMMM", Locale.getDefault());
    private static final SimpleDateFormat HEADER_DATE_FORMAT = new SimpleDateFormat("MMMM", Locale.getDefault());

    /**
     * The exchange rate in the header shows at most three decimals, so 12.34567 prints as 12.346.
     * BTC amounts in rows keep up to five decimals with a leading digit, so 0.1234567 prints as
     * 0.12346 and 2 prints as 2.
     */
    private static final DecimalFormat EXCHANGE_DECIMAL_FORMAT = new DecimalFormat("#.###");
    private static final DecimalFormat BTC_DECIMAL_FORMAT = new DecimalFormat("0.#####");

    /**
     * Which wallet is shown, as BTC_WALLET_INDEX or GEM_WALLET_INDEX. It is set before createView
     * by newInstance and flipped by toggleWallet.
     */
    private int mCurrentTabType = 0;
    private ActionBarMenuItem mCurrencyToggleActionBarItem;
    private WalletFabHelper mWalletFabHelper;
    private WalletPresenter mWalletPresenter;
    /**
     * Holder of the visible list. It is null until setWallet runs in createView, so callbacks that
     * may arrive earlier check it first.
     */
    private ViewHolder mCurrentViewHolder;

    private List<ViewHolder> mViewHolders = new ArrayList<>();

    public static GemsWalletActivity newInstance() {
        return new GemsWalletActivity();
    }

    public static GemsWalletActivity newInstance(Wallet currentWallet) {
        GemsWalletActivity activity = new GemsWalletActivity();
        // A null wallet, or any wallet that is not a BtcWallet, opens the gem tab; only a
        // BtcWallet opens the bitcoin tab.
        activity.mCurrentTabType = (currentWallet != null && currentWallet instanceof BtcWallet) ? BTC_WALLET_INDEX : GEM_WALLET_INDEX;
        return activity;
    }

    @Override
    public boolean onFragmentCreate() {

        // Registers for updateInterfaces so transaction rows can be redrawn; onFragmentDestroy
        // removes the observer. The bitcoin holder is added before the gem holder so that list
        // positions match the index constants.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateInterfaces);
        mViewHolders.add(new BtcViewHolder());
        mViewHolders.add(new GemViewHolder());

        // The presenter is created here, before any view exists; createView later hands the
        // fragment to it through initializeView.
        setPresenter(mWalletPresenter = PresenterFactory.getInstance().createWalletPresenter());

        return super.onFragmentCreate();
    }

    @Override
    public void onPause() {
        super.onPause();

        // mWalletFabHelper exists only after createView, so a pause before the view is built skips
        // the collapse.
        if(mWalletFabHelper != null) {
            mWalletFabHelper.collapseContent(false);
        }
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();

        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateInterfaces);

        // Every holder gets destroy; for the bitcoin holder this dismisses a sync snackbar that is
        // still showing.
        for(ViewHolder viewHolder : mViewHolders) {
            viewHolder.destroy();
        }
    }

    @Override
    public View createView(Context context) {

        disableSwipeBack();

        ActionBarMenu menu = actionBar.createMenu();

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(context.getString(org.mimerel.getgems.R.string.GemMainTitleWallet));

        // This item starts hidden with View.GONE and would toggle the wallet if it were shown.
        ActionBarMenuItem item = menu.addItem(TOGGLE_CURRENCY, R.drawable.ic_action_currency_gem);
        item.setVisibility(View.GONE);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWallet();
            }
        });

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled here, closing the fragment. The toggle items react through
                // their own click listeners instead.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // Runs the page-entry setup now, which adds the visible toggle item. On first creation
        // mCurrentViewHolder and mWalletFabHelper are still null, so only the item setup and the
        // analytics event take effect.
        onPageEntered(menu);

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        fragmentView = layoutInflater.inflate(R.layout.gems_wallet_new_new_layout, null);

        FrameLayout view = (FrameLayout) fragmentView;


        // Holders must be bound to fragmentView before setWallet below. setWallet calls
        // refreshData, which writes into the header views that init looks up.
        for(ViewHolder viewHolder : mViewHolders) {
            viewHolder.init(fragmentView);
        }

        mWalletFabHelper = new WalletFabHelper(view);

        // Both FAB actions pass the wallet of the visible holder, so they act on whichever tab is
        // shown at the moment of the tap.
        mWalletFabHelper.setItemClickListener(new WalletFabHelper.FabItemClickListener() {
            @Override
            public void onSendClick() {
                mWalletPresenter.onSendMoneyButtonClick( mCurrentViewHolder.getWallet());
            }

            @Override
            public void onRequestClick() {
                mWalletPresenter.onQrImageButtonClick(mCurrentViewHolder.getWallet());
            }
        });

        // The FAB helper must exist before this call because setWallet passes the wallet to it.
        // initializeView follows so the presenter receives a fully built view.
        setWallet(mCurrentTabType == BTC_WALLET_INDEX? GetGems.btc() : GetGems.gem(), false);

        mWalletPresenter.initializeView(this);

        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Only updateInterfaces notifications whose integer mask has the bit with value 2 set
        // cause a redraw, and only of the visible holder. A mask of 3 redraws; a mask of 4 does
        // not.
        if (id == NotificationCenter.updateInterfaces) {
            int mask = (Integer)args[0];
            if ((mask & 2) != 0) {

                Logger.info(TAG, "updateInterfaces");

                if(mCurrentViewHolder != null) {
                    mCurrentViewHolder.notifyDataSetChanged();
                }
            }
        }
    }

    //region Private methods
    private void setWallet(Wallet wallet, boolean animated) {

        // Looks up the holder for the wallet, then updates the toggle icon, the balance header and
        // the FAB target before switching which list is visible.
        mCurrentViewHolder = getViewHolder(wallet);
        if(mCurrentViewHolder == null) {
            return;
        }

        updateCurrencyIcon(wallet);

        mCurrentViewHolder.refreshData();
        mWalletFabHelper.setWallet(wallet);
        mWalletFabHelper.showFAB(false);
        mCurrentViewHolder.setVisibility(View.VISIBLE);
        // With exactly two holders, 1 minus the current index gives the other one: index 0 hides
        // index 1, and index 1 hides index 0.
        mViewHolders.get(1-mViewHolders.indexOf(mCurrentViewHolder)).setVisibility(View.GONE);

    }

    private ViewHolder getViewHolder(Wallet wallet) {
        // Only GemWallet instances select the gem holder; everything else, including null, gets
        // the bitcoin holder.
        return wallet instanceof GemWallet ? mViewHolders.get(GEM_WALLET_INDEX) : mViewHolders.get(BTC_WALLET_INDEX);
    }

    private void updateCurrencyIcon(Wallet wallet) {
        // The icon shows the wallet a tap would switch to. On the bitcoin tab it is the gem icon;
        // on the gem tab it is the bits or BTC icon, depending on the bitcoin wallet's display
        // currency. nextIcon stays 0 for other wallet types or when no toggle item exists, and the
        // icon is then left unchanged.
        int nextIcon = 0;
        if(wallet instanceof BtcWallet) {

            nextIcon =  R.drawable.ic_action_currency_gem;

        } else if (wallet instanceof GemWallet && mCurrencyToggleActionBarItem != null) {

            nextIcon = GetGems.btc().getDisplayCurrency() == Currency.BITS ?
                           R.drawable.ic_action_currency_bits : R.drawable.ic_action_currency_btc;
        }

        if(nextIcon != 0 && mCurrencyToggleActionBarItem != null) {
            mCurrencyToggleActionBarItem.setIcon(nextIcon);
        }
    }
    //endregion

    //region IWalletPresenterView methods
    @Override
    public void openQRCodeActivity(Bundle extras) {
        // Called by the presenter after the request button is pressed; the extras are passed
        // unchanged to the new fragment.
        presentFragment(new GemsRequestAssetActivity(extras), false, true);
    }

    @Override
    public void openSendToAddressActivity(Bundle extras) {
        presentFragment(new GemsSendToAddressActivity(extras), false, true);
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        // Applies only to the visible list; the refresh state of the hidden list is not touched.
        if(mCurrentViewHolder != null) {
            mCurrentViewHolder.setRefreshing(isRefreshing);
        }
    }

    @Override
    public Context getContext() {
        return getParentActivity();
    }

    @MainThread
    @Override
    public void showTransactions(final List<Transaction> transactions, final Wallet wallet) {

        // Presenter results may arrive off the UI thread, so the list update is posted to it. The
        // holder is chosen by the wallet argument, so a result for the hidden wallet still fills
        // that wallet's list.
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                getViewHolder(wallet).showTransactions(transactions);
            }
        });
    }

    @Override
    public void refreshBalances(Wallet wallet) {
        // Redraws the header of the holder matching the wallet, whether it is visible or not.
        getViewHolder(wallet).refreshData();
    }

    @Override
    public void hideSpvSync() {
        // SPV sync state belongs only to the bitcoin holder, which is fetched by its fixed index
        // and cast.
        BtcViewHolder btcViewHolder = (BtcViewHolder) mViewHolders.get(BTC_WALLET_INDEX);
        btcViewHolder.hideSpvSync();
    }

    @Override
    public void showSpvSync(String progressString) {
        BtcViewHolder btcViewHolder = (BtcViewHolder) mViewHolders.get(BTC_WALLET_INDEX);
        btcViewHolder.showSpvSync(progressString);
    }
    //endregion

    @Override
    public boolean onBackPressed() {
        // The FAB helper's result is returned unchanged, so back handling on this page depends
        // entirely on it.
        return mWalletFabHelper.onBackPressed();
    }

    @Override
    public void onPageEntered(ActionBarMenu menu) {
        // A new toggle item with id 1234 is added every time the page is entered, and onPageExited
        // removes it again. Enter and exit calls must therefore alternate to keep a single item in
        // the menu.
        mCurrencyToggleActionBarItem = menu.addItem(1234, R.drawable.ic_action_currency_bits);
        mCurrencyToggleActionBarItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWallet();
            }
        });

        // With bitcoin disabled the toggle stays in the menu but is invisible and still takes
        // space; toggleWallet also refuses to switch in that state.
        if(!BitcoinPreference.getInstance().isEnabled()) {
            mCurrencyToggleActionBarItem.setVisibility(View.INVISIBLE);
        } else {
            mCurrencyToggleActionBarItem.setVisibility(View.VISIBLE);
        }


        // On re-entry the icon is refreshed for the shown wallet, and the list scrolls back to the
        // top.
        if(mCurrentViewHolder != null) {
            updateCurrencyIcon(mCurrentViewHolder.getWallet());
            mCurrentViewHolder.onPageEntered();
        }

        Analytics.track(new BaseEvent("wallet_opened"));

        if(mWalletFabHelper != null) {
            mWalletFabHelper.showFAB(true);
        }

    }

    @Override
    public void onPageExited(ActionBarMenu menu) {

        // Hides and removes the item that onPageEntered added, and collapses any expanded FAB
        // content.
        if(mCurrencyToggleActionBarItem != null) {
            mCurrencyToggleActionBarItem.setVisibility(View.GONE);
        }

        menu.removeView(mCurrencyToggleActionBarItem);

        if(mWalletFabHelper != null) {
            mWalletFabHelper.collapseContent(false);
        }
    }

    public void toggleWallet() {

        // With bitcoin disabled the tab is forced to gems, and nothing on screen changes.
        if(!BitcoinPreference.getInstance().isEnabled()) {
            mCurrentTabType = GEM_WALLET_INDEX;
            return;
        }

        // Flips between the two tabs, 0 to 1 or 1 to 0.
        mCurrentTabType = mCurrentTabType == BTC_WALLET_INDEX ? GEM_WALLET_INDEX : BTC_WALLET_INDEX;

        // mWalletPresenter is set in onFragmentCreate. Before that only the tab index changes, and
        // createView later shows that tab.
        if(mWalletPresenter!= null) {

            Wallet wallet = mCurrentTabType == BTC_WALLET_INDEX ? GetGems.btc() : GetGems.gem();
            setWallet(wallet, true);

            ViewHolder viewHolder = getViewHolder(wallet);

            // After setWallet, the newly shown list is also redrawn; for bitcoin this can raise
            // the sync preference snackbar.
            viewHolder.notifyDataSetChanged();
        }
    }
    /**
     * Per-wallet bundle of list, adapter, layout manager and header views. The constructor only
     * records the wallet and the recycler view id, and every view field stays null until init is
     * called with the fragment's root view. Methods such as refreshData must therefore not run
     * before init.
     */
    class ViewHolder {
        Wallet mWallet;
        UltimateRecyclerView mUltimateRecyclerView;
        TransactionAdapter mAdapter;
        LinearLayoutManager mLayoutManager;
        GemsWalletCurrencyLayout mGemsWalletCurrencyLayout;

        TextView mExchangeTextView;
        View mProgressView;
        TextView mProgressText;

        /**
         * Resource id of the GemsUltimateRecyclerView that init looks up in the root view.
         */
        private final int mId;

        public ViewHolder(int id, Wallet wallet) {
            mWallet = wallet;
            mId = id;
        }

        public void init(View view) {

            init(view, mId);
        }

        private void init(View view, int id) {

            Context context = view.getContext();
            // The view with this id must be a GemsUltimateRecyclerView, or the cast fails.
            mUltimateRecyclerView = (GemsUltimateRecyclerView) view.findViewById(id);
            mUltimateRecyclerView.setHasFixedSize(false);

            mLayoutManager = new LinearLayoutManager(getParentActivity());
            mUltimateRecyclerView.setLayoutManager(mLayoutManager);

            mAdapter = new TransactionAdapter();
            mAdapter.setHasStableIds(false);

            mUltimateRecyclerView.setAdapter(mAdapter);
            // Pull-to-refresh asks the presenter about this holder's wallet, not the visible one:
            // first balances, then history. Results come back through refreshBalances and
            // showTransactions.
            mUltimateRecyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mWalletPresenter.refreshBalances(mWallet);
                    mWalletPresenter.refreshTransactionHistory(mWallet);
                }
            });

            // Sticky month headers come from the adapter's generateHeaderId and
            // onBindHeaderViewHolder.
            StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
            mUltimateRecyclerView.addItemDecoration(headersDecor);

            // The wallet info layout becomes the parallax header. It is inflated against the inner
            // RecyclerView for layout parameters but is not attached to it.
            final View header = LayoutInflater.from(context).inflate(WALLET_INFO_LAYOUT, mUltimateRecyclerView.mRecyclerView, false);

            mUltimateRecyclerView.setParallaxHeader(header);
            mUltimateRecyclerView.setOnParallaxScroll(new UltimateRecyclerView.OnParallaxScroll() {
                @Override
                public void onParallaxScroll(float percentage, float offset, View parallax) {
                    // Fades the header as it scrolls away. Percentage 0 gives 255/255 = 1.0, 0.5
                    // gives 159/255 ≈ 0.62, and 1 gives 63/255 ≈ 0.25, so the header never becomes
                    // fully transparent.
                    float alpha = Math.round((63 + (1f - percentage) * 192)) / 255f;
                    ViewProxy.setAlpha(header, alpha);
                }
            });

            initHeader(header);

            mUltimateRecyclerView.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
                @Override
                public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

                }

                @Override
                public void onDownMotionEvent() {

                }

                // Only the finger lift or cancel event moves the FAB; scroll and down events are
                // ignored.
                @Override
                public void onUpOrCancelMotionEvent(ObservableScrollState observableScrollState) {

                    // The position equals the item count when the last row is fully visible and
                    // rows are shifted by one, as getItem assumes when a custom header view
                    // exists; for example, 5 transactions end at position 5. At the end of a
                    // non-empty list each lift toggles the FAB; elsewhere, scrolling UP hides it
                    // and DOWN shows it.
                    if(mLayoutManager.findLastCompletelyVisibleItemPosition() == mAdapter.getAdapterItemCount() && mAdapter.getAdapterItemCount() != 0) {

                        if(mWalletFabHelper.isFabHidden()) {
                            mWalletFabHelper.showFAB(true);
                        } else {
                            mWalletFabHelper.hideFAB(true);
                        }

                    } else {
                        if (ObservableScrollState.UP.equals(observableScrollState)) {
                            mWalletFabHelper.hideFAB(true);
                        } else if (ObservableScrollState.DOWN.equals(observableScrollState)) {
                            mWalletFabHelper.showFAB(true);
                        }
                    }
                }
            });
        }

        private void initHeader(View headerView) {

            mGemsWalletCurrencyLayout = (GemsWalletCurrencyLayout) headerView.findViewById(R.id.gemsCurrencyLayout);

            ProgressBar progressBar = (ProgressBar) headerView.findViewById(R.id.progressBar);
            // Uses the indeterminate drawable when present, otherwise the progress drawable, and
            // tints it with the btc color using MULTIPLY.
            Drawable progressDrawable = progressBar.getIndeterminateDrawable() != null ? progressBar.getIndeterminateDrawable() :
                    progressBar.getProgressDrawable();

            progressDrawable.setColorFilter(ContextCompat.getColor(getParentActivity(), org.mimerel.getgems.R.color.btc), PorterDuff.Mode.MULTIPLY);
            mProgressView = headerView.findViewById(R.id.progressLayout);
            mProgressText = (TextView) headerView.findViewById(R.id.progressTextView);
            mProgressText.setTextColor(ContextCompat.getColor(getParentActivity(), org.mimerel.getgems.R.color.btc));
            // The sync progress layout starts hidden; BtcViewHolder shows it during SPV sync.
            mProgressView.setVisibility(View.INVISIBLE);

            mExchangeTextView = (TextView) headerView.findViewById(R.id.exchangeTextView);
            mExchangeTextView.setTypeface(AndroidUtilities.getTypeface("fonts/Roboto-MediumItalic.ttf"));
        }

        public void notifyDataSetChanged() {
            // RecyclerView rejects dataset notifications while it is computing layout, so the call
            // is skipped then rather than deferred. A later notification has to do the redraw
            // instead.
            if(mUltimateRecyclerView.mRecyclerView.isComputingLayout() || mAdapter == null) return;

            Logger.debug(TAG, "notifyDataSetChanged");
            mAdapter.notifyDataSetChanged();
        }

        public void refreshData() {

            // The header shows the wallet balance, then an exchange line upper-cased as a whole.
            // The line holds one unit of the wallet's currency, its name, the rate to the default
            // display currency with up to three decimals, and that currency's plural name; for
            // example, a rate of 12.34567 appears as 12.346.
            mGemsWalletCurrencyLayout.setWallet(mWallet);
            mGemsWalletCurrencyLayout.showWalletBalance();

            Currency displayCurrency = GeneralPreferences.getInstance().getDefaultCurrency();
            String exchangeTest = String.format("%s %s | %s %s",
                    mWallet.getCurrency().format(1.0),
                    mWallet.getCurrencyName(),
                    EXCHANGE_DECIMAL_FORMAT.format(mWallet.getMainExchangeRate(displayCurrency)),
                    displayCurrency.getPluralDisplayName()).toUpperCase();

            mExchangeTextView.setText(exchangeTest);
        }

        public void setRefreshing(final boolean isRefreshing) {

            if(mUltimateRecyclerView != null ) {
                // Posted to the view's queue so the change runs on the UI thread after pending
                // work, whatever thread the presenter calls from.
                mUltimateRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mUltimateRecyclerView.setRefreshing(isRefreshing);
                    }
                });
            }
        }

        public void showTransactions(List<Transaction> transactions) {
            if(mAdapter != null) {
                // Replaces the whole list. A null adapter means init has not run yet, and the data
                // is dropped.
                mAdapter.insertItems(transactions);
            }
        }

        public void onPageEntered() {
            mGemsWalletCurrencyLayout.showWalletBalance();

            // Scrolls the inner list back to its first position each time the page is entered.
            mUltimateRecyclerView.mRecyclerView.smoothScrollToPosition(0);

        }

        public Wallet getWallet() {
            return mWallet;
        }

        public void setVisibility(int visible) {
            mUltimateRecyclerView.setVisibility(visible);
        }

        /**
         * A plain holder has nothing to release; BtcViewHolder overrides this.
         */
        public void destroy() {

        }
    }

    /**
     * Bitcoin holder that adds an SPV sync display and a warning shown when the sync preference
     * blocks syncing on the current network. mIsSPVSyncing remembers the sync state so refreshData
     * can re-apply it after the base class redraws the header.
     */
    private class BtcViewHolder extends ViewHolder {

        private boolean mIsSPVSyncing;
        private Snackbar mSnackbar;

        public BtcViewHolder() {
            super(R.id.btcRecyclerView, GetGemsLib.getInstance().getBtcWallet());

            // Runs before init, while the view fields are still null, so only the flag is reset
            // here.
            hideSpvSync();

        }

        @Override
        public void refreshData() {
            super.refreshData();

            // After the base class redraws the header, the flag decides again whether the progress
            // or the balance is visible. A null argument keeps the last progress text.
            if(mIsSPVSyncing) {
                showSpvSync(null);
            } else {
                hideSpvSync();
            }

        }

        /**
         * Balance and progress views swap visibility: hiding sync shows the balance layout and
         * hides the progress, and showSpvSync does the opposite. The null checks allow calls
         * before init.
         */
        public void hideSpvSync() {
            mIsSPVSyncing = false;
            if(mProgressView != null) {
                mProgressView.setVisibility(View.INVISIBLE);
            }

            if(mGemsWalletCurrencyLayout != null) {
                mGemsWalletCurrencyLayout.setVisibility(View.VISIBLE);
            }

        }

        public void showSpvSync(String progressString) {
            mIsSPVSyncing = true;

            if(mProgressView != null) {
                mProgressView.setVisibility(View.VISIBLE);
            }

            if(mGemsWalletCurrencyLayout != null) {
                mGemsWalletCurrencyLayout.setVisibility(View.INVISIBLE);
            }

            // A null progress string leaves the previous text in place.
            if(mProgressText != null && progressString != null) {
                mProgressText.setText(progressString);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();

            // Runs only while the stored flag, default true, is set. Tapping Dismiss on the
            // snackbar writes false, so the warning never appears again after that.
            if(SharedPrefUtil.readBoolean(getParentActivity(), "gem-shared", "show-btc-sync-message", true)) {

                ConnectivityManager connMgr = (ConnectivityManager) getParentActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // The sync preference is checked against the active network. getSyncMask indexes
                // BTC_SYNC_VALUES to get the string resource naming the current setting.
                boolean isAllowed = BitcoinPreference.getInstance().allowedToSync(networkInfo);
                String currentSyncPreference = getParentActivity().getString(BitcoinPreference.BTC_SYNC_VALUES[BitcoinPreference.getInstance().getSyncMask()]);

                // No warning appears when there is no active network; only a connected network
                // that the preference disallows triggers it.
                if (networkInfo != null && !isAllowed) {

                    // A showing snackbar is dismissed first, because this method runs on every
                    // redraw; this way mSnackbar holds a single warning at a time.
                    if (mSnackbar != null && mSnackbar.isShown()) {
                        mSnackbar.dismiss();
                    }

                    // LENGTH_INDEFINITE keeps the warning until the action, a later redraw or
                    // destroy dismisses it.
                    mSnackbar = Snackbar
                            .make(mUltimateRecyclerView, "Bitcoin sync preference is " + currentSyncPreference,
                                    Snackbar.LENGTH_INDEFINITE)
                            .setAction(org.mimerel.getgems.R.string.Dismiss, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SharedPrefUtil.saveBoolean(getParentActivity(), "gem-shared", "show-btc-sync-message", false);

                                    if (mSnackbar.isShown()) {
                                        mSnackbar.dismiss();
                                    }
                                }
                            });

                    mSnackbar.setActionTextColor(Color.YELLOW);
                    mSnackbar.show();
                }
            }
        }

        @Override
        public void destroy() {
            super.destroy();

            // Dismisses a warning that is still showing so it does not outlive the fragment.
            if(mSnackbar != null && mSnackbar.isShown()) {
                mSnackbar.dismiss();
            }
        }
    }

    /**
     * Gem holder with only the base behaviour, bound to the gem recycler view and the gem wallet.
     */
    private class GemViewHolder extends ViewHolder {

        public GemViewHolder() {
            super(R.id.gemRecyclerView, GetGemsLib.getInstance().getGemWallet());
        }
    }

    /**
     * Adapter for one wallet's transactions. An optional custom header at position 0 shifts every
     * row by one. mDetailsList holds the rows, and generateHeaderId groups them by month for the
     * sticky header decoration.
     */
    public class TransactionAdapter extends UltimateViewAdapter {

        TransactionList mDetailsList = new TransactionList();

        @Override
        public UltimateRecyclerviewViewHolder onCreateViewHolder(ViewGroup parent) {
            // Rows created here get their child views looked up. getViewHolder below builds
            // holders with the flag false, and those skip the lookups.
            TransactionDetailViewHolder transactionDetailViewHolder = new TransactionDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(WALLET_TRANSACTION_LIST_ROW_LAYOUT, parent, false), true);

            return transactionDetailViewHolder;
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new TransactionDetailViewHolder(view, false);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Skips positions past the data. With a custom header, valid rows run from 1 to size,
            // so with 3 transactions positions 1, 2 and 3 bind while 0 and 4 return; without it,
            // rows run from 0 to size minus 1.
            if (position >= getItemCount() || (customHeaderView != null ? position > mDetailsList.size() : position >= mDetailsList.size()))
                return;

            // Position 0 holds the custom header, not a transaction.
            if (customHeaderView != null && position <= 0) return;

            Transaction transaction = getItem(position);

            ((TransactionDetailViewHolder) holder).setTransactionDetails(transaction);
        }

        @Override
        public int getAdapterItemCount() {
            return mDetailsList.size();
        }

        //region StickyHeader Implementation
        @Override
        public long generateHeaderId(int i) {
            // Rows before mDetailsList.getNextMonthIndex all get header id -1 and so share one
            // group. Later rows get the millisecond value of their month's first day at noon,
            // which is equal for all rows in the same month.
            if (i >= 0 && i < mDetailsList.getNextMonthIndex()) {
                return -1;
            }

            Calendar cal = getMonthCalendarObject(i);
            return cal.getTimeInMillis();
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(WALLET_STICKY_HEADER_LAYOUT, viewGroup, false);
            HeaderViewHolder headerViewHolder = new HeaderViewHolder(v);

            return headerViewHolder;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {

            HeaderViewHolder holder = (HeaderViewHolder) viewholder;

            String headerText = "";
            // The current month of the current year gives an empty header; another month this year
            // shows only its name; any other year adds the year.
            Calendar cal = getMonthCalendarObject(position);

            if (cal.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)
                    && cal.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                headerText = "";
            } else if (cal.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
                headerText = HEADER_DATE_FORMAT.format(cal.getTime());
            } else {
                headerText = HEADER_FULL_DATE_FORMAT.format(cal.getTime());
            }

            holder.mTextView.setText(headerText);
        }

        /**
         * Normalises a transaction time to day 1 of its month at 12:00:00.000; for example, any
         * moment on the 17th maps to the 1st of that month at noon. For a null item, such as the
         * header slot or a position past the end, the current time is returned without
         * normalising.
         */
        private Calendar getMonthCalendarObject(int position) {
            Transaction transaction = getItem(position);

            Calendar cal = Calendar.getInstance();

            if(transaction != null) {
                cal.setTimeInMillis(transaction.getTimestamp());
                cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1, 12, 0); //resetting date to be used as stickyheader id
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
            }

            return cal;
        }
        //endregion

        public Transaction getItem(int position) {
            // Undoes the header shift. With a header, position 3 reads index 2, and position 0
            // reads index -1, which returns null; without a header, positions map directly.
            position = customHeaderView != null ? position - 1 : position;

            return position >= 0 && position < mDetailsList.size() ? mDetailsList.get(position) : null;
        }

        public void insertItems(List<Transaction> transactions) {
            // Clears, then refills, so the list always mirrors the last batch received; a full
            // redraw follows.
            mDetailsList.clear();
            mDetailsList.addAll(transactions);
            notifyDataSetChanged();
        }

        /**
         * Row showing one transaction: a signed amount, a title from its type, a line with the
         * date and the counterparty, and either an avatar, a bundled icon or a downloaded product
         * icon.
         */
        class TransactionDetailViewHolder extends UltimateRecyclerviewViewHolder {
            private TextView mSumTextView;
            private TextView mTopTextView;
            private TextView mBottomTextView;
            private BackupImageView mImageView;
            private ImageView mNetworkImageView;
            private View mDivider;
            private GemsAvatarDrawable avatarDrawable;

            public TransactionDetailViewHolder(View itemView, boolean isItemView) {
                super(itemView);

                if (isItemView) {
                    mSumTextView = (TextView) itemView.findViewById(R.id.sumTextView);
                    mTopTextView = (TextView) itemView.findViewById(org.mimerel.getgems.R.id.topTextView);
                    mBottomTextView = (TextView) itemView.findViewById(org.mimerel.getgems.R.id.bottomTextView);
                    mImageView = (BackupImageView) itemView.findViewById(org.mimerel.getgems.R.id.imageView);
                    mNetworkImageView = (ImageView) itemView.findViewById(R.id.networkImageView);
                    mDivider = itemView.findViewById(R.id.divider);

                    avatarDrawable = new GemsAvatarDrawable();

                    // Avatars are drawn round with a 24 dp radius.
                    mImageView.setRoundRadius(AndroidUtilities.dp(24));
                }
            }

            public void setTransactionDetails(final Transaction transaction) {

                // The wallet comes from the visible holder and is used for both the amount
                // conversion and the details dialog.
                final Wallet wallet = mCurrentViewHolder.getWallet();

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setVisibleDialog(new TransactionDetailsDialog(getParentActivity(), transaction, wallet).show());
                    }
                });

                mDivider.setVisibility(View.VISIBLE);

                long amount = transaction.getAmount();
                // The raw amount is converted by the wallet into a decimal value.
                BigDecimal decimalValue = wallet.getDoubleValue(amount);

                String sign = "";

                // PURCHASE, SEND, ADVERTISE and WITHDRAW are treated as outgoing and get a minus;
                // every other type, including unlisted ones, gets a plus.
                if ("PURCHASE".equals(transaction.getType()) ||
                    "SEND".equals(transaction.getType()) ||
                    "ADVERTISE".equals(transaction.getType()) ||
                    "WITHDRAW".equals(transaction.getType())) {

                    sign = "-";
                } else {
                    sign = "+";
                }


                Currency displayCurrency = wallet.getDisplayCurrency();

                // BTC display uses the five-decimal format, and other display currencies format
                // themselves, so a SEND of 0.1234567 BTC shows as -0.12346.
                String decimalText = displayCurrency == Currency.BTC ?
                        BTC_DECIMAL_FORMAT.format(decimalValue) :
                        displayCurrency.format(decimalValue);

                mSumTextView.setText(sign + decimalText);

                String sourceId = transaction.getSourceId();
                int sourceType = transaction.getSourceType();

                String destinationId = transaction.getDestinationId();
                int destinationType = transaction.getDestinationType();

                String bottomText;
                String topText = "";

                // The date is shown in the default locale's date style.
                DateFormat df = SimpleDateFormat.getDateInstance();
                String dateFormatText = df.format(new Date(transaction.getTimestamp()));

                TLRPC.User user = null;

                // When the client user is the source, the row names the destination; otherwise it
                // names the source. Address types 0 and 2 show the first six characters plus dots,
                // type 1 is a user id resolved to a name, and any other type keeps Unknown.
                if(sourceId.equals(String.valueOf(UserConfig.getClientUserId()))) {

                    String destinationName = "Unknown";
                    switch (destinationType) {
                        case 0:
                            destinationName = destinationId.substring(0, 6) + "...";
                            break;
                        case 1:
                            // An empty id counts as 0 and gives an empty name. A user not in the
                            // cache starts a full load, and the row keeps Unknown until it is
                            // bound again after the user is loaded.
                            int userId = TextUtils.isEmpty(destinationId) ? 0 : Integer.parseInt(destinationId);
                            if ( userId == 0 ) {
                                destinationName = "";
                            } else if ((user = MessagesController.getInstance().getUser(userId)) != null) {
                                destinationName = ContactsController.formatName(user.first_name, user.last_name);
                            } else {

                                Logger.info(TAG, "Asking to load %s", userId);

                                TLRPC.User destUser = new TLRPC.User();
                                destUser.id = userId;

                                if(MessagesController.getInstance().getUser(userId) == null) {
                                    MessagesController.getInstance().loadFullUser(destUser, classGuid, true);
                                }
                            }
                            break;
                        case 2:
                            // Ids shorter than six characters keep Unknown here.
                            if (!destinationId.isEmpty() && destinationId.length() >= 6) {
                                destinationName = destinationId.substring(0, 6) + "...";
                            }
                            break;
                    }

                    // An empty name leaves only the date; otherwise a localised line combines the
                    // date and the destination name.
                    if (destinationName.isEmpty()) {
                        bottomText = dateFormatText;
                    } else {
                        bottomText = LocaleController.formatString("GemsTransactionTo", org.mimerel.getgems.R.string.GemsTransactionTo, dateFormatText, destinationName);
                    }

                } else {
                    String sourceName = "Unknown";
                    switch (sourceType) {
                        case 0:
                            // Type 0 sources of deposits show no name, only the date.
                            if ("DEPOSIT".equals(transaction.getType())) {
                                sourceName = "";
                            } else {
                                sourceName = sourceId.substring(0, 6) + "...";
                            }
                            break;
                        case 1:
                            // Same resolution as for destinations: an empty id gives no name, a
                            // cached user gives a formatted name, and a user not in the cache
                            // starts a load and keeps Unknown.
                            int userId = TextUtils.isEmpty(sourceId) ? 0 : Integer.parseInt(sourceId);

                            if ( userId == 0) {
                                sourceName = "";
                            } else if ((user = MessagesController.getInstance().getUser(userId)) != null) {
                                sourceName = ContactsController.formatName(user.first_name, user.last_name);
                            } else {
                                TLRPC.User destUser = new TLRPC.User();
                                destUser.id = userId;

                                Logger.info(TAG, "Asking to load %s", userId);

                                if(MessagesController.getInstance().getUser(userId) == null) {
                                    MessagesController.getInstance().loadFullUser(destUser, classGuid, true);
                                }
                            }
                            break;
                        case 2:
                            if (!sourceId.isEmpty() && sourceId.length() >= 6) {
                                sourceName = sourceId.substring(0, 6) + "...";
                            }
                            break;
                    }

                    if (sourceName.isEmpty()) {
                        bottomText = dateFormatText;
                    } else {
                        bottomText = LocaleController.formatString("GemsTransactionFrom", org.mimerel.getgems.R.string.GemsTransactionFrom, dateFormatText, sourceName);
                    }
                }

                String displayCurrencyName = wallet.getDisplayCurrency().getPluralDisplayName();

                // Sets the title per transaction type. REGISTRAITON_BONUS, AIRDROP, INVITE_BONUS,
                // MIGRATE, ADVERTISE and AD_CONSUMER also clear user and reset the second line to
                // the date, so they show no counterparty and no avatar. An unlisted type leaves
                // the title empty.
                switch (transaction.getType()) {
                    case "SEND":
                        topText = LocaleController.formatString("GemsTransactionSent", org.mimerel.getgems.R.string.GemsTransactionSent, displayCurrencyName);
                        break;
                    case "RECEIVE":
                        topText = LocaleController.formatString("GemsTransactionRecieved", org.mimerel.getgems.R.string.GemsTransactionRecieved, displayCurrencyName);
                        break;
                    case "DEPOSIT":
                        topText = LocaleController.formatString("GemsTransactionDeposit", org.mimerel.getgems.R.string.GemsTransactionRecieved, displayCurrencyName);
                        break;
                    case "WITHDRAW":
                        topText = LocaleController.formatString("GemsTransactionWithdraw", org.mimerel.getgems.R.string.GemsTransactionSent, displayCurrencyName);
                        break;
                    case "FAUCETBONUS":
                        topText = LocaleController.getString("GemsDailyBonus", org.mimerel.getgems.R.string.GemsDailyBonus);
                        break;
                    case "FBLIKEBONUS":
                        topText = LocaleController.getString("GemsFacebookLike", org.mimerel.getgems.R.string.GemsFacebookLike);
                        break;
                    case "RATEBONUS":
                        topText = LocaleController.getString("GemsAppRate", org.mimerel.getgems.R.string.GemsAppRate);
                        break;
                    case "REGISTRAITON_BONUS":
                        user = null;
                        topText = LocaleController.getString("GemsTransactionRegBonus", org.mimerel.getgems.R.string.GemsTransactionRegBonus);
                        bottomText = dateFormatText;
                        break;
                    case "TWTFOLLOWBONUS":
                        topText = LocaleController.getString("GemsTwitterFollow", org.mimerel.getgems.R.string.GemsTwitterFollow);
                        break;
                    case "AIRDROP":
                        user = null;
                        topText = LocaleController.getString("GemsTransactionAirdrop", org.mimerel.getgems.R.string.GemsTransactionAirdrop);
                        bottomText = dateFormatText;
                        break;
                    case "PURCHASE":
                        // Purchases use the product's name when the transaction carries a product,
                        // and a generic purchase label otherwise.
                        Product product = transaction.getProduct();
                        if (product != null) {
                            topText = product.getName();
                        } else {
                            topText = LocaleController.getString("GemsPurchase", org.mimerel.getgems.R.string.Purchase);
                        }
                        break;
                    case "INVITE_BONUS":
                        user = null;
                        topText = LocaleController.getString("GemsTransactionInviteBonus", org.mimerel.getgems.R.string.GemsTransactionInviteBonus);
                        bottomText = dateFormatText;
                        break;
                    case "MIGRATE":
                        user = null;
                        topText = LocaleController.getString("GemsTransactionMigration", org.mimerel.getgems.R.string.GemsTransactionMigration);
                        bottomText = dateFormatText;
                        break;
                    case "ADVERTISE":
                        user = null;
                        topText = LocaleController.getString("GemsTransactionAdvertise", org.mimerel.getgems.R.string.GemsTransactionAdvertise);
                        bottomText = dateFormatText;
                        break;
                    case "AD_CONSUMER":
                        user = null;
                        topText = LocaleController.getString("GemsTransactionAd", org.mimerel.getgems.R.string.GemsTransactionAd);
                        bottomText = dateFormatText;
                        break;
                }

                mTopTextView.setText(topText);

                // Parsed as HTML so that markup in the localised strings is rendered.
                mBottomTextView.setText(Html.fromHtml(bottomText));

                // Both images start hidden, because recycled rows may still show the previous
                // transaction's image.
                mImageView.setVisibility(View.INVISIBLE);
                mNetworkImageView.setVisibility(View.INVISIBLE);

                // A resolved user gets an avatar: the placeholder resource is set first, then the
                // small profile photo is loaded with the avatar drawable as fallback. A user
                // without a photo passes a null location.
                if (user != null) {

                    avatarDrawable.setInfo(user);
                    TLRPC.FileLocation fileLocation = user.photo != null ? user.photo.photo_small : null;
                    mImageView.setImageResource(org.mimerel.getgems.R.drawable.ic_transaction_type_placeholder);
                    mImageView.setImage(fileLocation, "50_50", avatarDrawable);
                    mImageView.setVisibility(View.VISIBLE);

                } else {

                    String networkUrl = null;
                    int resourceId = 0;

                    // Without a user, the icon comes from the type. A bundled resource is tried
                    // first, then a product icon URL for purchases, and a generic profile image
                    // otherwise, which covers SEND, RECEIVE and unlisted types. Purchases without
                    // a product use the daily icon.
                    switch (transaction.getType()) {
                        case "SEND":
                            break;
                        case "RECEIVE":
                            break;
                        case "DEPOSIT":
                            resourceId = org.mimerel.getgems.R.drawable.ic_transaction_type_deposit;
                            break;
                        case "WITHDRAW":
                            resourceId = org.mimerel.getgems.R.drawable.ic_transaction_type_withdrawl;
                            break;
                        case "FAUCETBONUS":
                            resourceId = org.mimerel.getgems.R.drawable.ic_transaction_type_daily;
                            break;
                        case "FBLIKEBONUS":
                            resourceId = org.mimerel.getgems.R.drawable.ic_transaction_type_like;
                            break;
                        case "RATEBONUS":
                            resourceId = org.mimerel.getgems.R.drawable.ic_transaction_type_bonus_rate;
                            break;
                        case "REGISTRAITON_BONUS":
                            resourceId = org.mimerel.getgems.R.drawable.ic_transaction_type_signup_bonus;
                            break;
                        case "TWTFOLLOWBONUS":
                            resourceId = org.mimerel.getgems.R.drawable.ic_transaction_type_tweet;
                            break;
                        case "AIRDROP":
                            resourceId = org.mimerel.getgems.R.drawable.ic_transaction_type_airdrop;
                            break;
                        case "PURCHASE":
                            Product product = transaction.getProduct();
                            if (product != null) {
                                networkUrl = product.getIconURL();
                            } else {
                                resourceId = org.mimerel.getgems.R.drawable.ic_transaction_type_daily;
                            }
                            break;
                        case "INVITE_BONUS":
                            resourceId = org.mimerel.getgems.R.drawable.ic_transaction_type_invite_bonus;
                            break;
                        case "MIGRATE":
                            resourceId = org.mimerel.getgems.R.drawable.ic_transaction_type_migrate;
                            break;
                        case "ADVERTISE":
                            resourceId = org.mimerel.getgems.R.drawable.ic_transaction_type_ad_posted;
                            break;
                        case "AD_CONSUMER":
                            resourceId = org.mimerel.getgems.R.drawable.ic_transaction_type_ad_seen;
                            break;
                    }

                    if (resourceId != 0) {
                        mImageView.setImageResource(resourceId);
                        mImageView.setVisibility(View.VISIBLE);
                    } else if (networkUrl != null && !networkUrl.isEmpty()) {
                        // Picasso downloads the product icon into the separate network image view
                        // and shows the placeholder until it loads.
                        Picasso.with(itemView.getContext()).load(networkUrl).placeholder(org.mimerel.getgems.R.drawable.ic_transaction_type_placeholder).into(mNetworkImageView);
                        mNetworkImageView.setVisibility(View.VISIBLE);
                    } else {
                        mImageView.setImageResource(org.mimerel.getgems.R.drawable.ic_generic_profile);
                        mImageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /**
         * Holder for a sticky month header; onBindHeaderViewHolder fills its single text view.
         */
        public class HeaderViewHolder extends UltimateRecyclerviewViewHolder {

            TextView mTextView;

            public HeaderViewHolder(View itemView) {
                super(itemView);

                mTextView = (TextView) itemView.findViewById(org.mimerel.getgems.R.id.textView);
            }
        }
    }
}
