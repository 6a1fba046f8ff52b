/*
 * Builds a settings screen on top of the inherited SettingsActivity list. It hides the inherited
 * rows by setting their indices to -1 and then numbers its own rows in display order. Those row
 * indices are the shared state that the click, enablement, adapter-membership, view-type and
 * view-building overrides all compare list positions against, so a row appears and reacts only if
 * it holds a real index. Clicks open other fragments, dialogs or system screens, or write
 * preferences directly. The presentFragment override swaps in Gems subclasses whenever a
 * ChatActivity or StickersActivity is opened.
 */
package org.mimerel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.mimerel.analytics.mixpanel.events.BaseEvent;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.User;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.data.util.BaseSubscriber;
import org.mimerel.domain.UseCaseFactory;
import org.mimerel.domain.useCases.offline.ReferralLinkUseCases;
import org.mimerel.keyboard.KeyboardIntroductionActivity;
import org.mimerel.messenger.GetGems;
import org.mimerel.presentation.preferances.BitcoinPreference;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.util.Analytics;
import org.mimerel.util.ClipboardUtil;
import org.mimerel.util.Logger;
import org.mimerel.util.PincodeDialogUtil;
import org.mimerel.util.RxJavaUtil;
import org.mimerel.util.SharedPrefUtil;
import org.mimerel.util.TelegramUserUtil;
import org.mimerel.util.TelegramUtil;
import org.galrotor.PayKey;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.ShadowSectionCell;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Cells.TextDetailSettingsCell;
import org.telegram.ui.Cells.TextInfoCell;
import org.telegram.ui.Cells.TextInfoPrivacyCell;
import org.telegram.ui.Cells.TextSettingsCell;
import org.telegram.ui.ChangeNameActivity;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.SettingsActivity;
import org.telegram.ui.StickersActivity;

import rx.Subscriber;
import rx.functions.Action1;

/**
 * Every row lookup in this class uses position == field, so any field left at -1 never matches a
 * list position and that row is neither drawn nor clickable.
 */
public class GemsSettingsActivity extends SettingsActivity {

    private final static String TAG = GemsSettingsActivity.class.getSimpleName();

    /**
     * Each of these holds the row's list position once onFragmentCreate runs, or -1 when
     * removeChatSettingsRows hid it and nothing reassigned it.
     */
    private int gemsDefaultCurrencyRow;
    private int fiatCurrencyConvertRow;
    private int smartStickers;
    private int bitcoinWallet;
    private int setChangePinCode;
    private int adChannelSettings;
    private int keyboardSettings;

    /**
     * The toggle row for showing message-read state, plus the explanatory text row drawn under it
     * as view type 0.
     */
    private int hideMessageReadEnableRow;
    private int hideMessageReadEnableDetailRow;

    /**
     * Theme rows: a header, the row that opens the header colour picker, and a shadow separator.
     */
    private int themeHeaderColorRow;
    private int themeHeaderRow;
    private int themeHeaderShadowRow;


    /**
     * Header and shadow pairs for the sections; only the wallet shadow gets an index, because the
     * referral, general and support shadows and the support header stay at -1.
     */
    private int gemsWalletSettingsHeaderShadowRow;
    private int gemsWalletSettingsHeaderRow;

    private int gemsReferralsHeaderShadowRow;
    private int gemsReferralsHeaderRow;

    private int gemsGeneralSettingsHeaderShadowRow;
    private int gemsGeneralSettingsHeaderRow;

    private int supportHeaderShadowRow;
    private int supportHeaderRow;

    /**
     * gemsResetTooltip is set to -1 in removeChatSettingsRows, while the three referral rows get
     * real indices in onFragmentCreate.
     */
    private int gemsResetTooltip;
    private int gemsReferralLink;
    private int gemsReferral;
    private int gemsReferralDetails;


    /**
     * Start at -1, which matches no list position, so the development branches in the click and
     * view code match no row.
     */
    private int gemsDevelopmentShadowHeaderRow = -1;
    private int gemsDevelopmentHeaderRow = -1;
    private int gemsDevelopmentResetAppRateCount = -1;
    private int developmentRemoveJwt = -1;
    private int gemsDevelopmentClearAdPromotion = -1;
    private int gemsDevelopmentClearKeyboardPromotion = -1;

    /**
     * Both are set to -1 by removeChatSettingsRows and are not reassigned in onFragmentCreate.
     */
    private int contactUsRow;
    private int howToUseRow;


    /**
     * The user who invited this account, or null until the local referral query or the referral
     * details delegate supplies one; it picks the text of the gemsReferral row and the "type"
     * argument passed in onYourInviterClick.
     */
    private User mReferralUser;

    /**
     * Lays out the screen by numbering its rows, then loads the inviter and logs an analytics
     * event.
     */
    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();

        // Runs after super.onFragmentCreate(), so these -1 values are the ones left in place. The
        // reassignments below then revive only the rows this screen shows.
        removeChatSettingsRows();

