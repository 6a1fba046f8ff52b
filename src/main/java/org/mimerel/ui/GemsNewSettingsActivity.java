/*
 * Extends the inherited settings screen with wallet, referral, tutorial and help rows by
 * renumbering every list position in onFragmentCreate and then answering the base class's per-row
 * hooks. Those hooks must all agree on the same position fields: childIsEnabled decides which rows
 * take taps, isChildAdapterItem claims the rows this class draws, childAdapterGetViewType picks a
 * cell kind, childAdapterGetView fills it, and childOnItemClick routes taps to the private
 * handlers. Most handlers write the choice through GemsUserConfig, save it, post a
 * SettingsChangeEvent on the app event bus and redraw the list. presentFragment swaps certain
 * stock screens for their wallet counterparts before any of them is shown.
 */
package org.mimerel.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import de.cketti.library.changelog.ChangeLog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.mimerel.entities.wallets.Wallet;
import org.mimerel.getgems.busEvents.SettingsChangeEvent;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.interfaces.IPassphraseDecoder;
import org.mimerel.messenger.GemsUserConfig;
import org.mimerel.messenger.GetGems;
import org.mimerel.ui.dialogs.BaseGemsDialog;
import org.mimerel.ui.dialogs.DialogHelper;
import org.mimerel.ui.dialogs.DoNotShowPassphraseDialog;
import org.mimerel.ui.views.GemsTutorialBanner;
import org.mimerel.util.ClipboardUtil;
import org.mimerel.util.GemsAdapterUtil;
import org.mimerel.util.LoggerImpl;
import org.mimerel.util.SharedPrefUtil;
import org.telegram.android.LocaleController;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.BuildVars;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.ShadowSectionCell;
import org.telegram.ui.Cells.TextDetailSettingsCell;
import org.telegram.ui.Cells.TextInfoCell;
import org.telegram.ui.Cells.TextSettingsCell;
import org.telegram.ui.ChangeNameActivity;
import org.telegram.ui.ChangeUsernameActivity;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.SettingsActivity;
import org.telegram.ui.StickersActivity;

public class GemsNewSettingsActivity extends SettingsActivity {

    private static final String TAG = GemsNewSettingsActivity.class.getSimpleName();

    /**
     * Row positions added by this class, assigned in onFragmentCreate. A value of -1 keeps a row
     * out of the list, because adapter positions start at 0 and never equal it, so every
     * comparison against it in the hooks below fails.
     */
    private int gemsWalletSettingsHeaderShadowRow;
    private int btcDisplayUnit;
    private int gemsDefaultCurrencyRow;
    private int btcSyncRow;
    private int gemsPassphrase;
    private int gemsResetTooltip;
    private int gemsWalletSettingsHeaderRow;
    private int aniwaysSettingsRow;
    private int gemsReferralLink;
    private int gemsReferralDetails;
    private int howToUseRow;
    private int contactUsRow;
    /**
     * The development rows start at -1 and onFragmentCreate never assigns them, so the "Dev
     * Options" header, its shadow and the app-rate reset row stay out of the list.
     */
    private int gemsDevelopmentShadowHeaderRow = -1;
    private int gemsDevelopmentHeaderRow = -1;
    private int gemsDevelopmentResetAppRateCount = -1;
    private int smartStickers;

    /**
     * Created only inside the runnable posted from createView, so it is null until the first
     * layout pass has run.
     */
    private GemsTutorialBanner mTutorialBanner;

