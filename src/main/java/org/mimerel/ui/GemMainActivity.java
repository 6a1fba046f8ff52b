/*
 * Hosts a three-tab home screen (contacts, chats, earn) inside one fragment, using a ViewPager
 * whose adapter asks each tab's fragment to build its page view. The host owns one action bar menu
 * that all tabs share. Its search field forwards each callback to the search listener of whichever
 * tab mCurrentPosition names. It also has a filter item shown only on the chats tab, and an
 * overflow menu. On each page change the previous tab gets an exit call and the new one an enter
 * call, with mLastPosition tracking the previous tab. The parent-layout, lifecycle and
 * activity-result calls the host receives are passed on to every tab fragment in list order.
 */
package org.mimerel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.branch.referral.Branch;

import java.util.ArrayList;
import java.util.List;

import org.mimerel.analytics.mixpanel.events.ShareEvent;
import org.mimerel.getgems.R;
import org.mimerel.messenger.GetGems;
import org.mimerel.ui.views.slidingTap.GemsSlidingTabLayout;
import org.mimerel.ui.views.slidingTap.ISlidingTypeResource;
import org.mimerel.ui.views.slidingTap.MultipleListenersViewPager;
import org.mimerel.util.Analytics;
import org.mimerel.util.Logger;
import org.mimerel.util.MigrationController;
import org.json.JSONObject;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.browser.Browser;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.ActionBarNavigationMenu;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.ContactsActivity;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.SettingsActivity;

/**
 * Fragment whose tabs are themselves BaseFragments held in mTabs; it is built only through
 * newInstance, since the constructor is private.
 */
public class GemMainActivity extends BaseFragment {
    private static final String TAG = GemMainActivity.class.getSimpleName();

    /**
     * Ids for the host's action bar items; the click handler below acts only on the three overflow
     * sub item ids.
     */
    private static final int FAQ_MENU_ITEM = 97;
    private static final int CHAT_SETTINGS_MENU_ITEM = 98;
    private static final int SETTINGS_MENU_ITEM = 99;
    private static final int SEARCH_MENU_ITEM = 100;
    public static final int FILTER_ITEM = 103;

    /**
     * Index into mTabs of the page now shown; search forwarding, back presses and the filter rule
     * all read it.
     */
    private int mCurrentPosition;
    /**
     * Index of the page most recently entered, or -1 before createView sets it; onPageSelected
     * exits this tab and onPause uses it to close an open search.
     */
    private int mLastPosition;

    private GemMainFragmentPagerAdapter mPagerAdapter;

    /**
     * Implemented by the tab fragments, which receive the host's shared action bar menu when their
     * page becomes, or stops being, the current one.
     */
    static public interface PageSelectionListener {
        void onPageEntered(ActionBarMenu menu);

        void onPageExited(ActionBarMenu menu);
    }

    private ActionBarMenuItem searchActionBarItem;
    /**
     * True while the shared search field is open; set and cleared by the host's search listener.
     */
    private boolean mSearchExpanded;
    private ActionBarMenuItem mFilterItem;

    /**
     * One tab: its fragment, title string id, selected and unselected tab icons, and the search
     * listener taken from the fragment's own menu.
     */
    class SamplePagerItem {
        private final BaseFragment mFragment;
        private final int mTitleId;
        private int mIconResource;
        private final int mUnselectedResource;
        private ActionBarMenuItem.ActionBarMenuItemSearchListener mSearchListener;

        SamplePagerItem(BaseFragment fragment, int titleId, int iconResource, int unselectedResource) {
            mFragment = fragment;
            mTitleId = titleId;
            mIconResource = iconResource;
            mUnselectedResource = unselectedResource;
        }

