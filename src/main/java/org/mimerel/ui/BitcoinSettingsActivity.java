/*
 * Builds the bitcoin wallet settings screen as a list of rows. The row positions are set in
 * onFragmentCreate and matched again in the click listener, in the adapter's view types and in
 * getView. A tap on the display-unit or sync row opens a single-choice dialog that writes
 * BitcoinPreference, saves UserConfig and redraws the list; a tap on the passphrase row starts the
 * recovery flow. That flow opens a notice activity with request code 100, and when it returns
 * RESULT_OK the PIN is checked and the passphrase is fetched asynchronously and shown on its own
 * screen. A PIN-gated disable path turns bitcoin off and then notifies the Delegate.
 */
package org.mimerel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.mimerel.data.entities.Currency;
import org.mimerel.domain.UseCaseFactory;
import org.mimerel.presentation.preferances.BitcoinPreference;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.ui.Components.GemsAvatarDrawable;
import org.mimerel.ui.dialogs.DialogHelper;
import org.mimerel.util.Logger;
import org.mimerel.util.PincodeDialogUtil;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Adapters.BaseFragmentAdapter;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Cells.TextDetailSettingsCell;
import org.telegram.ui.Cells.TextSettingsCell;
import org.telegram.ui.Components.LayoutHelper;

import rx.Subscriber;

public class BitcoinSettingsActivity extends BaseFragment {
    private static final String TAG = BitcoinSettingsActivity.class.getSimpleName();

    /**
     * Holds the total number of rows and the position of each row; a position of -1 matches no
     * list row.
     */
    protected int mRowCount;
    private int mEnable;
    private int mRecoverPassphrase;
    private int mBtcSyncRow;
    private int mDisplayUnit;

    private ListAdapter listAdapter;
    protected ListView listView;

    /**
     * An optional listener, told when bitcoin has been disabled; it may be null.
     */
    private Delegate mDelegate;

