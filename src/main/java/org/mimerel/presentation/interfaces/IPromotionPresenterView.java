/*
 * View contract for a promotions screen built from card sections. The presenter fills the channel,
 * bot, spend and bonus sections with lists of PromotionCardView.Properties and shows or hides a
 * progress bar for each section. It also asks the view to open linked screens, a user, a channel,
 * a feedback email, social pages and the store listing, or to show a rating dialog.
 */
package org.mimerel.presentation.interfaces;

import android.content.Context;

import java.util.List;

import org.mimerel.presentation.ui.PromotionCardView;
import org.mimerel.presentation.ui.dialogs.RateAppDialogDelegate;

import rx.Observable;

public interface IPromotionPresenterView extends IPresenterView {
    Context getContext();
    void updatePromotedChannels(List<PromotionCardView.Properties> properties);
    void updatePromotedBots(List<PromotionCardView.Properties> properties);
    void updatePromotedSpend(List<PromotionCardView.Properties> properties);
    void updateBonusOptions(List<PromotionCardView.Properties> properties);
    void refreshBalanceString();
    void showAirdropTutorial();
    void openContactShareView();
    void openAdChannelsView();
    void openGiftCardsView();
    void openUser(String username);
    void needToShowBotsProgressBar();
    void needToHideBotsProgressBar();
    void needToShowChannelsProgressBar();
    void needToHideChannelsProgressBar();
    void openFeedbackEmail();
    void openGetGemsFacebookPage();
    void openTwitterFollowPage();
    void showBonusError(String error_message);
    void openGetGemsPlayStore();
    void openChannel(String channelUsername);
    void showRateDialog(RateAppDialogDelegate delegate);
    /**
     * Emits an item for each swipe-to-refresh gesture. The Void items carry no value, only the
     * fact that the event happened.
     */
    Observable<Void> createSwipeRefreshObservable();

    void needToShowSpendProgressBar();
    void needToHideSpendProgressBar();
    void needToShowBonusProgressBar();
    void needToHideBonusProgressBar();
}
