/*
 * Shows a settings list for the pin code used on transactions. It has a Gems-transaction toggle, a
 * BTC-transaction toggle only while BitcoinPreference reports enabled, and a change-pin row once
 * hasGemTxPinCode or hasBtcPinCode is true. updateRows turns the current preferences into row
 * positions held in the fields. The click listener and the adapter both match list positions
 * against those fields. So every change to a preference is followed by updateRows, which reassigns
 * the positions and refreshes the list. On/off flags live in GeneralPreferences and the pin itself
 * in SecuredPreference.
 */
package org.mimerel.ui;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.mimerel.presentation.preferances.BitcoinPreference;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.presentation.preferances.SecuredPreference;
import org.mimerel.ui.Components.GemsAvatarDrawable;
import org.mimerel.util.Logger;
import org.mimerel.util.PincodeDialogUtil;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Adapters.BaseFragmentAdapter;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Cells.TextSettingsCell;
import org.telegram.ui.Components.LayoutHelper;

public class PinCodeSettingsActivity extends BaseFragment {
    private ListAdapter mListAdapter;
    /**
     * Row positions assigned by updateRows; the initial -1 never equals a real list position, so
     * no row or click matches it.
     */
    private int mChagngePinCode = -1;
    private int mGemsTxEnable = -1;
    private int mBtcTxEnable = -1;
    private static final String TAG = PinCodeSettingsActivity.class.getSimpleName();
    /**
     * Number of visible rows, returned by getCount and used as the bound in isEnabled.
     */
    private int mRowCount;

    @Override
    public boolean onFragmentCreate() {
        // Runs before createView, while mListAdapter is still null, so it only computes positions
        // and the adapter starts with the right count.
        updateRows();
        return true;
    }

    @Override
    public View createView(Context context) {

        actionBar.setBackgroundColor(Theme.HEADER_COLOR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getParentActivity().getWindow().setStatusBarColor(Theme.STATUS_BAR_COLOR);
        }

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(context.getString(org.mimerel.getgems.R.string.SetPincode));
        if (AndroidUtilities.isTablet()) {
            actionBar.setOccupyStatusBar(false);
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The back button image set above reports id -1, and tapping it closes this
                // fragment.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        mListAdapter = new ListAdapter(context);

        // The action bar is added as the first child of this vertical layout, and the list fills
        // the space below it.
        fragmentView = new LinearLayout(context);
        LinearLayout frameLayout = (LinearLayout) fragmentView;
        frameLayout.setOrientation(LinearLayout.VERTICAL);
        frameLayout.addView(actionBar);

        ListView listView = new ListView(context);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);
        AndroidUtilities.setListViewEdgeEffectColor(listView, GemsAvatarDrawable.getProfileBackColorForId(5));
        frameLayout.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));
        listView.setAdapter(mListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Dispatch compares the tapped position with the stored row positions; a position
                // matching none of them does nothing.
                if (i == mGemsTxEnable) {
                    onGemsEnableClick();
                } else if (i == mChagngePinCode) {
                    Logger.info(TAG, "On BTC Unit Click");
                    onChangePinCode();
                } else if (i == mBtcTxEnable) {
                    onBtcEnableClick();
                }
            }
        });

        return fragmentView;
    }

    /**
     * Flips the BTC-transaction flag directly, with no pin dialog, then rebuilds rows so the
     * change-pin row appears or disappears as needed.
     */
    private void onBtcEnableClick() {
        GeneralPreferences.getInstance().setHasBtcTxPinCode(!GeneralPreferences.getInstance().hasBtcTxPinCode());
        updateRows();
    }

    /**
     * Turning off just clears the flag. Turning on reuses an existing pin when hasBtcPinCode is
     * already true. Otherwise it asks for a new pin and sets the flag only inside the callback, so
     * the flag stays off until a pin has been chosen.
     */
    private void onGemsEnableClick() {
        if (GeneralPreferences.getInstance().hasGemTxPinCode()) {
            GeneralPreferences.getInstance().setHasGemTxPinCode(false);
            updateRows();
        } else if (GeneralPreferences.getInstance().hasBtcPinCode()) {
            GeneralPreferences.getInstance().setHasGemTxPinCode(true);
            updateRows();
        } else {
            PincodeDialogUtil.setNewPinCode(this, new PincodeDialogUtil.Callback() {
                @Override
                public void onPinSelected(String pin) {
                    GeneralPreferences.getInstance().setHasGemTxPinCode(true);
                    SecuredPreference.getInstance().setPinCode(pin);
                    updateRows();
                }
            });
        }
    }

    /**
     * Replaces the stored pin; the flags are left unchanged.
     */
    private void onChangePinCode() {
        PincodeDialogUtil.setNewPinCode(this, new PincodeDialogUtil.Callback() {
            @Override
            public void onPinSelected(String pin) {
                SecuredPreference.getInstance().setPinCode(pin);
                updateRows();
            }
        });
    }

    /**
     * Example: Bitcoin enabled and a gem pin set gives Gems row 0, BTC row 1, change row 2 and
     * count 3. Bitcoin disabled with no pins gives only Gems row 0 and count 1.
     */
    private void updateRows() {
        mRowCount = 0;
        mGemsTxEnable = mRowCount++;
        if (BitcoinPreference.getInstance().isEnabled()) {
            mBtcTxEnable = mRowCount++;
        }

        // Reset each time so the change row vanishes once both pin flags are false.
        mChagngePinCode = -1;
        if (GeneralPreferences.getInstance().hasGemTxPinCode() || GeneralPreferences.getInstance().hasBtcPinCode()) {
            mChagngePinCode = mRowCount++;
        }

        // The adapter is null until createView runs, so notifying is skipped on the first call.
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return so the check states reflect preferences that may have changed while
        // the screen was hidden.
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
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
            // Every position below the row count can be tapped.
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
            // With two view types, the list recycles only views of the same type into convertView,
            // so the casts below match the cell created for that type.
            int type = getItemViewType(i);
            if (type == 0) {
                if (view == null) {
                    view = new TextSettingsCell(getParentActivity());
                }
                TextSettingsCell textSettingsCell = (TextSettingsCell)view;
                // Only the change-pin row has type 0, so this cell always gets the change text.
                if (i == mChagngePinCode) {
                    textSettingsCell.setText(getParentActivity().getString(org.mimerel.getgems.R.string.ChangePincode), true);
                }
            } else if (type == 1) {
                if (view == null) {
                    view = new TextCheckCell(mContext);
                }
                TextCheckCell textCheckCell = (TextCheckCell)view;
                // The check state is read from the preferences on each bind, not cached, so
                // notifyDataSetChanged is enough to show a flag change.
                if (i == mGemsTxEnable) {
                    textCheckCell.setTextAndCheck(getParentActivity().getString(org.mimerel.getgems.R.string.PinCodeGemsTxEnableTitle),
                            GeneralPreferences.getInstance().hasGemTxPinCode(), true);
                } else if (i == mBtcTxEnable) {
                    textCheckCell.setTextAndCheck(getParentActivity().getString(org.mimerel.getgems.R.string.PinCodeBtcTxEnableTitle),
                            GeneralPreferences.getInstance().hasBtcTxPinCode(), true);
                }
            }

            return view;
        }

        @Override
        public int getItemViewType(int i) {
            // The change-pin row is a plain settings cell; all other rows are toggle cells.
            return i == mChagngePinCode ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }

}
