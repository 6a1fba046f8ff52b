/*
 * Drives a screen of ways to earn and spend gems. It tells the view to redraw its balance, builds
 * a row of bonus cards from the local bonus list, and builds three fixed rows of link cards for
 * channels, bots and spending. initializeView stores the view and wires three RxJava streams that
 * wait on a PublishSubject carrying that view, and only then pushes the view in. Swipe-to-refresh
 * and onPageEntered switch the bonus and balance use cases to their cloud source and execute them.
 * Tapping an earnable bonus card goes through issueBonusObservable, which marks the bonus and sets
 * the card's state while the issue request runs.
 */
package org.mimerel.presentation.presenters;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.mimerel.ITelegramHelper;
import org.mimerel.analytics.mixpanel.events.EarnGemsBonusEvent;
import org.mimerel.analytics.mixpanel.events.RateAppPopupEvent;
import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.domain.useCases.online.GetAvailableBonusesUseCase;
import org.mimerel.domain.useCases.online.GetBalancesUseCase;
import org.mimerel.domain.useCases.online.IssueBonusUseCase;
import org.mimerel.getgems.R;
import org.mimerel.presentation.interfaces.IPromotionPresenterView;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.presentation.ui.PromotionCardView;
import org.mimerel.presentation.ui.bonus.Bonus;
import org.mimerel.presentation.ui.bonus.BonusList;
import org.mimerel.presentation.ui.bonus.DailyAirdropBonus;
import org.mimerel.presentation.ui.dialogs.RateAppDialogDelegate;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class PromotionPresenter extends Presenter<IPromotionPresenterView> {

  private static final String TAG = PromotionPresenter.class.getSimpleName();
  /**
   * Set in initializeView before any stream is wired; every lambda and click listener below reads
   * it, so nothing here may run before that call.
   */
  private IPromotionPresenterView mView;
  private final GetAvailableBonusesUseCase mGetAvailableBonusesUseCase;
  private final GetBalancesUseCase mGetBalancesUseCase;
  private final IssueBonusUseCase mIssueBonusUseCase;
  private final ITelegramHelper mITelegramHelper;
  /**
   * Carries the view into the streams built in initObservables. A PublishSubject does not replay
   * past items, so a subscriber attached after onNext never sees the view and its combineLatest
   * never fires.
   */
  private PublishSubject<IPromotionPresenterView> mViewPublishSubject = PublishSubject.create();

  PromotionPresenter(GetAvailableBonusesUseCase getAvailableBonusesUseCase,
                     GetBalancesUseCase getBalancesUseCase,
                     IssueBonusUseCase issueBonusUseCase,
                     ITelegramHelper telegramHelper) {
    mGetAvailableBonusesUseCase = getAvailableBonusesUseCase;
    mIssueBonusUseCase = issueBonusUseCase;
    mGetBalancesUseCase = getBalancesUseCase;
    mITelegramHelper = telegramHelper;
  }

  @Override
  public void initObservables() {
    super.initObservables();

    Observable<IPromotionPresenterView> viewOb = mViewPublishSubject.asObservable();

    // Taken with the cloud flag off, so this stream reads the local balance source; in this class
    // the cloud flag is switched on only by the swipe refresh and onPageEntered.
    Observable<Wallet> balanceOb = mGetBalancesUseCase.setIsCloudDataSource(false).asObservable();

    // combineLatest emits only once both a view and a wallet have arrived, then again on each new
    // wallet; the wallet itself is ignored and the view is only told to redraw its balance string.
    subscribe(
      Observable.combineLatest(viewOb, balanceOb,
        (iPromotionPresenterView, wallet) -> wallet)
        .doOnNext(wallet -> {
          mView.refreshBalanceString();
        })
    );

    // Local (database) bonus list
    Observable<BonusList> obList = mGetAvailableBonusesUseCase
      .setIsCloudDataSource(false).asObservable();

    // Each new local bonus list, once a view has been emitted, is rebuilt into card properties and
    // pushed to the view.
    subscribe(
      Observable.combineLatest(viewOb, obList,
        (iPromotionPresenterView, bonuses) -> {
          return bonuses;
        })
        .doOnNext(bonusList -> {
          List<PromotionCardView.Properties> list = createCardPropertiesList(bonusList);
          mView.updateBonusOptions(list);
        })
    );

    // For each emitted view this subscribes to its swipe-refresh stream; every refresh event flips
    // both use cases to the cloud source and executes them, the same pair of calls as
    // onPageEntered.
    subscribe(
      viewOb.flatMap(view -> {
        return mView.createSwipeRefreshObservable();
      }).doOnNext(aVoid -> {
        // Cloud (network) -> Should be called on SwipeToRefresh Layout action
        mGetAvailableBonusesUseCase.setIsCloudDataSource(true).execute();
        mGetBalancesUseCase.setIsCloudDataSource(true).execute();
      })
    );
  }

  @Override
  public void initializeView(IPromotionPresenterView view) {
    // Order matters: mView must be set before initObservables, and initObservables must subscribe
    // before onNext, or the PublishSubject would drop the view and the bonus and balance streams
    // would stay silent.
    mView = view;
    initObservables();
    mView.needToShowBonusProgressBar();
    mViewPublishSubject.onNext(view);
    // The three static rows depend on no stream and are rebuilt on every initializeView call.
    initPromotedChannels(view.getContext());
    initPromotedBots(view.getContext());
    initPromotedSpend(view.getContext());
  }

  @Override
  public void destroy() {
    super.destroy();
    destroyObservables();
  }

  private void initPromotedChannels(Context context) {
    // Three link cards in display order; only the first and third are marked repeatable, and each
    // hides its value field since no reward is shown.
    List<PromotionCardView.Properties> list = new ArrayList<>();
    PromotionCardView.Properties channels = new PromotionCardView.InviteProperties();
    channels.setIsRepeatable(true);
    channels.setActionText("AE Channels");
    channels.setValueVisibility(View.GONE);
    channels.setIconId(R.drawable.ic_ad_channel);
    channels.setOnClickListener(new PromotionCardView.Properties.OnClickListener() {
      @Override
      public void onClick(PromotionCardView card, PromotionCardView.Properties properties) {
        mView.openAdChannelsView();
      }
    });

    list.add(channels);

    PromotionCardView.Properties official = new PromotionCardView.InviteProperties();
    official.setIconId(R.mipmap.ic_launcher);
    official.setValueVisibility(View.GONE);
    official.setActionText("Example Official");
    official.setOnClickListener(new PromotionCardView.Properties.OnClickListener() {
      @Override
      public void onClick(PromotionCardView card, PromotionCardView.Properties properties) {
        mView.openChannel("exampleofficial");
      }
    });

    list.add(official);

    PromotionCardView.Properties stickers = new PromotionCardView.InviteProperties();
    stickers.setIsRepeatable(true);
    stickers.setActionText("Gems Stickers");
    stickers.setValueVisibility(View.GONE);
    stickers.setIconId(R.drawable.ic_stickers_channel);
    stickers.setOnClickListener(new PromotionCardView.Properties.OnClickListener() {
      @Override
      public void onClick(PromotionCardView card, PromotionCardView.Properties properties) {
        mView.openChannel("examplestickers");
      }
    });
    list.add(stickers);

    mView.updatePromotedChannels(list);
  }

  private void initPromotedBots(Context context) {
    List<PromotionCardView.Properties> list = new ArrayList<>();

    // Three cards; the third keeps a click target but is set INVISIBLE, which on Android hides it
    // while keeping its layout slot, so the row still spans three slots.
    PromotionCardView.Properties primeDice = new PromotionCardView.InviteProperties();
    primeDice.setIsRepeatable(true);
    primeDice.setActionText("Prime Dice");
    primeDice.setIconId(R.drawable.ic_dice_bot);
    primeDice.setValueVisibility(View.GONE);
    primeDice.setOnClickListener(new PromotionCardView.Properties.OnClickListener() {
      @Override
      public void onClick(PromotionCardView card, PromotionCardView.Properties properties) {
        mView.openUser("PrimeDiceBot");
      }
    });

    list.add(primeDice);

    PromotionCardView.Properties weather = new PromotionCardView.InviteProperties();
    weather.setIsRepeatable(true);
    weather.setValueVisibility(View.GONE);
    weather.setActionText("Weather");
    weather.setIconId(R.drawable.ic_weather_bot);
    weather.setOnClickListener(new PromotionCardView.Properties.OnClickListener() {
      @Override
      public void onClick(PromotionCardView card, PromotionCardView.Properties properties) {
        mView.openUser("weatherman_bot");
      }
    });

    list.add(weather);

    // Added but kept invisible
    PromotionCardView.Properties julia = new PromotionCardView.InviteProperties();
    julia.setIconId(R.drawable.ic_julia_profile);
    julia.setActionText("Julia");
    julia.setValueVisibility(View.GONE);
    julia.setVisibility(View.INVISIBLE);
    julia.setOnClickListener(new PromotionCardView.Properties.OnClickListener() {
      @Override
      public void onClick(PromotionCardView card, PromotionCardView.Properties properties) {
        mView.openUser("examplebot");
      }
    });

    list.add(julia);

    mView.updatePromotedBots(list);
  }

  private void initPromotedSpend(Context context) {
    List<PromotionCardView.Properties> list = new ArrayList<>();

    PromotionCardView.Properties gifts = new PromotionCardView.InviteProperties();
    gifts.setIsRepeatable(true);
    gifts.setActionText("Buy Gift Cards");
    gifts.setIconId(R.drawable.promo_gift);
    gifts.setValueVisibility(View.GONE);
    gifts.setOnClickListener(new PromotionCardView.Properties.OnClickListener() {
      @Override
      public void onClick(PromotionCardView card, PromotionCardView.Properties properties) {
        mView.openGiftCardsView();
      }
    });

    list.add(gifts);

    // Invisible placeholders to fill the row
    for (int i = 0; i < 2; i++) {
      // One visible card plus two placeholders gives this row three entries, like the rows above;
      // INVISIBLE rather than GONE keeps the placeholders' space.
      PromotionCardView.Properties placeholder = new PromotionCardView.InviteProperties();
      placeholder.setVisibility(View.INVISIBLE);
      list.add(placeholder);
    }

    mView.updatePromotedSpend(list);
  }

  /**
   * Action0 that applies one fixed state to one card when RxJava invokes it; issueBonusObservable
   * uses two instances as the subscribe and completion hooks.
   */
  class CardStateAction implements Action0 {
    PromotionCardView mCard;
    int mState;

    public CardStateAction(PromotionCardView card, int state) {
      mCard = card;
      mState = state;
    }

    @Override
    public void call() {
      mCard.setState(mState, true);
    }
  }

  /**
   * Marking the bonus and handing it to the issue use case happen as soon as this method is
   * called; the request itself starts only when the returned observable is subscribed, which each
   * caller does through subscribeNetwork.
   */
  private Observable<Boolean> issueBonusObservable(PromotionCardView card, Bonus bonus) {
    bonus.setIssued();
    mIssueBonusUseCase.setBonus(bonus);

    // Card state 2 while the request runs, 1 once it completes
    return mIssueBonusUseCase.asObservable()
      .doOnNext(issued -> {
        // Only a true result sets the bonus issued and disables it; a false result changes neither
        // flag here.
        if (issued) {
          bonus.setIssued(true);
          bonus.setEnabled(false);
        }
      })
      .doOnSubscribe(new CardStateAction(card, 2))
      .doOnCompleted(new CardStateAction(card, 1));
  }

  /**
   * Always returns three entries in the order daily, airdrop, wrapper; the third is null when the
   * bonus list is empty, because createWrapper returns null then.
   */
  private List<PromotionCardView.Properties> createCardPropertiesList(BonusList bonuses) {
    List<PromotionCardView.Properties> properties = new ArrayList<>();
    Context context = mView.getContext();
    properties.add(createDaily(context, bonuses.getDailyBonus()));
    properties.add(createAirdrop(context, bonuses.getAirDrop()));
    properties.add(createWrapper(context, bonuses));
    return properties;
  }

  /**
   * A null bonus still yields a card, with no value set and marked completed.
   */
  public PromotionCardView.Properties createDaily(Context context, final Bonus bonus) {
    final PromotionCardView.Properties prop = new PromotionCardView.BonusProperties(bonus);

    if (bonus != null) {
      prop.setValue(bonus.getValue());
    }

    prop.setActionText(context.getString(R.string.GemsDailyBonus));
    prop.setIconId(R.drawable.ic_shop_earn_faucet);
    prop.setAlphaAfterReset(0.5f);
    prop.setIsValueChangeable(true);
    // Example: a bonus worth 0, or one already issued, shows as completed; the click guard below
    // repeats the same three checks, so such a card does nothing when tapped.
    prop.setIsCompleted(bonus == null
      || bonus.isIssued() || bonus.getValue() == 0);
    prop.setOnClickListener(new PromotionCardView.Properties.OnClickListener() {
      @Override
      public void onClick(PromotionCardView card, PromotionCardView.Properties properties) {
        if (bonus == null || bonus.isIssued() || bonus.getValue() == 0) {
          return;
        }
        // The event is tracked before the request is subscribed, so it is recorded whatever the
        // request returns.
        mView.trackEvent(new EarnGemsBonusEvent().typeDaily());
        subscribeNetwork(issueBonusObservable(card, bonus));
      }
    });
    return prop;
  }

  private PromotionCardView.Properties createAirdrop(Context context, final Bonus bonus) {
    final PromotionCardView.Properties prop = new PromotionCardView.BonusProperties(bonus);

    if (bonus != null) {
      // An issued airdrop shows 0 whatever its stored value; unlike the daily card it is never
      // marked completed, so it stays tappable and leads to the tutorial.
      prop.setValue(bonus.isIssued() ? 0 : bonus.getValue());
    }

    prop.setActionText(context.getString(R.string.DailyAirdrop));
    prop.setIconId(R.drawable.ic_shop_earn_airdrop);
    prop.setAlphaAfterReset(0.5f);
    prop.setIsValueChangeable(true);
    prop.setIsCompleted(false);
    prop.setOnClickListener(new PromotionCardView.Properties.OnClickListener() {
      @Override
      public void onClick(PromotionCardView card, PromotionCardView.Properties properties) {
        // The instanceof test also rejects null, and a bonus of any other type makes the tap do
        // nothing. Example: value 3 and not issued starts issuing, while value 0 or an issued
        // bonus opens the tutorial.
        if (bonus != null && bonus instanceof DailyAirdropBonus) {
          if (!bonus.isIssued() && bonus.getValue() > 0) {
            mView.trackEvent(new EarnGemsBonusEvent().typeAirdrop());
            subscribeNetwork(issueBonusObservable(card, bonus));
          } else {
            mView.showAirdropTutorial();
          }
        }
      }
    });
    return prop;
  }

  /**
   * Requires a non-null bonus, since getValue is called unguarded; createWrapper calls it only
   * when the like bonus is enabled.
   */
  public PromotionCardView.Properties createFacebookLike(Context context, final Bonus bonus) {
    final PromotionCardView.Properties prop = new PromotionCardView.BonusProperties(bonus);
    prop.setValue(bonus.getValue());
    prop.setIconId(R.drawable.ic_shop_facebook_like);
    prop.setActionText(context.getString(R.string.Like));
    prop.setOnClickListener(new PromotionCardView.Properties.OnClickListener() {
      @Override
      public void onClick(PromotionCardView card, PromotionCardView.Properties properties) {
        // The callback runs on each emitted result, true or false. On each result it tracks the
        // event and opens the page, and when the properties are a PropertyAdapter with a further
        // item, it animates the card on to that item.
        subscribeNetwork(issueBonusObservable(card, bonus).doOnNext(new Action1<Boolean>() {
          @Override
          public void call(Boolean aBoolean) {
            mView.trackEvent(new EarnGemsBonusEvent().typeFacebookLike());
            mView.openGetGemsFacebookPage();

            if (properties instanceof PromotionCardView.PropertyAdapter
              && ((PromotionCardView.PropertyAdapter) properties).hasNext()) {
              ((PromotionCardView.PropertyAdapter) properties).animateNext(card);
            }
          }
        }));
      }
    });
    return prop;
  }

  /**
   * Same flow as createFacebookLike, with the follow page and event; the bonus must be non-null
   * here too.
   */
  public PromotionCardView.Properties createTwitterFollow(Context context, final Bonus bonus) {
    final PromotionCardView.Properties prop = new PromotionCardView.BonusProperties(bonus);
    prop.setValue(bonus.getValue());
    prop.setIconId(R.drawable.ic_shop_twitter_follow);
    prop.setActionText(context.getString(R.string.Follow));
    prop.setOnClickListener(new PromotionCardView.Properties.OnClickListener() {
      @Override
      public void onClick(PromotionCardView card, PromotionCardView.Properties properties) {
        subscribeNetwork(issueBonusObservable(card, bonus).doOnNext(new Action1<Boolean>() {
          @Override
          public void call(Boolean aBoolean) {
            mView.trackEvent(new EarnGemsBonusEvent().typeTwitterFollow());
            mView.openTwitterFollowPage();

            if (properties instanceof PromotionCardView.PropertyAdapter
              && ((PromotionCardView.PropertyAdapter) properties).hasNext()) {
              ((PromotionCardView.PropertyAdapter) properties).animateNext(card);
            }
          }
        }));
      }
    });
    return prop;
  }

  /**
   * A tap only tracks two events and opens the rating dialog; the bonus is issued solely when a
   * rating is chosen, whatever rating it is.
   */
  public PromotionCardView.Properties createRateApp(Context context, final Bonus bonus) {
    final PromotionCardView.Properties prop = new PromotionCardView.BonusProperties(bonus);
    prop.setValue(bonus.getValue());
    prop.setIconId(R.drawable.ic_shop_bonus_rate);
    prop.setActionText(context.getString(R.string.GemsAppRateBonusTitle));

    prop.setOnClickListener(new PromotionCardView.Properties.OnClickListener() {
      @Override
      public void onClick(PromotionCardView card, PromotionCardView.Properties properties) {

        mView.trackEvent(new EarnGemsBonusEvent().rateApp());
        mView.trackEvent(new RateAppPopupEvent().originStore());

        mView.showRateDialog(new RateAppDialogDelegate() {
          @Override
          public void onRatingSelected(int rating) {
            // Here the adapter advances on completion rather than on each result, so it moves on
            // once the request stream ends normally.
            subscribeNetwork(issueBonusObservable(card, bonus).doOnCompleted(
              new Action0() {
                @Override
                public void call() {
                  if (properties instanceof PromotionCardView.PropertyAdapter
                    && ((PromotionCardView.PropertyAdapter) properties).hasNext()) {
                    ((PromotionCardView.PropertyAdapter) properties).animateNext(card);
                  }
                }
              })
            );
          }

          @Override
          public void onOpenAppStore() {
            mView.openGetGemsPlayStore();
          }

          @Override
          public void onEmailSupport() {
            mView.openFeedbackEmail();
          }

          // Dismissing leaves the card and the bonus unchanged.
          @Override
          public void onDismiss() {

          }
        });
      }
    });
    return prop;
  }

  public PromotionCardView.Properties createInvite(Context context) {
    final PromotionCardView.Properties prop = new PromotionCardView.InviteProperties();
    // Stored reward count times the coin unit value; for example, a reward of 5 with a unit value
    // of 100 shows 500.
    prop.setValue(GeneralPreferences.getInstance().getSignupRewardValue() * CoinWrapper.COIN.getValue());
    prop.setIsRepeatable(true);
    prop.setActionText(context.getString(R.string.InviteFriends));
    prop.setIconId(R.drawable.ic_shop_invite);

    prop.setOnClickListener(new PromotionCardView.Properties.OnClickListener() {
      @Override
      public void onClick(PromotionCardView card, PromotionCardView.Properties properties) {
        mView.trackEvent(new EarnGemsBonusEvent().inviteContacts());
        mView.openContactShareView();
        // Set straight to state 1 with no request; the card is repeatable, so it can be tapped
        // again.
        card.setState(1, true);
      }
    });
    return prop;
  }

  /**
   * Null when the list is empty. Otherwise each enabled bonus is added in the fixed order like,
   * follow, rate, and invite goes last. Example: with only rate enabled this yields [rate,
   * invite], and after rating the adapter animates from rate to invite.
   */
  public PromotionCardView.Properties createWrapper(Context context, BonusList bonuses) {
    PromotionCardView.PropertyAdapter wrapper = null;
    if (!bonuses.isEmpty()) {
      List<PromotionCardView.Properties> properties = new ArrayList<>();

      if (bonuses.isFacebookLikeEnabled()) {
        properties.add(createFacebookLike(context, bonuses.getFacebookLike()));
      }

      if (bonuses.isTwitterFollowEnabled()) {
        properties.add(createTwitterFollow(context, bonuses.getTwitterFollow()));
      }

      if (bonuses.isAppRateEnabled()) {
        properties.add(createRateApp(context, bonuses.getAppRate()));
      }

      // Invite is always last item
      properties.add(createInvite(context));

      wrapper = new PromotionCardView.PropertyAdapter(properties);
    }

    return wrapper;
  }

  public void onPageEntered() {
    // The same pair of cloud fetches a swipe refresh triggers, run here without needing a refresh
    // event.
    mGetAvailableBonusesUseCase.setIsCloudDataSource(true).execute();
    mGetBalancesUseCase.setIsCloudDataSource(true).execute();
  }
}