    @Override
    public boolean onFragmentCreate() {

        // The base setup runs first, and every position it assigned is then overwritten below, so
        // the adapter sees only the numbering built here.
        super.onFragmentCreate();

        // The help and FAQ rows are hidden with -1 before renumbering so no tapped or drawn
        // position can ever match them.
        supportSectionRow2 = -1;
        askQuestionRow = -1;
        telegramFaqRow = -1;

        // Renumbering from zero gives each visible row the next free index in display order.
        // Traced: overscroll is 0, the wallet header shadow 5, the wallet header 6, the referral
        // link 7, the display unit 9, default currency 10, smart stickers 17 and send-by-enter 32.
        rowCount  = 0;
        overscrollRow = rowCount++;
        emptyRow = rowCount++;
        numberSectionRow = rowCount++;
        numberRow = rowCount++;
        usernameRow = rowCount++;
        gemsWalletSettingsHeaderShadowRow = rowCount++;
        gemsWalletSettingsHeaderRow = rowCount++;
        gemsReferralLink = rowCount++;
        gemsReferralDetails = rowCount++;
        btcDisplayUnit = rowCount++;
        gemsDefaultCurrencyRow = rowCount++;
        // Set to -1 without consuming a position, so the counter does not advance and the
        // passphrase row takes 11, right after the currency row at 10.
        btcSyncRow = -1;
        gemsPassphrase = rowCount++;
        gemsResetTooltip = rowCount++;
        howToUseRow = rowCount++;
        contactUsRow = rowCount++;
        settingsSectionRow = rowCount++;
        settingsSectionRow2 = rowCount++;
        smartStickers = rowCount++;
        notificationRow = rowCount++;
        privacyRow = rowCount++;
        backgroundRow = rowCount++;
        languageRow = rowCount++;
        // Same pattern as the sync row: no position is taken, so enableAnimationsRow follows
        // languageRow directly.
        aniwaysSettingsRow = -1;
        enableAnimationsRow = rowCount++;
        mediaDownloadSection = rowCount++;
        mediaDownloadSection2 = rowCount++;
        mobileDownloadRow = rowCount++;
        wifiDownloadRow = rowCount++;
        roamingDownloadRow = rowCount++;
        saveToGalleryRow = rowCount++;
        messagesSectionRow = rowCount++;
        messagesSectionRow2 = rowCount++;
        textSizeRow = rowCount++;
        stickersRow = -1;
        sendByEnterRow = rowCount++;
        supportSectionRow = rowCount++;
        // Only debug builds get the two log rows, which moves the version row from 34 to 36 and
        // leaves rowCount at 37 instead of 35.
        if(BuildVars.DEBUG_VERSION){
            sendLogsRow = rowCount++;
            clearLogsRow = rowCount++;
        }

        versionRow = rowCount++;

        return true;
    }