        /**
         * Builds the fragment's view with the container's context and adds it to the pager
         * container itself. Only contacts and chats pages capture a search listener, from item 0
         * of the fragment's own action bar menu, so that item must exist once the fragment's view
         * is built; other pages keep a null listener and receive no search calls.
         */
        public View createView(ViewGroup container) {
            View view = mFragment.createView(container.getContext());
            container.addView(view);

            if (mFragment instanceof DialogsActivity || mFragment instanceof ContactsActivity) {
                this.mSearchListener = mFragment.actionBar.createMenu().getItem(0).getListener();
            }

            return view;
        }

        public BaseFragment getFragment() {
            return mFragment;
        }

        /**
         * Resolves the title through the parent activity, so the fragment must be attached to an
         * activity when the tab strip asks for it.
         */
        public String getTitle() {
            return getParentActivity().getString(mTitleId);
        }

        /**
         * Maps the fragment to its listener by type; the casts hold because the constructor builds
         * the contacts and chats tabs from the Gems subclasses. Any other fragment type yields
         * null.
         */
        public PageSelectionListener getPageSelectionListener() {
            return mFragment instanceof ContactsActivity ? (GemsContactsActivity) mFragment :
                   mFragment instanceof DialogsActivity ? (GemsMessagesActivity) mFragment :
                   mFragment instanceof GemsWalletActivity ? (GemsWalletActivity) mFragment :
                   mFragment instanceof GemPromoteActivity ? (GemPromoteActivity) mFragment : null;
        }

        public int getIconResource() {
            return mIconResource;
        }

        public int getUnselectedResource() {
            return mUnselectedResource;
        }
    }

    private List<SamplePagerItem> mTabs = new ArrayList<>();

    /**
     * Builds the fixed tab list in order: index 0 contacts, 1 chats, 2 earn. All position checks
     * elsewhere rely on this order.
     */
    private GemMainActivity(Bundle args) {
        super();
        mLastPosition = -1;
        mTabs.clear();
        final ContactsActivity contactsActivity = GemsContactsActivity.newInstance();
        ((GemsContactsActivity) contactsActivity).setGemsContactsDelegate(new GemsContactsActivity.OnGemsContactsDelegate() {
            @Override public void onInviteFriendsClick(ShareEvent shareEvent) {
                // Sets a flag in the mainconfig preferences before leaving for the invite screen;
                // onResume reads it, rebuilds the pages once and removes it.
                SharedPreferences sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE);
                sharedPreferences.edit().putBoolean("gem_main_refresh_on_resume", true).commit();
                ((LaunchActivity) getParentActivity()).openInviteFriends(shareEvent);
            }
        });
        final DialogsActivity messagesActivity = GemsMessagesActivity.newInstance();