    @Override
    public boolean onFragmentCreate() {
        mRowCount = 0;
        // the enable row is not shown
        mEnable = -1;
        // Rows are numbered in the order they are assigned: display unit 0, passphrase 1 and sync
        // 2, which leaves mRowCount at 3.
        mDisplayUnit = mRowCount++;
        mRecoverPassphrase = mRowCount++;
        mBtcSyncRow = mRowCount++;

        return true;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackgroundColor(Theme.HEADER_COLOR);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(context.getString(org.mimerel.getgems.R.string.BitcoinWallet));
        if (AndroidUtilities.isTablet()) {
            actionBar.setOccupyStatusBar(false);
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // The adapter is created here, after onFragmentCreate has set the row indices it reads.
        listAdapter = new ListAdapter(context);

        fragmentView = new LinearLayout(context);
        LinearLayout linearLayout = (LinearLayout) fragmentView;
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        linearLayout.addView(actionBar);

        listView = new ListView(context);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        AndroidUtilities.setListViewEdgeEffectColor(listView, GemsAvatarDrawable.getProfileBackColorForId(5));
        linearLayout.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));

        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each position is compared with the indices from onFragmentCreate, so reordering
                // the rows there changes both how they are drawn and how taps are handled.
                if (position == mEnable) {
                    onEnableClick();
                } else if (position == mDisplayUnit) {
                    Logger.info(TAG, "On BTC Unit Click");
                    onBtcUnitDisplayClick();
                } else if (position == mRecoverPassphrase) {
                    Logger.info(TAG, "On Passphrase Click");
                    onRecoveryPassphraseClick();
                } else if (position == mBtcSyncRow) {
                    Logger.info(TAG, "On BTC Sync Click");
                    onBtcSyncClick();
                }
            }
        });

        return fragmentView;
    }

    /**
     * Does nothing unless bitcoin is currently enabled; otherwise it shows a PIN dialog whose
     * success path turns bitcoin off.
     */
    private void onEnableClick() {
        if (BitcoinPreference.getInstance().isEnabled()) {
            Dialog dialog = PincodeDialogUtil.createBitcoinDisable(this, false, new PincodeDialogUtil.BitcoinCallback() {
                @Override
                public void onValidPin() {
                    // Stops the SPV client first, then clears the enabled and BTC-PIN flags. Only
                    // after that does it decide whether the shared PIN hash is still needed.
                    UseCaseFactory.getInstance().createDisableBitcoinSpvClient().execute();
                    BitcoinPreference.getInstance().setEnabled(false);
                    GeneralPreferences.getInstance().setHasBtcPinCode(false);

                    // clear pic code hash seed if no more tx pincode set
                    if (!GeneralPreferences.getInstance().hasGemTxPinCode()) {
                        SecuredPreference.getInstance().clearPinCodeHash();
                    }

                    // Saves the changes, notifies the delegate if one is set, then closes this
                    // screen.
                    UserConfig.saveConfig(false);
                    if (mDelegate != null) {
                        mDelegate.onChange();
                    }

                    finishFragment();
                }

                @Override
                public void onShowPassphrase() {
                    // Lets the PIN dialog jump into the same recovery passphrase flow as the list
                    // row.
                    onRecoveryPassphraseClick();
                }
            });
            BitcoinSettingsActivity.this.showDialog(dialog);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the rows on return so that the stored values are shown again; listAdapter stays
        // null until createView has run.
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private void onBtcSyncClick() {
        List<String> items = new ArrayList<>();

        // BTC_SYNC_VALUES holds string resource ids. A label's position in that array is the value
        // stored as the sync mask, so the label list keeps the same order.
        for (int id : BitcoinPreference.BTC_SYNC_VALUES) {
            items.add(getParentActivity().getString(id));
        }

        MaterialDialog dialog = DialogHelper.getInstance().createGeneralBuilder(getParentActivity())
                .title(getParentActivity().getString(org.mimerel.getgems.R.string.GemsBitcoinSyncSettingsName))
                .items(items)
                .itemsCallbackSingleChoice(BitcoinPreference.getInstance().getSyncMask(), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // The chosen index i is stored directly as the mask, which lets getView
                        // later read BTC_SYNC_VALUES[mask]. Example: picking the second label
                        // stores 1.
                        BitcoinPreference.getInstance().setSyncMask(i);

                        UserConfig.saveConfig(false);

                        if (listView != null) {
                            listView.invalidateViews();
                        }

                        // Broadcasts the sync-state action, with noConnectivity set to true when
                        // there is no active network.
                        Intent intent = new Intent("org.mimerel.getgems.bitcoin.sync_state");
                        intent.putExtra("noConnectivity",
                            ((ConnectivityManager) getParentActivity().getSystemService(Context.CONNECTIVITY_SERVICE))
                                .getActiveNetworkInfo() == null);
                        getParentActivity().sendBroadcast(intent);

                        // Returning true accepts the choice in the dialog.
                        return true;
                    }
                })
                .negativeText(LocaleController.getString("Cancel", R.string.Cancel))
                .positiveText(LocaleController.getString("OK", R.string.OK))
                .build();

        // Preselects the stored mask again on the built dialog.
        dialog.setSelectedIndex(BitcoinPreference.getInstance().getSyncMask());
        BitcoinSettingsActivity.this.showDialog(dialog);
    }

    private class ListAdapter extends BaseFragmentAdapter {
        private Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            // Every row below mRowCount is clickable, which with the current layout means all
            // three rows.
            return i < mRowCount;
        }

        @Override
        public int getCount() {
            return mRowCount;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Cells are reused per view type, so a new view is created only when the given one is
            // null, and is then filled in for this row.
            int type = getItemViewType(i);
            if (type == 0) {
                if (view == null) {
                    view = new TextSettingsCell(getParentActivity());
                }
                TextSettingsCell textCell = (TextSettingsCell) view;

                if (i == mDisplayUnit) {
                    // Shows the symbol of the current display unit, in upper case, as the row
                    // value.
                    textCell.setTextAndValue(getParentActivity().getString(org.mimerel.getgems.R.string.GemsBitcoinDisplayUnit),
                        BitcoinPreference.getInstance().getBtcDisplayUnit().getSymbol().toUpperCase(), true);
                } else if (i == mRecoverPassphrase) {
                    textCell.setText(getParentActivity().getString(org.mimerel.getgems.R.string.RecoveryPassphrase), true);
                }

            } else if (type == 1) {
                if (view == null) {
                    view = new TextCheckCell(mContext);
                }

                TextCheckCell checkCell = (TextCheckCell) view;
                BitcoinPreference pref = BitcoinPreference.getInstance();
                boolean enable = pref.isEnabled();

                if (i == mEnable) {
                    checkCell.setTextAndCheck(getParentActivity().getString(org.mimerel.getgems.R.string.EnableBitcoin), enable, true);
                }
            } else if (type == 2) {
                if (view == null) {
                    view = new TextDetailSettingsCell(mContext);
                }

                TextDetailSettingsCell textCell = (TextDetailSettingsCell) view;
                if (i == mBtcSyncRow) {
                    // The mask indexes BTC_SYNC_VALUES, so it must stay within the bounds of that
                    // array.
                    int mask = BitcoinPreference.getInstance().getSyncMask();
                    int titleId = BitcoinPreference.BTC_SYNC_VALUES[mask];

                    textCell.setTextAndValue(mContext.getString(org.mimerel.getgems.R.string.GemsBitcoinSyncSettingsName),
                            getParentActivity().getString(titleId), false);
                }
            }

            return view;
        }

        @Override
        public int getItemViewType(int i) {
            // View types are 0 for the plain text rows, 2 for the detail row and 1 for any other
            // position. getViewTypeCount must stay above the largest type.
            if (i == mDisplayUnit || i == mRecoverPassphrase) {
                return 0;
            } else if (i == mBtcSyncRow) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }


        @Override
        public boolean isEmpty() {
            // mRowCount is 3 once onFragmentCreate has run, so the list is never reported as
            // empty.
            return false;
        }
    }

    private void onBtcUnitDisplayClick() {
        final BitcoinPreference pref = BitcoinPreference.getInstance();

        Currency c = pref.getBtcDisplayUnit();
        String currentUnit = c.getSymbol();

        // indexOf compares the raw symbol with the listed values and gives -1 when the symbol is
        // not listed. The row shows the symbol in upper case, but this lookup does not change its
        // case.
        List<CharSequence> posArray = Arrays.asList(BitcoinPreference.BTC_DISPLAY_UNIT_VALUES);
        int defValue = posArray.indexOf(currentUnit);

        MaterialDialog dialog = DialogHelper.getInstance().createGeneralBuilder(getParentActivity())
                .title(getParentActivity().getString(org.mimerel.getgems.R.string.GemsBitcoinDisplayUnit))
                .items(BitcoinPreference.BTC_DISPLAY_UNIT_VALUES)
                .itemsCallbackSingleChoice(defValue, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
                        // The chosen label is mapped back to a Currency by its symbol and saved as
                        // the BTC display unit.
                        CharSequence value = BitcoinPreference.BTC_DISPLAY_UNIT_VALUES[i];
                        Currency c = Currency.getBySymbol(value.toString());
                        pref.setDefaultBTCDisplayCurrency(c);

                        UserConfig.saveConfig(false);

                        if (listView != null) {
                            listView.invalidateViews();
                        }
                        return true;
                    }
                })
                .negativeText(LocaleController.getString("Cancel", R.string.Cancel))
                .positiveText(LocaleController.getString("OK", R.string.OK))
                .build();
        BitcoinSettingsActivity.this.showDialog(dialog);
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        super.onActivityResultFragment(requestCode, resultCode, data);
        // Request code 100 pairs with onRecoveryPassphraseClick; any other request, or a result
        // other than OK, does nothing here.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            PincodeDialogUtil.showValidatePinCodeDialog(this, new PincodeDialogUtil.ValidateCallback() {
                @Override
                public void onValidPin() {
                    // Progress is shown before the asynchronous fetch and hidden in both
                    // onCompleted and onError; onNext opens the recovery screen with the
                    // passphrase.
                    BitcoinSettingsActivity.this.needShowProgress();
                    UseCaseFactory.getInstance().createGetBitcoinPassphrase().execute(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            BitcoinSettingsActivity.this.needHideProgress();
                        }

                        @Override
                        public void onError(Throwable e) {
                            BitcoinSettingsActivity.this.needHideProgress();
                            BitcoinSettingsActivity.this.needShowErrorAlert(e.getLocalizedMessage());
                        }

                        @Override
                        public void onNext(String s) {
                            BitcoinSettingsActivity.this.presentFragment(GemsRecoveryPassphraseActivity.newInstance(s));
                        }
                    });
                }
            });
        }
    }

    private void onRecoveryPassphraseClick() {
        // Opens a notice activity first. The passphrase is fetched only after that activity
        // returns RESULT_OK and the PIN is validated in onActivityResultFragment.
        getParentActivity().startActivityForResult(GemsNotifyMessageActivity.createDontShowPhraseIntent(getParentActivity()), 100);
    }

    /**
     * A callback run after bitcoin is disabled through onEnableClick.
     */
    interface Delegate {
        void onChange();
    }

    public void setDelegate(Delegate delegate) {
        this.mDelegate = delegate;
    }
};