    @Override
    public View createView(Context context) {

        // Built first, since the action bar, list, header text and root view used below are read
        // only after this call.
        View view = super.createView(context);

        actionBar.setBackgroundColor(getParentActivity().getResources().getColor(R.color.header));

        // Replaces the menu listener: -1 finishes the fragment, 1 opens the name editor, and 2
        // opens the passphrase-guarded logout screen, the last only while the fragment is still
        // attached to an activity.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if(id == 1){
                    presentFragment(new ChangeNameActivity());
                } else if(id == 2) {
                    if(getParentActivity() != null)
                        presentFragment(GemsLogOutPassphraseActivity.newInstance());
                }
            }
        });

        // Recolors the status text under the name in the header to an opaque ARGB value so it
        // matches the header color set above.
        onlineTextView.setTextColor(0xfffae3e4);

        // Posting defers this work until after the list has been laid out, so getChildAt and
        // getHeight below return measured rows rather than null or zero.
        fragmentView.post(new Runnable() {
            @Override
            public void run() {
                mTutorialBanner = new GemsTutorialBanner(getParentActivity(), 5);
                // Cancelling both hides the banner and detaches it from the root view, so it stops
                // covering list rows and is not drawn again.
                mTutorialBanner.setOnCancelListener(new GemsTutorialBanner.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        mTutorialBanner.setVisibility(View.GONE);
                        ((ViewGroup)fragmentView).removeView(mTutorialBanner);
                    }
                });

                // Only runs when the banner reports it still needs showing, which onResetTutorial
                // brings back via GemsTutorialBanner.resetShow. The margin is the summed height of
                // the first four visible children, for example rows of 10, 100, 40 and 60 pixels
                // put the banner 210 pixels down. This needs at least four laid-out children, and
                // the cast assumes the root view is a FrameLayout.
                if (mTutorialBanner.needToShow()) {
                    // Place the banner below the first four list rows
                    int marginTop = listView.getChildAt(0).getHeight()
                                    + listView.getChildAt(1).getHeight()
                                    + listView.getChildAt(2).getHeight()
                                    + listView.getChildAt(3).getHeight();

                    ((ViewGroup)fragmentView).addView(mTutorialBanner);
                    ((FrameLayout.LayoutParams)mTutorialBanner.getLayoutParams()).topMargin = marginTop;
                    mTutorialBanner.show();
                }
            }
        });

        return view;
    }

	@Override
	protected boolean childOnItemClick(AdapterView<?> parent, View view, int row, long id) {

        // Each branch logs and dispatches to one handler and the method then returns true; the
        // final else returns false so taps on rows this class does not own are reported as
        // unhandled.
        if(row == versionRow){
            LoggerImpl.info(TAG, "On Version Row Clicked");
            onVersionItemClick();
        } else if(row == aniwaysSettingsRow) {
            LoggerImpl.info(TAG, "On Aniways Settings Click");
            onAniwaysSettingsClick();
        } else if (row == gemsDefaultCurrencyRow) {
            LoggerImpl.info(TAG, "On Default Currency Click");
            onDefaultCurrencyClick();
        } else if(row == btcDisplayUnit) {
            LoggerImpl.info(TAG, "On BTC Unit Click");
            onBtcUnitDisplayClick();
        } else if (row == gemsPassphrase) {
            LoggerImpl.info(TAG, "On Passphrase Click");
            onRecoveryPassphraseClick();
        } else if (row == gemsResetTooltip) {
            LoggerImpl.info(TAG, "On Reset Tutorial Click");
            onResetTutorial();
        } else if (row == gemsReferralLink) {
            LoggerImpl.info(TAG, "On Referral Link Click");
            onReferralLinkClick();
        } else if (row == gemsReferralDetails) {
            LoggerImpl.info(TAG, "On Referral Details Click");
            onReferralDetailsClick();
        } else if (row == btcSyncRow) {
            LoggerImpl.info(TAG, "On BTC Sync Click");
            onBtcSyncClick();
        } else if (row == howToUseRow) {
            LoggerImpl.info(TAG, "On How To Use Click");
            onHowToUseClick();
        } else if (row == contactUsRow) {
            LoggerImpl.info(TAG, "On Contact Us Click");
            onContactUsClick();
        } else if (row == smartStickers) {
            LoggerImpl.info(TAG, "On Contact Us Click");
            onSmartStickersClick();
        }  else if (row == gemsDevelopmentResetAppRateCount) {
            // Removes the stored value under this key from shared preferences; it can only be
            // reached once the development row is given a real position.
            SharedPrefUtil.remove(getParentActivity(), "gem-shared-app-rate");
        } else {
            return false;
        }

        return true;
    }

    private void onSmartStickersClick() {
        // Opens a separate Android activity rather than a fragment, so this navigation does not
        // pass through the presentFragment override below.
        Intent smartStickercActivity = new Intent(getParentActivity(), org.mimerel.stickermessage.view.SettingsActivity.class);
        getParentActivity().startActivity(smartStickercActivity);
    }

    private void onReferralDetailsClick() {
        presentFragment(new GemsUserReferralDetailsActivity());
    }

    private void onContactUsClick() {
        GetGems.openContactEmail(getParentActivity(), "Support Request");
    }

    private void onHowToUseClick() {
        presentFragment(new GemsHowToUseActivity());
    }

    private void onBtcUnitDisplayClick() {

        // The same array feeds both the preselection lookup and the dialog items, so the index a
        // user picks maps straight back to the value at that index.
        List<CharSequence> btcDisplayValues = Arrays.asList(GemsUserConfig.BTC_DISPLAY_UNIT_VALUES);

        // indexOf compares with equals, so if the current unit's symbol is not among the listed
        // values the result is -1 and no item starts selected.
        int selectedIndex = btcDisplayValues.indexOf(GemsUserConfig.getBtcDisplayUnit().getSymbol());

        MaterialDialog dialog = DialogHelper.getInstance().createGeneralBuilder(getParentActivity())
            .title(getParentActivity().getString(org.mimerel.getgems.R.string.GemsBitcoinDisplayUnit))
            .items(GemsUserConfig.BTC_DISPLAY_UNIT_VALUES)
            .itemsCallbackSingleChoice(selectedIndex, new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {

                    // Maps the chosen position back to its symbol text, then resolves that text to
                    // a Currency with the same symbol.
                    CharSequence index = GemsUserConfig.BTC_DISPLAY_UNIT_VALUES[i];

                    Currency btcDisplayCurrencyPreference = Currency.getBySymbol(index.toString());

                    GemsUserConfig.setDefaultBTCDisplayCurrency(btcDisplayCurrencyPreference);

                    // The config is saved before the event is posted and before the list is
                    // redrawn, so when the display-unit row rebinds it reads the new unit from
                    // GemsUserConfig.
                    UserConfig.saveConfig(false);

                    GetGems.getEventBus().post(SettingsChangeEvent.newBtcDisplayChanged(btcDisplayCurrencyPreference));

                    if (listView != null) {
                        listView.invalidateViews();
                    }

                    // In MaterialDialog's single-choice callback, returning true accepts the
                    // selection.
                    return true;
                }
            })
            .negativeText(LocaleController.getString("Cancel", R.string.Cancel))
            .positiveText(LocaleController.getString("OK", R.string.OK))
            .build();

        dialog.show();
    }

    private void onBtcSyncClick() {

        // Same flow as the display unit, except the chosen index itself is stored as the sync
        // type, and after saving and redrawing, the SPV client's start() is called.
        MaterialDialog dialog = DialogHelper.getInstance().createGeneralBuilder(getParentActivity())
            .title(getParentActivity().getString(org.mimerel.getgems.R.string.GemsBitcoinSyncSettingsName))
            .items(GemsUserConfig.BTC_SYNC_VALUES)
            .itemsCallbackSingleChoice(GemsUserConfig.getBtcSyncTypeIndex(), new MaterialDialog.ListCallbackSingleChoice() {
                @Override
                public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                    GemsUserConfig.setBtcSyncType(i);

                    UserConfig.saveConfig(false);

                    if (listView != null) {
                        listView.invalidateViews();
                    }

                    GetGems.getSpvApi().start();
                    return true;
                }
            })
            .negativeText(LocaleController.getString("Cancel", R.string.Cancel))
            .positiveText(LocaleController.getString("OK", R.string.OK))
            .build();

        // Applies the stored sync index to the built dialog as well, the same value already passed
        // to the builder.
        dialog.setSelectedIndex(GemsUserConfig.getBtcSyncTypeIndex());

        dialog.show();
    }

    private void onReferralLinkClick() {

        // Copies the current referral URL under the label "referral url", then confirms with a
        // long toast built on the application context rather than the activity.
        ClipboardUtil.getInstance().clip(getParentActivity(), "referral url", GetGems.referralCenter().getReferralUrl());

        Toast toast = Toast.makeText(ApplicationLoader.applicationContext,
            LocaleController.getString("ReferralUrlCopied", org.mimerel.getgems.R.string.ReferralUrlCopied),
            Toast.LENGTH_LONG);

        toast.show();
    }

    private void onResetTutorial() {
        // Clears the banner's shown state first, then shows the success alert, then posts a
        // tutorial-reset event so event bus subscribers can react.
        GemsTutorialBanner.resetShow(getParentActivity());
        needShowSuccessAlert(LocaleController.getString("GemsResetSuccess", org.mimerel.getgems.R.string.GemsProfileResetSuccess),
            LocaleController.getString("GemsResetTutorialTextDialog", org.mimerel.getgems.R.string.GemsResetTutorialTextDialog)
        );

        GetGems.getEventBus().post(SettingsChangeEvent.newTutorialReset());

    }

    private void onRecoveryPassphraseClick() {

        // Decryption starts only after the warning dialog's positive button. The progress
        // indicator goes up while the PIN is verified and is hidden in both outcome callbacks, so
        // it never stays up after a result. Only the passphrase is passed on to the recovery
        // screen; the seed, PIN hash and password are not used here.
        new DoNotShowPassphraseDialog(getParentActivity()).setListener(new BaseGemsDialog.PositiveClickListener() {
            @Override
            public void onPositive() {
                GetGems.getPassphraseDecoder().decryptPassphraseUsingPin(
                    GemsAdapterUtil.getAppUser(),
                    Wallet.btc(),
                    getParentActivity(),
                    new IPassphraseDecoder.DecryptPassphraseUsingPinCallback() {
                        @Override
                        public void onVerifyingPin() {
                            needShowProgress();
                        }

                        @Override
                        public void onDecryptSuccess(String passphrase, byte[] seed, String pinHash, String password) {
                            needHideProgress();
                            presentFragment(GemsRecoveryPassphraseActivity.newInstance(passphrase));
                        }

                        @Override
                        public void onDecryptFailure(String errorMessage) {
                            needHideProgress();
                            needShowErrorAlert(errorMessage);
                        }
                    }
                );
            }
        }).show();
    }

    private void onDefaultCurrencyClick() {
        presentFragment(new GemsCurrencySelectActivity());
    }

    private void onAniwaysSettingsClick() {
    }

    private void onVersionItemClick() {
        // The CSS string styles the change log's HTML headings, list items and list padding inside
        // the dialog.
        ChangeLog cl = new ChangeLog(getParentActivity(),
            "h1 { margin-left: 10px; font-size: 1.2em; }\nli { margin-left: 20px; }\nul { padding-left: 2em; }");
        cl.getLogDialog().show();
    }

    @Override
    protected boolean childIsEnabled(int position) {
        // Only rows this class acts on take taps; headers and shadow rows are left out so they
        // ignore presses. Rows still at -1 match no position and add nothing.
        return position == gemsDefaultCurrencyRow
            || position == gemsPassphrase
            || position == aniwaysSettingsRow
            || position == gemsResetTooltip
            || position == gemsReferralLink
            || position == gemsReferralDetails
            || position == btcSyncRow
            || position == btcDisplayUnit
            || position == versionRow
            || position == howToUseRow
            || position == contactUsRow
            || position == gemsDevelopmentResetAppRateCount
            || position == smartStickers;
    }

    @Override
    protected boolean isChildAdapterItem(int position) {
        // Claims every row this class draws, clickable or not, including headers and shadows; it
        // must cover each position that childAdapterGetViewType maps to a nonzero type.
        return position == gemsWalletSettingsHeaderShadowRow
            || position == gemsDefaultCurrencyRow
            || position == gemsPassphrase
            || position == gemsResetTooltip
            || position == gemsReferralLink
            || position == gemsReferralDetails
            || position == btcSyncRow
            || position == gemsWalletSettingsHeaderRow
            || position == btcDisplayUnit
            || position == versionRow
            || position == howToUseRow
            || position == contactUsRow
            || position == gemsDevelopmentShadowHeaderRow
            || position == gemsDevelopmentHeaderRow
            || position == gemsDevelopmentResetAppRateCount
            || position == smartStickers;
    }

    @Override
    protected View childAdapterGetView(int viewType, int position, View convertView, ViewGroup parent) {
        // The type numbers match childAdapterGetViewType: 1 shadow, 2 single-line text, 4 header,
        // 5 version text, 6 two-line text. A recycled view is reused as is, and because each type
        // always produces the same cell class, the casts below hold.
        if (viewType == 1) {
            if (convertView == null) {
                convertView = new ShadowSectionCell(getParentActivity());
            }
        } else if (viewType == 2) {

            if (convertView == null) {
                convertView = new TextSettingsCell(getParentActivity());
            }

            TextSettingsCell textCell = (TextSettingsCell) convertView;

            if(position == aniwaysSettingsRow) {
                textCell.setText(LocaleController.getString("AniwaysSettings", R.string.AniwaysSettings), true);
            } else if (position == btcDisplayUnit) {
                // Shows the stored unit's symbol upper-cased beside the label.
                textCell.setTextAndValue(
                    LocaleController.getString("GemsBitcoinDisplayUnit", org.mimerel.getgems.R.string.GemsBitcoinDisplayUnit),
                    GemsUserConfig.getBtcDisplayUnit().getSymbol().toUpperCase(),
                    true
                );
            } else if (position == gemsDefaultCurrencyRow) {

                // Read on every bind, so the invalidateViews call after a currency change
                // elsewhere shows the new plural name on redraw.
                Currency defaultCurrency = GemsUserConfig.getDefaultCurrency();

                textCell.setTextAndValue(
                    LocaleController.getString("GemsDefaultCurrency", org.mimerel.getgems.R.string.GemsDefaultCurrency),
                    defaultCurrency.getPluralDisplayName(),
                    true
                );

            } else if(position == gemsPassphrase) {
                textCell.setText(LocaleController.getString("RecoveryPassphrase", org.mimerel.getgems.R.string.RecoveryPassphrase), true);
            } else if(position == gemsResetTooltip) {
                textCell.setText(LocaleController.getString("ResetTutorial", org.mimerel.getgems.R.string.GemsResetTutorial), true);
            } else if (position == contactUsRow) {
                textCell.setText(LocaleController.getString("GemsContactUs", org.mimerel.getgems.R.string.GemsContactUs), true);
            } else if (position == howToUseRow) {
                textCell.setText(LocaleController.getString("GemsHowToUse", org.mimerel.getgems.R.string.GemsHowToUse), true);
            } else if (position == gemsReferralDetails) {
                textCell.setText(LocaleController.getString("GemsMyReferrals", org.mimerel.getgems.R.string.GemsMyReferrals), true);
            } else if (position == gemsDevelopmentResetAppRateCount) {
                // Plain, untranslated English label for the development row.
                textCell.setText("Reset App Rate Dialog", true);
            } else if (position == smartStickers) {
                textCell.setText(LocaleController.getString("GemsSmartStickerSettingTitle", org.mimerel.getgems.R.string.GemsSmartStickerSettingTitle), true);
            }


        } else if (viewType == 4) {
            if (convertView == null) {
                convertView = new HeaderCell(getParentActivity());
            }
            if (position == gemsWalletSettingsHeaderRow) {
                ((HeaderCell)convertView).setText(LocaleController.getString("GemsWallet", org.mimerel.getgems.R.string.GemsWallet));
            } else if (position == gemsDevelopmentHeaderRow) {
                ((HeaderCell)convertView).setText("Dev Options");
            }
        } else if(viewType == 5) {
            if (convertView == null) {
                convertView = new TextInfoCell(getParentActivity());
                String version = "GetGems for Android v%s (%d)%s";
                ((TextInfoCell)convertView).setText(String.format(Locale.US, version, "2.4.1.1", 473, ""));
            }
        } else if(viewType == 6) {

            if (convertView == null) {
                convertView = new TextDetailSettingsCell(getParentActivity());
            }

            TextDetailSettingsCell textCell = (TextDetailSettingsCell) convertView;

            // Shows the referral URL as the detail line, read fresh on every bind.
            if (position == gemsReferralLink) {
                textCell.setTextAndValue(
                    LocaleController.getString("GemsReferralLink", org.mimerel.getgems.R.string.GemsReferralLink),
                    GetGems.referralCenter().getReferralUrl(),
                    true
                );
            } else if (position == btcSyncRow) {
                // Indexes BTC_SYNC_VALUES with the stored sync type, so that index must lie inside
                // the array.
                textCell.setTextAndValue(
                    "Bitcoin Sync",
                    GemsUserConfig.BTC_SYNC_VALUES[GemsUserConfig.getBtcSyncTypeIndex()].toString(),
                    true
                );
            }
        }

        return convertView;
    }

    @Override
    protected int childAdapterGetViewType(int position) {
        // Returns 0 for any position this class does not draw, and the type numbers must match the
        // branches in childAdapterGetView.
        if (position == gemsWalletSettingsHeaderShadowRow || position == gemsDevelopmentShadowHeaderRow) {
            return 1;
        } else if (position == gemsDefaultCurrencyRow || position == gemsPassphrase
            || position == gemsResetTooltip || position == btcDisplayUnit
            || position == contactUsRow || position == howToUseRow
            || position == gemsReferralDetails || position == gemsDevelopmentResetAppRateCount
            || position == smartStickers) {
            return 2;
        } else if (position == gemsReferralLink || position == btcSyncRow) {
            return 6;
        } else if (position == gemsWalletSettingsHeaderRow || position == gemsDevelopmentHeaderRow) {
            return 4;
        } else if(position == versionRow) {
            return 5;
        }

        return 0;
    }

    @Override
    public boolean presentFragment(BaseFragment fragment) {

        // Swaps three stock screens for their wallet versions; a chat screen keeps its arguments,
        // while the other two are created fresh without the original's arguments. Because this
        // override is virtual, calls made by inherited code on this fragment also pass through
        // here.
        BaseFragment gemsFragment = fragment;

        if(fragment instanceof ChatActivity) {
            gemsFragment = new GemsChatActivity(fragment.getArguments());
        } else if(fragment instanceof ChangeUsernameActivity) {
            gemsFragment = new GemsChangeUsernameActivity();
        } else if(fragment instanceof StickersActivity) {
            gemsFragment = new GemsStickersActivity();
        }

        return super.presentFragment(gemsFragment);
    }
}