        mTabs.add(new SamplePagerItem(contactsActivity, R.string.GemMainTitleContacts, R.drawable.account_multiple, R.drawable.account_multiple_dark));
        mTabs.add(new SamplePagerItem(messagesActivity, R.string.GemMainTitleChats, R.drawable.message_text, R.drawable.message_text_dark));
        mTabs.add(new SamplePagerItem(new GemPromoteActivity(), R.string.GemsEarn, R.drawable.ic_dimaond_white, R.drawable.ic_dimaond_dark));
    }


    /**
     * Returns a GemMainActivity that opens on chats (index 1), or on the earn tab (index 2) when
     * args holds any value under wallet. When onlySelect is true, the host just built is dropped
     * and a bare GemsMessagesActivity with the same args is returned instead. Example: args with
     * onlySelect false and wallet set gives mCurrentPosition 2.
     */
    public static BaseFragment newInstance(Bundle args) {
        BaseFragment fragment = new GemMainActivity(args);
        ((GemMainActivity) fragment).mCurrentPosition = 1;
        if (args != null) {
            boolean onlySelect = args.getBoolean("onlySelect", false);
            if (onlySelect) {
                fragment = new GemsMessagesActivity(args);
            } else {
                if (args.get("wallet") != null) {
                    ((GemMainActivity) fragment).mCurrentPosition = 2;
                } else {
                    ((GemMainActivity) fragment).mCurrentPosition = 1;
                }
            }
        }
        return fragment;
    }

    @Override
    public void setParentLayout(ActionBarLayout layout) {
        super.setParentLayout(layout);
        // Each tab fragment gets the host's layout here, and notifyEntered sets it again for the
        // tab being entered.
        for (SamplePagerItem item : mTabs) {
            item.getFragment().setParentLayout(layout);
        }
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        for (SamplePagerItem item : mTabs) {
            BaseFragment fragment = item.getFragment();
            fragment.onFragmentCreate();
        }
        // Runs on each creation, sending the current BTC and GEM balances together with Branch's
        // first referring params.
        JSONObject referringParams = Branch.getInstance(ApplicationLoader.applicationContext).getFirstReferringParams();
        Analytics.trackAppOpened(GetGems.btc().getBalance().getValue(), GetGems.gem().getBalance().getValue(),
                referringParams);
        return true;
    }
    
    @Override
    public View createView(Context context) {

        fragmentView = new LinearLayout(getParentActivity());
        LinearLayout linearLayout = (LinearLayout) fragmentView;
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        actionBar.hideTitle();
        actionBar.setBackButtonImage(org.telegram.messenger.R.drawable.ic_ab_back);
        // The back arrow stays hidden until the search field expands; onSearchExpand shows it and
        // onSearchCollapse hides it again.
        actionBar.setBackButtonImageVisibility(View.GONE);

        final MultipleListenersViewPager viewPager = new MultipleListenersViewPager(getParentActivity());
        ActionBarNavigationMenu actionBarNavigationMenu = actionBar.createNavigationMenu(getParentActivity());

        ActionBarMenu actionBarMenu = actionBar.createMenu();

        // Filter and search live in the host's menu rather than in the tab fragments' menus, so
        // onPageSelected switches their visibility for each page.
        mFilterItem = actionBarMenu.addItem(FILTER_ITEM, R.drawable.ic_filter);

        searchActionBarItem = actionBarMenu.addItem(SEARCH_MENU_ITEM, org.telegram.messenger.R.drawable.ic_ab_search)
                .setIsSearchField(true)
                .setActionBarMenuItemSearchListener(new ActionBarMenuItem.ActionBarMenuItemSearchListener() {
                    @Override
                    public void onSearchExpand() {
                        mSearchExpanded = true;
                        actionBar.setBackButtonImageVisibility(View.VISIBLE);
                        mFilterItem.setVisibility(View.GONE);
                        // Forwards to whichever tab is current at the moment of the call; a page
                        // without a captured listener ignores the search.
                        ActionBarMenuItem.ActionBarMenuItemSearchListener searchListener = mTabs.get(mCurrentPosition).mSearchListener;
                        if (searchListener != null) {
                            searchListener.onSearchExpand();
                        }
                    }

                    @Override
                    public void onSearchPressed(EditText editText) {
                        ActionBarMenuItem.ActionBarMenuItemSearchListener searchListener = mTabs.get(mCurrentPosition).mSearchListener;
                        if (searchListener != null) {
                            searchListener.onSearchPressed(editText);
                        }                    }

                    @Override
                    public void onSearchCollapse() {
                        mSearchExpanded = false;
                        actionBar.setBackButtonImageVisibility(View.GONE);
                        // Same rule as onPageSelected: the filter comes back only on the chats
                        // tab.
                        if (mCurrentPosition == 1) {
                            mFilterItem.setVisibility(View.VISIBLE);
                        }

                        ActionBarMenuItem.ActionBarMenuItemSearchListener searchListener = mTabs.get(mCurrentPosition).mSearchListener;
                        if (searchListener != null) {
                            searchListener.onSearchCollapse();
                        }
                        super.onSearchCollapse();
                    }

                    @Override
                    public void onTextChanged(EditText editText) {
                        ActionBarMenuItem.ActionBarMenuItemSearchListener searchListener = mTabs.get(mCurrentPosition).mSearchListener;
                        if (searchListener != null) {
                            searchListener.onTextChanged(editText);
                        }
                    }
                });
        searchActionBarItem.getSearchField().setHint(LocaleController.getString("Search", R.string.Search));

        // Overflow item with id 0 holding three sub items; any id other than the three sub item
        // ids falls through the switch below without action.
        ActionBarMenuItem otherMenu = actionBarMenu.addItem(0, org.telegram.messenger.R.drawable.ic_ab_other);
        otherMenu.addSubItem(SETTINGS_MENU_ITEM, LocaleController.getString("SETTINGS", org.telegram.messenger.R.string.SETTINGS), 0);
        otherMenu.addSubItem(CHAT_SETTINGS_MENU_ITEM, LocaleController.getString("CHAT_SETTINGS", org.telegram.messenger.R.string.CHAT_SETTINGS), 0);
        otherMenu.addSubItem(FAQ_MENU_ITEM, LocaleController.getString("FAQ", org.telegram.messenger.R.string.FAQ), 0);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                switch (id) {
                    case SETTINGS_MENU_ITEM: {
                        presentFragment(new GemsSettingsActivity());
                        break;
                    }
                    case CHAT_SETTINGS_MENU_ITEM: {
                        presentFragment(new SettingsActivity());
                        break;
                    }
                    case FAQ_MENU_ITEM: {
                        Browser.openUrl(getParentActivity(), LocaleController.getString("TelegramFaqUrl", org.telegram.messenger.R.string.TelegramFaqUrl));
                        break;
                    }
                }
            }
        });

        actionBar.setCastShadows(true);

        // Set before the listener can fire, so the first onPageSelected, including one raised by
        // setCurrentItem below, exits a valid tab index instead of -1.
        mLastPosition = mCurrentPosition;

        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(mPagerAdapter = new GemMainFragmentPagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;

                Logger.info(TAG, "page selected " + position);

                // Visibility per index: search is hidden on index 2 and shown on 0 and 1; filter
                // is shown on 1 only.
                searchActionBarItem.setVisibility(position == 2 || position == 3 ? View.GONE : View.VISIBLE);
                mFilterItem.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
                // Exit runs before enter. When position equals mLastPosition, the same page gets
                // exit and then enter, so it stays entered.
                notifyExited(mTabs.get(mLastPosition));
                notifyEntered(mTabs.get(position));

                // Leaving a page while searching closes the search of the page left
                if (mLastPosition != mCurrentPosition && mSearchExpanded) {
                    actionBar.closeSearchField();
                    ActionBarMenuItem.ActionBarMenuItemSearchListener searchListener = mTabs.get(mLastPosition).mSearchListener;
                    if (searchListener != null) {
                        searchListener.onSearchCollapse();
                    }
                }
                mLastPosition = mCurrentPosition;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Opens on the index chosen by newInstance or restored by restoreSelfArgs.
        viewPager.setCurrentItem(mCurrentPosition);
        actionBarNavigationMenu.setViewPager(viewPager);
        // The indicator uses the tab_indicator color for every tab; 0 is a fully transparent
        // color, so dividers and tab backgrounds show no color.
        actionBarNavigationMenu.setCustomTabColorizer(new GemsSlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(getParentActivity(), R.color.tab_indicator);
            }

            @Override
            public int getDividerColor(int position) {
                return 0;
            }

            @Override
            public int getBackgroundColor(int position) {
                return 0;
            }
        });

        linearLayout.addView(viewPager, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        MigrationController migrationController = MigrationController.getInstance();
        // The migration result is only logged here.
        final boolean migrationProcess = migrationController.uiMigration((LaunchActivity) getParentActivity());
        if(migrationProcess) {
            Logger.info(TAG, "Migration process");
        }

        actionBar.setBackgroundColor(Theme.HEADER_COLOR);
        // Window.setStatusBarColor exists only from API 21 onward, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getParentActivity().getWindow().setStatusBarColor(Theme.STATUS_BAR_COLOR);
        }

        return fragmentView;
    }

    /**
     * Both notify methods call straight into the listener from getPageSelectionListener, so each
     * tab must be one of its four handled types.
     */
    private void notifyExited(SamplePagerItem samplePagerItem) {
        samplePagerItem.getPageSelectionListener().onPageExited(actionBar.createMenu());
    }

    private void notifyEntered(SamplePagerItem samplePagerItem) {
        // Points the entered tab at the host's current parent layout before it works with the
        // menu.
        samplePagerItem.getFragment().setParentLayout(parentLayout);
        samplePagerItem.getPageSelectionListener().onPageEntered(actionBar.createMenu());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Flag written by the invite-friends delegate. When the pager exists, every page is
        // rebuilt and the flag is removed, so the refresh happens once; if createView has not run
        // yet, the flag stays for a later resume.
        SharedPreferences sharedPreferences = ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Activity.MODE_PRIVATE);
        boolean refreshOnResume = sharedPreferences.getBoolean("gem_main_refresh_on_resume", false);
        if (refreshOnResume && mPagerAdapter != null) {
            refreshMainAdapter();
            sharedPreferences.edit().remove("gem_main_refresh_on_resume").commit();
        }

        for (SamplePagerItem item : mTabs) {
            BaseFragment fragment = item.getFragment();
            fragment.onResume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        for (SamplePagerItem item : mTabs) {
            BaseFragment fragment = item.getFragment();
            fragment.onPause();
        }

        // mLastPosition is -1 only before createView, when no search can be open; otherwise the
        // last entered tab's search is closed and its listener told to collapse.
        if (mSearchExpanded && mLastPosition != -1) {
            actionBar.closeSearchField();
            ActionBarMenuItem.ActionBarMenuItemSearchListener lastSearchListener = mTabs.get(mLastPosition).mSearchListener;
            if (lastSearchListener != null) {
                lastSearchListener.onSearchCollapse();
            }
        }
    }

    /**
     * Both keys are read back by restoreSelfArgs.
     */
    @Override
    public void saveSelfArgs(Bundle args) {
        args.putInt("currentPosition", mCurrentPosition);
        args.putInt("lastPosition", mLastPosition);
    }

    @Override
    public void restoreSelfArgs(Bundle args) {
        // Defaults 1 and -1 match the chats start page of newInstance and the no-page state before
        // createView.
        mCurrentPosition = args.getInt("currentPosition", 1);
        mLastPosition = args.getInt("lastPosition", -1);
    }

    @Override
    public boolean onBackPressed() {
        // Back handling belongs entirely to the current tab; its fragment's return value is passed
        // straight through.
        return mTabs.get(mCurrentPosition).getFragment().onBackPressed();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        for (SamplePagerItem item : mTabs) {
            BaseFragment fragment = item.getFragment();
            fragment.onFragmentDestroy();
        }
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        super.onActivityResultFragment(requestCode, resultCode, data);
        for (SamplePagerItem item : mTabs) {
            BaseFragment fragment = item.getFragment();
            fragment.onActivityResultFragment(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing before createView has built the adapter.
     */
    public void refreshMainAdapter() {
        if(mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Serves both the pages and the tab strip icons, indexed the same as mTabs.
     */
    class GemMainFragmentPagerAdapter extends PagerAdapter implements ISlidingTypeResource {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the page view itself as the key object, which is why isViewFromObject
            // compares by identity and destroyItem removes the object as a View.
            return mTabs.get(position).createView(container);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).getTitle();
        }

        // Makes the pager rebuild every page on notifyDataSetChanged
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Selected and unselected icon ids come from the tab's constructor arguments; for example,
         * index 1 gives message_text and message_text_dark.
         */
        @Override
        public int getPageImageResource(int index) {
            return mTabs.get(index).getIconResource();
        }

        @Override
        public int getPageImageUnselectedResource(int index) {
            return mTabs.get(index).getUnselectedResource();

        }
    }
}
