/*
 * Sends an invite message with a referral link to a chat and records that the chat was invited.
 * sendReferralText needs initializeView to have run, since it reads the stored Context and view.
 */
package org.mimerel.presentation.presenters;

import android.content.Context;

import org.mimerel.ITelegramHelper;
import org.mimerel.domain.useCases.offline.InviteBannerUseCases;
import org.mimerel.domain.useCases.offline.ReferralLinkUseCases;
import org.mimerel.presentation.interfaces.IProfilePresenterView;
import org.mimerel.util.Logger;

public class ProfilePresenter extends Presenter<IProfilePresenterView> {
    private static final String TAG = ProfilePresenter.class.getSimpleName();

    InviteBannerUseCases mInviteBannerUseCases;

    ITelegramHelper mTelegramHelper;

    private IProfilePresenterView mView;
    private Context mContext;

    public ProfilePresenter(InviteBannerUseCases useCases, ITelegramHelper telegramHelper) {
        this.mInviteBannerUseCases = useCases;
        this.mTelegramHelper = telegramHelper;
    }

    @Override
    public void initializeView(IProfilePresenterView view) {
        this.mView = view;
        this.mContext = view.getContext();
    }

    public void sendReferralText(int chatId, boolean isGroup) {
        // The text is built from mContext, then sent through the helper, then applyChatInvite
        // marks the chat, and only after both calls return is success shown.
        String referralText = ReferralLinkUseCases.getInviteTelegramString(mContext);
        Logger.info(TAG, "Sending '%s' to %d", referralText, chatId);
        mTelegramHelper.sendMessage(referralText, chatId, isGroup);
        mInviteBannerUseCases.applyChatInvite(chatId);

        mView.showInviteSuccess();
    }
}
