/*
 * Shows the promotion page: a balance card plus four card lists (bonus options, promoted channels,
 * bots and spend options), each with its own progress bar. A presenter drives the page through the
 * IPromotionPresenterView callbacks. onFragmentCreate must run before createView, because
 * createView ends by handing this view to that presenter. Each updateX callback first hides its
 * own spinner and then fills its list. Screens that need a result are started with request codes
 * 101 and 300, which onActivityResultFragment then handles.
 */
package org.mimerel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.MainThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.List;

import org.mimerel.GetGemsLib;
import org.mimerel.analytics.mixpanel.events.ShareEvent;
import org.mimerel.messenger.GetGems;
import org.mimerel.presentation.interfaces.IPromotionPresenterView;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.presentation.presenters.PresenterFactory;
import org.mimerel.presentation.presenters.PromotionPresenter;
import org.mimerel.presentation.ui.BalanceTextView;
import org.mimerel.presentation.ui.BorderRelativeLayout;
import org.mimerel.presentation.ui.PromotionCardView;
import org.mimerel.presentation.ui.PromotionListView;
import org.mimerel.presentation.ui.dialogs.RateAppDialogDelegate;
import org.mimerel.ui.dialogs.RateAppDialog;
import org.mimerel.util.FacebookHelper;
import org.mimerel.util.SharedPrefUtil;
import org.mimerel.util.TelegramUtil;
import org.mimerel.util.TgChannel;
import org.mimerel.util.TgChat;
import org.mimerel.util.TwitterHelper;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public class GemPromoteActivity extends BaseFragment implements GemMainActivity.PageSelectionListener,
        IPromotionPresenterView {

    private static final String TAG = GemPromoteActivity.class.getSimpleName();
    /**
     * The "#" pattern prints no fraction digits and rounds half-even, so a balance of 12.5 shows
     * as "12" and 13.5 as "14".
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#");

    private PromotionListView mPromotionListView;
    private PromotionListView mChannelsPromotionListView;

    private PromotionListView mBotsPromotionListView;


    private PromotionListView mSpendPromotionListView;

    private ProgressBar mProgressBar;
    private ProgressBar mProgressBarChannels;
    private ProgressBar mProgressBarBots;
    private ProgressBar mProgressBarSpend;

    private BalanceTextView mBalanceTextView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public boolean onFragmentCreate() {
        // A presenter that was already set is kept, so the factory's PromotionPresenter is only a
        // default.
        if(mPresenter == null) {
            setPresenter(PresenterFactory.getInstance().createPromotionPresenter());
        }

        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        // Every view field is looked up here, before initializeView below, because the presenter's
        // callbacks use these fields as soon as it is initialized.
        fragmentView = View.inflate(context, R.layout.fragment_promotion, null);

        mPromotionListView = (PromotionListView) fragmentView.findViewById(R.id.promotionListView);
        mChannelsPromotionListView = (PromotionListView) fragmentView.findViewById(R.id.promotionChannelsListView);
        mBotsPromotionListView = (PromotionListView) fragmentView.findViewById(R.id.promotionBotsListView);
        mSpendPromotionListView = (PromotionListView) fragmentView.findViewById(R.id.promotionSpendListView);
        mProgressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar1);
        mProgressBarChannels = (ProgressBar) fragmentView.findViewById(R.id.progressBar2);
        mProgressBarBots = (ProgressBar) fragmentView.findViewById(R.id.progressBar3);
        mProgressBarSpend = (ProgressBar) fragmentView.findViewById(R.id.progressBar4);
        mBalanceTextView = (BalanceTextView) fragmentView.findViewById(R.id.sum_text_view);

        fragmentView.findViewById(R.id.balanceCard
        ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presentFragment(GemsWalletActivity.newInstance(GetGems.gem()));
            }
        });

        final BorderRelativeLayout balanceBorderRelativeLayout = (BorderRelativeLayout) fragmentView.findViewById(R.id.BalanceBorderRelativeLayout);
        balanceBorderRelativeLayout.setPaintColor(Color.parseColor("#ff513e4f"));

        // The signup reward is read once, when the view is built, and filled into the
        // invite-friends text.
        final int reward = GeneralPreferences.getInstance().getSignupRewardValue();
        final TextView bottomTextView = ((TextView) fragmentView.findViewById(R.id.bottomText));
        bottomTextView.setText(context.getString(org.mimerel.getgems.R.string.PromotionInviteFriendsExplanation, reward));

        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.SwipeRefreshLayout);

        // This must stay the last step: the presenter may at once call show or update methods that
        // use the fields found above.
        mPresenter.initializeView(this);

        return fragmentView;
    }

    @Override
    public void openUser(String userId) {
        TgChat.open(this, userId);
    }

    @Override
    public void openChannel(String channelId) {
        TgChannel.open(this, channelId);
    }

    @Override
    public void openGiftCardsView() {
        presentFragment(new GemsGiftCardActivity());
    }

    @Override
    public void onPageEntered(ActionBarMenu actionBarMenu) {
        // Only a PromotionPresenter gets the page-entered signal; any other presenter type is
        // skipped.
        if(mPresenter instanceof PromotionPresenter) {
            ((PromotionPresenter)mPresenter).onPageEntered();
        }
    }

    @Override
    public void onPageExited(ActionBarMenu actionBarMenu) {

    }

    @Override
    public void updateBonusOptions(List<PromotionCardView.Properties> options) {
        // The spinner is hidden before the cards are set, so new data always replaces the loading
        // state, including an empty list.
        needToHideBonusProgressBar();
        if(mPromotionListView!=null) {
            mPromotionListView.setCards(options);
        }
    }

    @Override
    public void needToShowBonusProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the list's space in the layout while the spinner shows, so the page does
        // not reflow.
        mPromotionListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void needToHideBonusProgressBar() {
        // Only the bonus list stops the pull-to-refresh indicator, so a refresh ends visually when
        // the bonus options arrive, even if the channel, bot or spend lists are still loading.
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.GONE);
        mPromotionListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void updatePromotedChannels(List<PromotionCardView.Properties> channels) {
        needToHideChannelsProgressBar();
        if(mChannelsPromotionListView!=null) {
            mChannelsPromotionListView.setCards(channels);
        }
    }

    @Override
    public void needToShowChannelsProgressBar() {
        mProgressBarChannels.setVisibility(View.VISIBLE);
        mChannelsPromotionListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void needToHideChannelsProgressBar() {
        mProgressBarChannels.setVisibility(View.GONE);
        mChannelsPromotionListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void updatePromotedBots(List<PromotionCardView.Properties> bots) {
        needToHideBotsProgressBar();
        if(mBotsPromotionListView!=null) {
            mBotsPromotionListView.setCards(bots);
        }
    }

    @Override
    public void needToShowBotsProgressBar() {
        mProgressBarBots.setVisibility(View.VISIBLE);
        mBotsPromotionListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void needToHideBotsProgressBar() {
        mProgressBarBots.setVisibility(View.GONE);
        mBotsPromotionListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void updatePromotedSpend(List<PromotionCardView.Properties> spend) {
        needToHideSpendProgressBar();
        if(mSpendPromotionListView!=null) {
            mSpendPromotionListView.setCards(spend);
        }
    }

    @Override
    public void needToShowSpendProgressBar() {
        mProgressBarSpend.setVisibility(View.VISIBLE);
        mSpendPromotionListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void needToHideSpendProgressBar() {
        mProgressBarSpend.setVisibility(View.GONE);
        mSpendPromotionListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void openGetGemsFacebookPage() {
        // It tries the Facebook app intent first; any exception, such as having no app to handle
        // it, falls back to the web page.
        try {
            getParentActivity().startActivity(FacebookHelper.openGetGemsPage(getParentActivity()));
        } catch (final Exception ignored) {
            // Try opening the GetGems Facebook page via http link
            getParentActivity().startActivity(FacebookHelper.openGetGemsPageHttp());
        }
    }

    @Override
    public void openTwitterFollowPage() {
        getParentActivity().startActivity(TwitterHelper.followTwitter());
    }

    @Override
    public void showRateDialog(RateAppDialogDelegate delegate) {
        final Dialog dialog = new RateAppDialog(getParentActivity()).setDelegate(delegate).build();
        showDialog(dialog);
    }

    @Override
    public void openGetGemsPlayStore() {
        TelegramUtil.openPlayStore(getParentActivity());
    }

    @Override
    public void openContactShareView() {
        ((LaunchActivity) getParentActivity()).openInviteFriends(new ShareEvent().originShop());
    }

    @Override
    public void openFeedbackEmail() {
        TelegramUtil.openContactEmail(getParentActivity(), "Feedback");
    }

    @Override
    public void refreshBalanceString() {
        // The wallet's double value is formatted with DECIMAL_FORMAT. The text is only applied
        // once createView has set mBalanceTextView.
        String val = DECIMAL_FORMAT.format(GetGemsLib.getInstance().getGemWallet().getDoubleValue());
        int resourceID = org.mimerel.getgems.R.drawable.ic_currency_gems_round;

        if(mBalanceTextView!=null) {
            mBalanceTextView.setCurrencyResource(resourceID);
            mBalanceTextView.setText(val);
        }
    }

    @Override
    @MainThread
    public void showBonusError(String errorString) {
        Toast.makeText(getParentActivity(), errorString, Toast.LENGTH_SHORT).show();
    }

    @Override
    @MainThread
    public void showAirdropTutorial() {
        // Request code 101 links this tutorial to the first branch of onActivityResultFragment.
        startActivityForResult(GemsNotifyMessageActivity.createMoreAirdropIntent(getParentActivity()), 101);
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        super.onActivityResultFragment(requestCode, resultCode, data);

        // After the airdrop tutorial, the invite screen opens only on RESULT_OK with an "action"
        // extra of 1; any other value, or the default -1, does nothing.
        if(requestCode == 101 && resultCode == Activity.RESULT_OK && data.getIntExtra("action", -1) == 1) {
            ((LaunchActivity) getParentActivity()).openInviteFriends(new ShareEvent().originMoreAirdrop());
        }
        // Code 300 is the ad-channel introduction started by openAdChannelsView. Passing false
        // keeps this fragment on the stack under the selection screen.
        if(requestCode == 300 && resultCode == Activity.RESULT_OK) {
            presentFragment(new GemsAdChannelsSelectActivity(), false);
        }
    }

    @Override
    public Observable<Void> createSwipeRefreshObservable() {
        // Each pull-to-refresh gesture emits one null value. The stream never completes, so it
        // lasts until the subscriber unsubscribes.
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {
                final SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        subscriber.onNext(null);
                    }
                };

                // The layout holds a single listener, so a second subscriber replaces the first
                // one's listener.
                mSwipeRefreshLayout.setOnRefreshListener(onRefreshListener);

                // MainThreadSubscription runs onUnsubscribe on the main thread, so the listener is
                // cleared on the UI thread whatever thread unsubscribes.
                subscriber.add(new MainThreadSubscription() {
                    @Override
                    protected void onUnsubscribe() {
                        mSwipeRefreshLayout.setOnRefreshListener(null);
                    }
                });
            }
        });
    }

    @Override
    public void openAdChannelsView() {
        // The flag defaults to false, so the introduction shows until "ad-channel-intro-seen" is
        // stored as true in the "gem-shared" preferences. Otherwise the selection screen opens
        // directly.
        boolean wasRead = SharedPrefUtil.readBoolean(getParentActivity(), "gem-shared", "ad-channel-intro-seen", false);
        if(!wasRead) {
            startActivityForResult(AdChannelsIntroductionActivity.newIntent(getParentActivity()), 300);
        } else {
            presentFragment(new GemsAdChannelsSelectActivity());
        }
    }
}