        // Numbering restarts at 0 and the assignment order is the display order. For example,
        // gemsGeneralSettingsHeaderRow is 0, keyboardSettings is 1 and adChannelSettings is 2.
        // adChannelSettings was set to -1 just above but becomes visible here. The sequence ends
        // with bitcoinWallet at 19, which leaves rowCount at 20.
        rowCount = 0;

        gemsGeneralSettingsHeaderRow = rowCount++;
        keyboardSettings = rowCount++;
        adChannelSettings = rowCount++;
        messagesSectionRow = rowCount++;
        messagesSectionRow2 = rowCount++;
        hideMessageReadEnableRow = rowCount++;
        hideMessageReadEnableDetailRow = rowCount++;
        themeHeaderRow = rowCount++;
        themeHeaderColorRow = rowCount++;
        themeHeaderShadowRow = rowCount++;

        gemsReferralsHeaderRow = rowCount++;
        gemsReferralLink = rowCount++;
        gemsReferral = rowCount++;
        gemsReferralDetails = rowCount++;
        gemsWalletSettingsHeaderShadowRow = rowCount++;
        gemsWalletSettingsHeaderRow = rowCount++;
        gemsDefaultCurrencyRow = rowCount++;
        fiatCurrencyConvertRow = rowCount++;
        setChangePinCode = rowCount++;
        bitcoinWallet = rowCount++;


        // Queries the local data source for the inviter; doOnNext stores the result and refreshes
        // the list so the gemsReferral row redraws with the name.
        UseCaseFactory.getInstance()
                .createGetReferralUseCase()
                .setIsCloudDataSource(false)
                .asObservable()
                .doOnNext(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        mReferralUser = user;
                        // The adapter can still be null here because createView has not run yet;
                        // in that case the stored user is picked up when the list is first drawn.
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .subscribe(new BaseSubscriber(TAG));

        // Runs the same query against the cloud source with no subscriber attached, so nothing in
        // this class receives its result directly.
        UseCaseFactory.getInstance()
                .createGetReferralUseCase()
                .setIsCloudDataSource(true)
                .execute();

        // Recorded every time the fragment is created, not every time it becomes visible.
        Analytics.track(new BaseEvent("settings_viewed"));

        return true;
    }


    /**
     * Hides rows by setting their indices to -1, covering inherited profile, chat, media, support
     * and version rows as well as several of this class's own rows.
     */
    private void removeChatSettingsRows() {
        versionRow = -1;
        clearLogsRow = -1;
        sendLogsRow = -1;
        contactUsRow = -1;
        howToUseRow = -1;
        gemsResetTooltip = -1;

        supportHeaderRow = -1;
        supportHeaderShadowRow = -1;

        supportSectionRow = -1;
        sendByEnterRow = -1;
        raiseToSpeakRow = -1;
        cacheRow = -1;
        stickersRow = -1;
        textSizeRow = -1;
        saveToGalleryRow = -1;
        autoplayGifsRow = -1;
        roamingDownloadRow = -1;
        wifiDownloadRow = -1;
        mobileDownloadRow = -1;
        mediaDownloadSection2 = -1;
        mediaDownloadSection = -1;
        enableAnimationsRow = -1;
        languageRow = -1;
        backgroundRow = -1;
        privacyRow = -1;
        notificationRow = -1;
        settingsSectionRow2 = -1;
        settingsSectionRow = -1;

        smartStickers = -1;

        usernameRow = -1;
        numberRow = -1;
        numberSectionRow = -1;
        emptyRow = -1;
        telegramFaqRow = -1;
        askQuestionRow = -1;
        supportSectionRow2 = -1;


        // adChannelSettings and other rows reset here can still be revived by a later assignment
        // in onFragmentCreate, which runs after this method.
        overscrollRow = -1;

        gemsGeneralSettingsHeaderShadowRow = -1;

        adChannelSettings = -1;


        gemsReferralsHeaderShadowRow = -1;
    }

    /**
     * Builds the inherited view, then restyles the action bar and header with the theme colours
     * and replaces the action bar click handling.
     */
    @Override
    public View createView(Context context) {
        // Set before super.createView(context) so the base sees it while building the action bar.
        showMenu = false;
        View view = super.createView(context);

        actionBar.setTitle(getParentActivity().getString(R.string.SETTINGS));
        actionBar.setBackgroundColor(Theme.HEADER_COLOR);

        // Window.setStatusBarColor exists only from API 21 (Lollipop), which is why the call is
        // guarded here and at the other two call sites.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getParentActivity().getWindow().setStatusBarColor(Theme.STATUS_BAR_COLOR);
        }

