// Stand-in for the host messenger app: the messenger's settings list (account, messages, support).
// Rows are numbered in onFragmentCreate; a row left at -1 is not shown. The wallet add-on's
// subclass renumbers the rows and draws its own through the child* hooks.
package org.telegram.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.HeaderCell;
import org.telegram.ui.Cells.ShadowSectionCell;
import org.telegram.ui.Cells.TextCheckCell;
import org.telegram.ui.Cells.TextDetailSettingsCell;
import org.telegram.ui.Cells.TextInfoCell;
import org.telegram.ui.Cells.TextSettingsCell;

/**
 * Shows the account header, a list of rows numbered in onFragmentCreate, and a menu for editing
 * the name and logging out; the wallet add-on's subclass fills the child* hooks to add its own
 * rows. Compared with the messenger's real settings, this stub numbers far fewer rows, shows no
 * avatar, and keeps the name band at a fixed height under the bar.
 */
public class SettingsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /** Row types of this list; the subclass's own types follow them. */
    private static final int TYPE_SHADOW = 0, TYPE_HEADER = 1, TYPE_TEXT = 2, TYPE_CHECK = 3, TYPE_DETAIL = 4, TYPE_INFO = 5, CHILD_TYPES = 6;

    protected int overscrollRow = -1, emptyRow = -1, numberSectionRow = -1, numberRow = -1, usernameRow = -1;
    protected int settingsSectionRow = -1, settingsSectionRow2 = -1, notificationRow = -1, privacyRow = -1, backgroundRow = -1;
    protected int languageRow = -1, enableAnimationsRow = -1, mediaDownloadSection = -1, mediaDownloadSection2 = -1;
    protected int mobileDownloadRow = -1, wifiDownloadRow = -1, roamingDownloadRow = -1, autoplayGifsRow = -1, saveToGalleryRow = -1;
    protected int messagesSectionRow = -1, messagesSectionRow2 = -1, textSizeRow = -1, stickersRow = -1, cacheRow = -1;
    protected int raiseToSpeakRow = -1, sendByEnterRow = -1, supportSectionRow = -1, supportSectionRow2 = -1;
    protected int askQuestionRow = -1, telegramFaqRow = -1, sendLogsRow = -1, clearLogsRow = -1, versionRow = -1;
    protected int rowCount;
    /** The messenger's photo button; this stand-in draws none, so it only keeps the value. */
    protected boolean showMenu = true;
    protected BaseAdapter listAdapter;
    protected TextView onlineTextView;
    protected View extraHeightView;
    private TextView nameTextView;

    @Override
    public boolean onFragmentCreate() {
        // The messenger's real settings also number rows such as notifications, privacy, language,
        // media download and cache; here those stay -1, so no position matches them and they are
        // not shown.
        rowCount = 0;
        numberSectionRow = rowCount++;
        numberRow = rowCount++;
        usernameRow = rowCount++;
        messagesSectionRow = rowCount++;
        messagesSectionRow2 = rowCount++;
        stickersRow = rowCount++;
        sendByEnterRow = rowCount++;
        supportSectionRow = rowCount++;
        supportSectionRow2 = rowCount++;
        telegramFaqRow = rowCount++;
        versionRow = rowCount++;
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.mainUserInfoChanged);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.mainUserInfoChanged);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        updateUserInfo();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    private SharedPreferences preferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("SETTINGS", R.string.SETTINGS));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    presentFragment(new ChangeNameActivity());
                } else if (id == 2) {
                    // The stub logs out as soon as the item is tapped; the messenger first asks
                    // the user to confirm.
                    MessagesController.getInstance().performLogout(true);
                }
            }
        });
        ActionBarMenuItem item = actionBar.createMenu().addItem(0, R.drawable.ic_ab_other);
        item.addSubItem(1, "Edit name", 0);
        item.addSubItem(2, "Log out", 0);

        // The user's name and phone under the bar, in the bar's colour.
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        header.setBackgroundColor(Theme.HEADER_COLOR);
        extraHeightView = header;
        nameTextView = new TextView(context);
        nameTextView.setTextColor(0xffffffff);
        nameTextView.setTextSize(18);
        header.addView(nameTextView);
        onlineTextView = new TextView(context);
        onlineTextView.setTextColor(0xffd7e8f7);
        onlineTextView.setTextSize(14);
        header.addView(onlineTextView);
        actionBar.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        ((FrameLayout.LayoutParams) header.getLayoutParams()).topMargin = AndroidUtilities.dp(56);
        updateUserInfo();

        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;
        ListView listView = new ListView(context);
        listView.setDivider(null);
        listView.setAdapter(listAdapter = new ListAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (childOnItemClick(parent, view, position, id)) {
                    return;
                }
                if (position == stickersRow) {
                    presentFragment(new StickersActivity());
                } else if (position == sendByEnterRow) {
                    boolean value = !preferences().getBoolean("send_by_enter", false);
                    preferences().edit().putBoolean("send_by_enter", value).commit();
                    ((TextCheckCell) view).setChecked(value);
                } else if (position == telegramFaqRow) {
                    Browser.openUrl(getParentActivity(), LocaleController.getString("TelegramFaqUrl", R.string.TelegramFaqUrl));
                }
            }
        });
        frameLayout.addView(listView);
        return fragmentView;
    }

    private void updateUserInfo() {
        TLRPC.User user = UserConfig.getCurrentUser();
        if (nameTextView != null && user != null) {
            nameTextView.setText(ContactsController.formatName(user.first_name, user.last_name));
            onlineTextView.setText("online");
        }
    }

    /**
     * Takes the name and phone band out of the action bar.
     */
    protected void removeViewsFromActionBar() {
        actionBar.removeView(extraHeightView);
    }

    protected boolean isChildAdapterItem(int position) {
        return false;
    }

    protected boolean childIsEnabled(int position) {
        return false;
    }

    protected int childAdapterGetViewType(int position) {
        return 0;
    }

    protected View childAdapterGetView(int type, int position, View view, ViewGroup parent) {
        return view;
    }

    /**
     * @return true when the add-on handled the tap.
     */
    protected boolean childOnItemClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rowCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            if (isChildAdapterItem(position)) {
                return childIsEnabled(position);
            }
            return position == stickersRow || position == sendByEnterRow || position == telegramFaqRow;
        }

        @Override
        public int getViewTypeCount() {
            return CHILD_TYPES + 7;
        }

        @Override
        public int getItemViewType(int position) {
            if (isChildAdapterItem(position)) {
                return CHILD_TYPES + childAdapterGetViewType(position);
            } else if (position == messagesSectionRow || position == supportSectionRow || position == settingsSectionRow) {
                return TYPE_SHADOW;
            } else if (position == numberSectionRow || position == messagesSectionRow2 || position == supportSectionRow2) {
                return TYPE_HEADER;
            } else if (position == sendByEnterRow) {
                return TYPE_CHECK;
            } else if (position == numberRow || position == usernameRow) {
                return TYPE_DETAIL;
            } else if (position == versionRow) {
                return TYPE_INFO;
            }
            return TYPE_TEXT;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            int type = getItemViewType(position);
            if (type >= CHILD_TYPES) {
                return childAdapterGetView(type - CHILD_TYPES, position, view, parent);
            }
            Context context = parent.getContext();
            TLRPC.User user = UserConfig.getCurrentUser();
            if (type == TYPE_SHADOW) {
                return view != null ? view : new ShadowSectionCell(context);
            } else if (type == TYPE_HEADER) {
                HeaderCell cell = view != null ? (HeaderCell) view : new HeaderCell(context);
                cell.setText(position == numberSectionRow ? "Info" : position == messagesSectionRow2 ? "Messages" : LocaleController.getString("Support", R.string.Support));
                return cell;
            } else if (type == TYPE_CHECK) {
                TextCheckCell cell = view != null ? (TextCheckCell) view : new TextCheckCell(context);
                cell.setTextAndCheck("Send by Enter", preferences().getBoolean("send_by_enter", false), false);
                return cell;
            } else if (type == TYPE_DETAIL) {
                TextDetailSettingsCell cell = view != null ? (TextDetailSettingsCell) view : new TextDetailSettingsCell(context);
                if (position == numberRow) {
                    cell.setTextAndValue(user != null && user.phone != null ? "+" + user.phone : "", "Phone", true);
                } else {
                    cell.setTextAndValue(user != null && user.username != null ? "@" + user.username : "", LocaleController.getString("Username", R.string.Username), false);
                }
                return cell;
            } else if (type == TYPE_INFO) {
                TextInfoCell cell = view != null ? (TextInfoCell) view : new TextInfoCell(context);
                // Fixed text, where the messenger's real settings show the app's version.
                cell.setText("Messenger stand-in");
                return cell;
            }
            TextSettingsCell cell = view != null ? (TextSettingsCell) view : new TextSettingsCell(context);
            cell.setText(position == stickersRow ? LocaleController.getString("Stickers", R.string.Stickers) : LocaleController.getString("FAQ", R.string.FAQ), true);
            return cell;
        }
    }
}