        // Id -1 is the back button, 1 opens the name editor, and 2 asks for confirmation before
        // logging out.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    presentFragment(new ChangeNameActivity());
                } else if (id == 2) {
                    // The confirmation dialog needs the parent activity as its context, so nothing
                    // is shown once the fragment has been detached.
                    if (getParentActivity() == null) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                    builder.setMessage(LocaleController.getString("AreYouSureLogout", R.string.AreYouSureLogout));
                    builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                    builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // With a Bitcoin wallet enabled, logout happens only after a valid PIN
                            // in the disable dialog. Otherwise both the Gems session and the
                            // messenger session are logged out at once.
                            if (BitcoinPreference.getInstance().isEnabled()) {
                                Dialog dialog = PincodeDialogUtil.createBitcoinDisable(GemsSettingsActivity.this, true, new PincodeDialogUtil.BitcoinCallback() {
                                    @Override
                                    public void onValidPin() {
                                        GetGems.getInstance().logout();
                                        MessagesController.getInstance().performLogout(true);
                                    }

                                    @Override
                                    public void onShowPassphrase() {
                                        // Request code 100 is the value onActivityResultFragment
                                        // checks for to continue the passphrase flow.
                                        getParentActivity().startActivityForResult(
                                                GemsNotifyMessageActivity.createDontShowPhraseIntent(getParentActivity()),
                                                100);
                                    }
                                });
                                showDialog(dialog);

                            } else {
                                GetGems.getInstance().logout();
                                MessagesController.getInstance().performLogout(true);
                            }
                        }
                    });
                    builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                    showDialog(builder.create());
                }
            }
        });

        onlineTextView.setTextColor(0xfffae3e4);
        extraHeightView.setBackgroundColor(Theme.HEADER_COLOR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getParentActivity().getWindow().setStatusBarColor(Theme.STATUS_BAR_COLOR);
        }

        // Called last, after all action bar setup above.
        removeViewsFromActionBar();

        return view;
    }

    /**
     * Continues the flow started by onShowPassphrase during logout, once the launched activity
     * returns.
     */
    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        super.onActivityResultFragment(requestCode, resultCode, data);

        // Only request code 100 with RESULT_OK continues; any other request or a cancelled result
        // is ignored here.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // The PIN is checked again before the passphrase is fetched. The progress indicator is
            // hidden on completion or error, and onNext opens the passphrase screen with the
            // fetched phrase.
            PincodeDialogUtil.showValidatePinCodeDialog(this, new PincodeDialogUtil.ValidateCallback() {
                @Override
                public void onValidPin() {
                    needShowProgress();
                    UseCaseFactory.getInstance().createGetBitcoinPassphrase().execute(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            needHideProgress();
                        }

                        @Override
                        public void onError(Throwable e) {
                            needHideProgress();
                            needShowErrorAlert(e.getLocalizedMessage());
                        }

                        @Override
                        public void onNext(String s) {
                            GemsRecoveryPassphraseActivity fragment = GemsRecoveryPassphraseActivity.newInstance(s);
                            presentFragment(fragment);
                        }
                    });
                }
            });
        }
    }

    /**
     * Dispatches a tapped list position to its action by comparing it against each row index in
     * turn. Returns false only when no branch matches, which tells the caller the position was not
     * handled here.
     */
    @Override
    protected boolean childOnItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean handled = true;

        // List positions are never negative, so branches whose field is -1 can never be taken.
        if (position == versionRow) {
            Logger.info(TAG, "On Version Row Clicked");
        } else if (position == gemsDefaultCurrencyRow) {
            Logger.info(TAG, "On Default Currency Click");
            onDefaultCurrencyClick();
        } else if (position == fiatCurrencyConvertRow) {
            Logger.info(TAG, "On Fiat Currency Convert Click");
            onFiatConvertCurrencyClick();
        } else if (position == gemsResetTooltip) {
            Logger.info(TAG, "On Reset Tutorial Click");
            onResetTutorial();
        } else if (position == gemsReferralLink) {
            Logger.info(TAG, "On Referral Link Click");
            onReferralLinkClick();
        } else if (position == gemsReferral) {
            Logger.info(TAG, "On My Referral Click");
            onYourInviterClick();
        } else if (position == gemsReferralDetails) {
            Logger.info(TAG, "On Referral Details Click");
            onReferralDetailsClick();
        } else if (position == howToUseRow) {
            Logger.info(TAG, "On How To Use Click");
            onHowToUseClick();
        } else if (position == contactUsRow) {
            Logger.info(TAG, "On Contact Us Click");
            onContactUsClick();
        } else if (position == smartStickers) {
            Logger.info(TAG, "On Contact Us Click");
            onSmartStickersClick();
        } else if (position == gemsDevelopmentResetAppRateCount) {
            // The development branches edit shared preferences directly, using file name
            // "gem-shared" and the given keys.
            SharedPrefUtil.remove(getParentActivity(), "gem-shared-app-rate");
        } else if (position == gemsDevelopmentClearAdPromotion) {
            SharedPrefUtil.saveBoolean(getParentActivity(), "gem-shared", "ad-channel-intro-seen", false);
            SharedPrefUtil.saveBoolean(getParentActivity(), "gem-shared", "should-show-channels-promotion", true);
        } else if (position == gemsDevelopmentClearKeyboardPromotion) {
            SharedPrefUtil.readBoolean(getParentActivity(), "gem-shared", "should-show-keyboard-promotion", true);
            SharedPrefUtil.saveLong(getParentActivity(), "gem-shared", "keyboard-promotion-dialog-last-dismiss", 0L);
        } else if (position == developmentRemoveJwt) {
            // Clears the stored JWT, then saves the user config.
            SecuredPreference.getInstance().setJWT(null);
            UserConfig.saveConfig(false);
        } else if (position == bitcoinWallet) {
            Logger.info(TAG, "On Bitcoin Wallet Settings");
            onBitcoinWalletSettingsClick();
        } else if (position == setChangePinCode) {
            onSetChangePinCodeClick();
        } else if (position == adChannelSettings) {
            onAdChannelSettingClick();
        } else if (position == keyboardSettings) {
            onKeyboardSettingsClick();
        } else if (position == hideMessageReadEnableRow) {
            // Flips the stored flag, then reads it back so the check mark shows the value actually
            // saved. The instanceof check keeps a view of another type from being cast.
            GeneralPreferences.getInstance().toogleShowMessageRead();
            if (view instanceof TextCheckCell) {
                ((TextCheckCell) view).setChecked(GeneralPreferences.getInstance().getCanShowMessageRead());
            }

        } else if (position == themeHeaderColorRow) {
            // Opens a circular colour wheel with no sliders, starting at the current header
            // colour. Picking a colour only logs it; nothing changes until OK is pressed.
            ColorPickerDialogBuilder
                    .with(getParentActivity())
                    .setTitle("Choose color")
                    .initialColor(Theme.HEADER_COLOR)
                    .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                    .density(12)
                    .noSliders()
                    .setOnColorSelectedListener(new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int selectedColor) {
                            Log.e("onColorSelected: 0x", "" + Integer.toHexString(selectedColor));
                        }
                    })
                    .setPositiveButton("ok", new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            // The header colour is changed first. STATUS_BAR_COLOR is read
                            // afterwards, so both the window and the stored "status-bar-color" get
                            // whatever value that call left. recreate() then rebuilds the activity
                            // so every view picks up the new colours.
                            Theme.changeHeaderColor(selectedColor);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                getParentActivity().getWindow().setStatusBarColor(Theme.STATUS_BAR_COLOR);
                            }
                            SharedPrefUtil.saveInt(getParentActivity(), "Theme", "header-color", selectedColor);
                            SharedPrefUtil.saveInt(getParentActivity(), "Theme", "status-bar-color", Theme.STATUS_BAR_COLOR);
                            getParentActivity().recreate();
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .build()
                    .show();
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Uses the same input-method check as the keyboardSettings row label: without the keyboard
     * enabled it opens the introduction screen, otherwise it logs an event and opens the
     * keyboard's own settings.
     */
    private void onKeyboardSettingsClick() {
        if (!PayKey.getInstance().isInputMethodEnabled()) {
            getParentActivity().startActivity(KeyboardIntroductionActivity.newIntent(getParentActivity()));
        } else {
            Analytics.track(new BaseEvent("keyboard_settings_viewed"));
            getParentActivity().startActivity(PayKey.getInstance().createKeyboardSettingsIntent(getParentActivity()));
        }
    }

    private void onAdChannelSettingClick() {
        GemsAdChannelsSelectActivity fragment = new GemsAdChannelsSelectActivity();
        presentFragment(fragment);
    }

    /**
     * If either a Bitcoin PIN or a Gem transaction PIN exists, the current PIN must be validated
     * before PinCodeSettingsActivity opens; with neither, it opens directly.
     */
    private void onSetChangePinCodeClick() {
        boolean hasPinCode = GeneralPreferences.getInstance().hasBtcPinCode() || GeneralPreferences.getInstance().hasGemTxPinCode();
        if (hasPinCode) {
            PincodeDialogUtil.showValidatePinCodeDialog(this, new PincodeDialogUtil.ValidateCallback() {
                @Override
                public void onValidPin() {
                    GemsSettingsActivity.this.presentFragment(new PinCodeSettingsActivity());
                }
            });
        } else {
            presentFragment(new PinCodeSettingsActivity());
        }
    }

    /**
     * The row label depends on BitcoinPreference.isEnabled(), so both paths refresh the list
     * through a delegate when the wallet state changes.
     */
    private void onBitcoinWalletSettingsClick() {
        if (BitcoinPreference.getInstance().isEnabled()) {
            BitcoinSettingsActivity fragment = new BitcoinSettingsActivity();
            fragment.setDelegate(new BitcoinSettingsActivity.Delegate() {
                @Override
                public void onChange() {
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
            });
            presentFragment(fragment);
        } else {
            // Asks the server whether this user already has Bitcoin data while a progress
            // indicator is shown. Setup opens only from onCompleted, after onNext has had a chance
            // to store the user.
            needShowProgress();
            UseCaseFactory.getInstance()
                    .createGetUserHasBitcoinData()
                    .setAppUser(TelegramUserUtil.getAppUser())
                    .execute(new RxJavaUtil.RetroSubscriber<User>() {
                        // Filled by onNext. It stays null if the stream completes without
                        // emitting, and SetupBitcoinWalletActivity then gets null.
                        public User mUser;

                        @Override
                        public void onError(RxJavaUtil.InternalError internalError) {
                            needHideProgress();
                            String errorMessage = internalError.getReadableText();
                            // A connectivity failure replaces the readable error text with a fixed
                            // "no network" message; every other error shows its own readable text.
                            if (internalError.isNetworkConnectivityException()) {
                                String message = getContext().getString(org.mimerel.getgems.R.string.GemsNoDataHaveNetwork);
                                errorMessage = message;
                            }
                            needShowErrorAlert(errorMessage);
                        }

                        @Override
                        public void onCompleted() {
                            needHideProgress();
                            SetupBitcoinWalletActivity fragment = new SetupBitcoinWalletActivity();
                            fragment.setUser(mUser);
                            fragment.setDelegate(new SetupBitcoinWalletActivity.Delegate() {
                                @Override
                                public void onSetupSuccess() {
                                    if (listAdapter != null) {
                                        listAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                            presentFragment(fragment);
                        }

                        @Override
                        public void onNext(User user) {
                            mUser = user;
                        }
                    });
        }

    }

    private void onSmartStickersClick() {
    }

    /**
     * Passes "type" 1 when an inviter is already known and 2 when none is. The delegate stores a
     * newly set inviter, which the gemsReferral row uses the next time it is drawn.
     */
    private void onYourInviterClick() {
        Bundle args = new Bundle();

        if (mReferralUser != null) {
            args.putInt("type", 1);
        } else {
            args.putInt("type", 2);
        }

        GemsUserReferralDetailsActivity fragment = new GemsUserReferralDetailsActivity(args);
        fragment.setDelegate(new GemsUserReferralDetailsActivity.Delegate() {
            @Override
            public void onInviterSet(User user) {
                mReferralUser = user;
            }
        });
        presentFragment(fragment);
    }

    /**
     * Opens the same details screen with "type" 0.
     */
    private void onReferralDetailsClick() {
        Bundle args = new Bundle();
        args.putInt("type", 0);

        GemsUserReferralDetailsActivity fragment = new GemsUserReferralDetailsActivity(args);
        presentFragment(fragment);
    }

    private void onContactUsClick() {
        TelegramUtil.openContactEmail(getParentActivity(), "Support Request");
    }

    private void onHowToUseClick() {
        GemsHowToUseActivity fragment = new GemsHowToUseActivity();
        presentFragment(fragment);
    }

    /**
     * Copies the same referral URL that the gemsReferralLink row displays, then confirms with a
     * long toast built on the application context.
     */
    private void onReferralLinkClick() {
        ClipboardUtil.getInstance().clip(getParentActivity(), "referral url", ReferralLinkUseCases.getSettingsReferralUrl(getParentActivity()));
        Toast toast = Toast.makeText(ApplicationLoader.applicationContext, LocaleController.getString("ReferralUrlCopied", org.mimerel.getgems.R.string.ReferralUrlCopied), Toast.LENGTH_LONG);
        toast.show();
    }

    private void onResetTutorial() {
        needShowSuccessAlert(LocaleController.getString("GemsResetSuccess", org.mimerel.getgems.R.string.GemsProfileResetSuccess), LocaleController.getString("GemsResetTutorialTextDialog", org.mimerel.getgems.R.string.GemsResetTutorialTextDialog));
    }

    /**
     * Does nothing unless Bitcoin is enabled. It offers the Gem and Bitcoin display currencies.
     */
    private void onFiatConvertCurrencyClick() {
        if (BitcoinPreference.getInstance().isEnabled()) {
            List<Currency> currencies = new ArrayList<>();
            currencies.add(GetGems.gem().getDisplayCurrency());
            if (BitcoinPreference.getInstance().isEnabled()) {
                currencies.add(GetGems.btc().getDisplayCurrency());
            }

            GemsCurrencySelectActivity fragment = new GemsCurrencySelectActivity(currencies, false);
            fragment.setDelegate(new GemsCurrencySelectActivity.Delegate() {
                @Override
                public void onCurrencySelected(Currency currency) {
                    // GEM maps to the Gem wallet and every other currency to the Bitcoin wallet.
                    // The chosen wallet is what the fiatCurrencyConvertRow label reads back.
                    Wallet wallet = currency.equals(Currency.GEM) ? GetGems.gem() : GetGems.btc();
                    GeneralPreferences.getInstance().setFiatConvertWallet(wallet);
                }

                @Override
                public Currency getSelectedCurrency() {
                    return GeneralPreferences.getInstance().getFiatConvertWallet().getDisplayCurrency();
                }
            });
            presentFragment(fragment);
        }
    }

    /**
     * Loads the fiat currency list from the Bitcoin wallet asynchronously and opens the selection
     * screen only when a list arrives. An error is just logged, so the tap then has no visible
     * effect.
     */
    private void onDefaultCurrencyClick() {

        Action1<List<Currency>> onNext = new Action1<List<Currency>>() {
            @Override
            public void call(List<Currency> currencies) {
                // The selected currency goes straight into GeneralPreferences as the default, and
                // the same preference supplies the current selection and the
                // gemsDefaultCurrencyRow label.
                GemsCurrencySelectActivity fragment = new GemsCurrencySelectActivity(currencies, true);

                fragment.setDelegate(new GemsCurrencySelectActivity.Delegate() {
                    @Override
                    public void onCurrencySelected(Currency currency) {
                        GeneralPreferences.getInstance().setDefaultCurrency(currency);
                    }

                    @Override
                    public Currency getSelectedCurrency() {
                        return GeneralPreferences.getInstance().getDefaultCurrency();
                    }
                });

                presentFragment(fragment);
            }
        };

        Action1<Throwable> onError = new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.logException(TAG, throwable);
            }
        };

        GetGems
                .btc()
                .getFiatCurrencies()
                .compose(RxJavaUtil.<List<Currency>>applySchedulers())
                .subscribe(onNext, onError);
    }

    /**
     * A position is enabled when it equals any listed row index; entries still at -1 never match.
     * The wallet, general and referral header rows are absent from the list, so they are never
     * enabled.
     */
    @Override
    protected boolean childIsEnabled(int position) {
        return position == gemsDefaultCurrencyRow
                || position == bitcoinWallet
                || position == setChangePinCode
                || position == fiatCurrencyConvertRow
                || position == gemsResetTooltip
                || position == gemsReferralLink
                || position == gemsReferralDetails
                || position == versionRow
                || position == howToUseRow
                || position == contactUsRow
                || position == gemsDevelopmentResetAppRateCount
                || position == smartStickers
                || position == developmentRemoveJwt
                || position == gemsDevelopmentClearKeyboardPromotion
                || position == gemsDevelopmentClearAdPromotion
                || position == adChannelSettings
                || position == gemsReferral
                || position == keyboardSettings
                || position == hideMessageReadEnableRow
                || position == hideMessageReadEnableDetailRow
                || position == themeHeaderColorRow
                || position == themeHeaderRow
                || position == themeHeaderShadowRow;
    }

    /**
     * Marks the positions this class draws itself through the child adapter methods.
     * messagesSectionRow and messagesSectionRow2 have indices but are absent from this list.
     */
    @Override
    protected boolean isChildAdapterItem(int position) {
        return position == gemsWalletSettingsHeaderShadowRow
                || position == gemsReferralsHeaderShadowRow
                || position == gemsGeneralSettingsHeaderShadowRow
                || position == gemsReferralsHeaderRow
                || position == gemsGeneralSettingsHeaderRow
                || position == supportHeaderRow
                || position == supportHeaderShadowRow
                || position == gemsDefaultCurrencyRow
                || position == fiatCurrencyConvertRow
                || position == gemsResetTooltip
                || position == gemsReferralLink
                || position == gemsReferral
                || position == gemsReferralDetails
                || position == gemsWalletSettingsHeaderRow
                || position == versionRow
                || position == howToUseRow
                || position == contactUsRow
                || position == gemsDevelopmentShadowHeaderRow
                || position == gemsDevelopmentHeaderRow
                || position == gemsDevelopmentResetAppRateCount
                || position == gemsDevelopmentClearKeyboardPromotion
                || position == gemsDevelopmentClearAdPromotion
                || position == developmentRemoveJwt
                || position == smartStickers
                || position == bitcoinWallet
                || position == setChangePinCode
                || position == adChannelSettings
                || position == keyboardSettings
                || position == hideMessageReadEnableRow
                || position == hideMessageReadEnableDetailRow
                || position == themeHeaderShadowRow
                || position == themeHeaderRow
                || position == themeHeaderColorRow;
    }

    /**
     * Builds or refills the cell for a row. The type codes match childAdapterGetViewType: 0
     * privacy-style info text, 1 shadow, 2 text setting, 3 check cell, 4 header, 5 version text, 6
     * detail setting. A non-null view is reused and cast to the same cell type.
     */
    @Override
    protected View childAdapterGetView(int type, int position, View view, ViewGroup parent) {
        if (type == 1) {
            if (view == null) {
                view = new ShadowSectionCell(getParentActivity());
            }
        } else if (type == 2) {
            if (view == null) {
                view = new TextSettingsCell(getParentActivity());
            }

            // One TextSettingsCell serves every type 2 row, so each branch must set the text; a
            // reused cell would otherwise keep another row's label.
            TextSettingsCell textCell = (TextSettingsCell) view;
            if (position == gemsDefaultCurrencyRow) {
                String value = GeneralPreferences.getInstance().getDefaultCurrency().getPluralDisplayName();
                textCell.setTextAndValue(LocaleController.getString("GemsDefaultCurrency", org.mimerel.getgems.R.string.GemsDefaultCurrency), value, true);
            } else if (position == fiatCurrencyConvertRow) {
                String value = GeneralPreferences.getInstance().getFiatConvertWallet().getDisplayCurrency().getName();
                textCell.setTextAndValue(getParentActivity().getString(org.mimerel.getgems.R.string.GemsChatExchangeCurrency), value, true);
            } else if (position == gemsResetTooltip) {
                String value = LocaleController.getString("ResetTutorial", org.mimerel.getgems.R.string.GemsResetTutorial);
                textCell.setText(value, true);
            } else if (position == contactUsRow) {
                textCell.setText(LocaleController.getString("GemsContactUs", org.mimerel.getgems.R.string.GemsContactUs), true);
            } else if (position == howToUseRow) {
                textCell.setText(LocaleController.getString("GemsHowToUse", org.mimerel.getgems.R.string.GemsHowToUse), true);
            } else if (position == gemsReferralDetails) {
                textCell.setText(LocaleController.getString("GemsMyReferrals", org.mimerel.getgems.R.string.GemsReferralsYoursTitle), true);
            } else if (position == gemsDevelopmentResetAppRateCount) {
                textCell.setText("Reset App Rate Dialog", true);
            } else if (position == gemsDevelopmentClearAdPromotion) {
                textCell.setText("Reset Ad Channel Promotion Dialog", true);
            } else if (position == gemsDevelopmentClearKeyboardPromotion) {
                textCell.setText("Reset Keyboard Promotion Dialog", true);
            } else if (position == developmentRemoveJwt) {
                textCell.setText("Clear JWT", true);
            } else if (position == smartStickers) {
                textCell.setText(LocaleController.getString("GemsSmartStickerSettingTitle", org.mimerel.getgems.R.string.GemsSmartStickerSettingTitle), true);
            } else if (position == bitcoinWallet) {
                // The label switches between the wallet title and the setup title depending on
                // whether Bitcoin is enabled, matching the two paths in
                // onBitcoinWalletSettingsClick.
                int id = BitcoinPreference.getInstance().isEnabled() ? org.mimerel.getgems.R.string.BitcoinWallet : org.mimerel.getgems.R.string.SetupBitcoinWallet;
                textCell.setText(getParentActivity().getString(id), true);
            } else if (position == setChangePinCode) {
                int id = org.mimerel.getgems.R.string.Pincode;
                textCell.setText(getParentActivity().getString(id), true);
            } else if (position == adChannelSettings) {
                int id = org.mimerel.getgems.R.string.Advertising;
                textCell.setText(getParentActivity().getString(id), true);
            } else if (position == keyboardSettings) {
                // Follows the same input-method check as onKeyboardSettingsClick, so the label
                // always names the action a tap will take.
                if (!PayKey.getInstance().isInputMethodEnabled()) {
                    textCell.setText(getParentActivity().getString(org.mimerel.getgems.R.string.SettingsEnableKeyboardTitle), true);
                } else {
                    textCell.setText(getParentActivity().getString(org.mimerel.getgems.R.string.SettingsKeyboardTitle), true);
                }
            } else if (position == themeHeaderColorRow) {
                int id = org.mimerel.getgems.R.string.themeHeaderColor;
                textCell.setText(getParentActivity().getString(id), true);
            }

        } else if (type == 3) {
            if (view == null) {
                view = new TextCheckCell(getParentActivity());
            }
            TextCheckCell textCell = (TextCheckCell) view;
            if (position == hideMessageReadEnableRow) {
                // The check state is read from preferences on every bind, so a recycled cell never
                // shows a stale toggle.
                textCell.setTextAndCheck(getParentActivity().getString(org.mimerel.getgems.R.string.hideMessageRead), GeneralPreferences.getInstance().getCanShowMessageRead(), false);
            }
        } else if (type == 4) {
            if (view == null) {
                view = new HeaderCell(getParentActivity());
            }
            // Each header row is matched to its title; header positions not listed here keep
            // whatever text a reused cell already had.
            if (position == gemsWalletSettingsHeaderRow) {
                ((HeaderCell) view).setText(LocaleController.getString("GemsWallet", org.mimerel.getgems.R.string.GemsWallet));
            } else if (position == gemsDevelopmentHeaderRow) {
                ((HeaderCell) view).setText("Dev Options");
            } else if (position == gemsGeneralSettingsHeaderRow) {
                ((HeaderCell) view).setText(getContext().getString(org.mimerel.getgems.R.string.General));
            } else if (position == gemsReferralsHeaderRow) {
                ((HeaderCell) view).setText(getParentActivity().getString(org.mimerel.getgems.R.string.Referral));
            } else if (position == supportHeaderRow) {
                ((HeaderCell) view).setText(getParentActivity().getString(R.string.Support));
            } else if (position == themeHeaderRow) {
                ((HeaderCell) view).setText(getParentActivity().getString(org.mimerel.getgems.R.string.themeSettingsHeader));
            }
        } else if (type == 5) {
            if (view == null) {
                // The version text is set only when a new cell is created; a reused cell keeps its
                // existing text.
                view = new TextInfoCell(getParentActivity());
                ((TextInfoCell) view).setText(String.format(Locale.US, "GetGems for Android v%s (%d)%s", "3.0.2", 519, ""));
            }
        } else if (type == 6) {
            if (view == null) {
                view = new TextDetailSettingsCell(getParentActivity());
            }

            TextDetailSettingsCell textCell = (TextDetailSettingsCell) view;
            // The referral link row shows the same URL that onReferralLinkClick copies.
            if (position == gemsReferralLink) {

                String value = ReferralLinkUseCases.getSettingsReferralUrl(getParentActivity());
                textCell.setTextAndValue(LocaleController.getString("GemsReferralLink", org.mimerel.getgems.R.string.GemsReferralLink), value, true);
            } else if (position == gemsReferral) {
                // Starts from a default label and replaces it only when an inviter is known.
                String value = getParentActivity().getString(org.mimerel.getgems.R.string.GemsYourInviterSetTitle);
                if (mReferralUser != null) {
                    long userId = mReferralUser.getId();
                    // The stored long id is narrowed to int for the messenger lookup. If no cached
                    // user is found, the inviter's own username is shown instead of the full name.
                    TLRPC.User tUser = MessagesController.getInstance().getUser((int) userId);
                    if (tUser != null) {
                        value = TelegramUserUtil.getFulltname(tUser);
                    } else {
                        value = mReferralUser.getUsername();
                    }
                }
                textCell.setTextAndValue(getParentActivity().getString(org.mimerel.getgems.R.string.GemsReferralYourInviterTitle), value, true);
            }
        } else if (type == 0) {
            if (view == null) {
                view = new TextInfoPrivacyCell(getParentActivity());
            }
            // Only the read-receipt detail row gets text and the grey divider background; other
            // type 0 positions are returned unchanged.
            if (position == hideMessageReadEnableDetailRow) {
                ((TextInfoPrivacyCell) view).setText(getParentActivity().getString(org.mimerel.getgems.R.string.hideMessageReadeDetail));
                view.setBackgroundResource(R.drawable.greydivider);
            }
        }
        return view;
    }

    /**
     * Maps a position to its cell type, checking the groups in order. For example, with the
     * numbering from onFragmentCreate, position 5 is hideMessageReadEnableRow and returns 3, and
     * position 6 matches no group and falls through to 0.
     */
    @Override
    protected int childAdapterGetViewType(int position) {
        if (position == gemsWalletSettingsHeaderShadowRow
                || position == gemsDevelopmentShadowHeaderRow
                || position == gemsReferralsHeaderShadowRow
                || position == supportHeaderShadowRow
                || position == gemsGeneralSettingsHeaderShadowRow
                || position == themeHeaderShadowRow) {
            return 1;
        } else if (position == gemsDefaultCurrencyRow
                || position == gemsResetTooltip
                || position == contactUsRow
                || position == fiatCurrencyConvertRow
                || position == howToUseRow
                || position == gemsReferralDetails
                || position == gemsDevelopmentResetAppRateCount
                || position == gemsDevelopmentClearAdPromotion
                || position == gemsDevelopmentClearKeyboardPromotion
                || position == smartStickers
                || position == developmentRemoveJwt
                || position == bitcoinWallet
                || position == setChangePinCode
                || position == adChannelSettings
                || position == keyboardSettings
                || position == themeHeaderColorRow) {
            return 2;
        } else if (position == hideMessageReadEnableRow) {
            return 3;
        } else if (position == gemsReferralLink
                || position == gemsReferral) {
            return 6;
        } else if (position == gemsWalletSettingsHeaderRow
                || position == gemsDevelopmentHeaderRow
                || position == supportHeaderRow
                || position == gemsReferralsHeaderRow
                || position == gemsGeneralSettingsHeaderRow
                || position == themeHeaderRow) {
            return 4;
        } else if (position == versionRow) {
            return 5;
        } else {
            // The default covers hideMessageReadEnableDetailRow and any other position not listed
            // above.
            return 0;
        }
    }

    /**
     * Every presentFragment call made on this instance, including any from inherited code, passes
     * through this override. A ChatActivity is replaced by a GemsChatActivity built from the same
     * arguments, and a StickersActivity by a GemsStickersActivity with no arguments.
     */
    @Override
    public boolean presentFragment(BaseFragment fragment) {
        BaseFragment openFragment = fragment;

        if (fragment instanceof ChatActivity) {
            openFragment = new GemsChatActivity(fragment.getArguments());
        } else if (fragment instanceof StickersActivity) {
            openFragment = new GemsStickersActivity();
        }

        return super.presentFragment(openFragment);
    }

}
