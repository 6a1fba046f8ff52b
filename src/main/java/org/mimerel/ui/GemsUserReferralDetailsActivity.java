/*
 * Shows a list of referred users as inviter candidates plus a header panel for one referral, and
 * lets the user confirm one of them as inviter. onFragmentCreate registers two NotificationCenter
 * observers and creates the presenter; createView builds the list and header, then hands this view
 * to the presenter, so it must run after onFragmentCreate. The IReferralPresenterView methods fill
 * and hide parts of the screen, while the two Observable factories turn list clicks and dialog
 * answers into User values. After an inviter is set, the Delegate is told and the fragment closes.
 */
package org.mimerel.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jakewharton.rxbinding.widget.RxAdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.mimerel.data.entities.User;
import org.mimerel.presentation.interfaces.IReferralPresenterView;
import org.mimerel.presentation.presenters.PresenterFactory;
import org.mimerel.ui.Components.GemsAvatarDrawable;
import org.mimerel.ui.Components.GemsBackupImageView;
import org.mimerel.util.TelegramUserUtil;
import org.mimerel.util.adapters.UserObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Adapters.BaseFragmentAdapter;
import org.telegram.ui.Cells.GreySectionCell;
import org.telegram.ui.Cells.UserCell;
import org.telegram.ui.Components.SectionsListView;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class GemsUserReferralDetailsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, IReferralPresenterView {

    private View mEmptyView;
    private SectionsListView mListView;
    private UserAdapter mAdapter;
    private Delegate mDelegate;
    private ReferralInfoViewHolder mReferralInfoViewHolder;

    interface Delegate {
        void onInviterSet(User user);
    }

    public GemsUserReferralDetailsActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        // Both observers registered here are removed in onFragmentDestroy; adding one without the
        // other would leave this fragment receiving notifications after it is gone.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.contactsDidLoaded);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateInterfaces);
        setPresenter(PresenterFactory.getInstance().createReferralsPresenter());
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.contactsDidLoaded);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateInterfaces);
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("GemsMyReferrals", org.mimerel.getgems.R.string.GemsReferralsYoursTitle));
        actionBar.setBackButtonImage(org.telegram.messenger.R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setBackgroundColor(Theme.HEADER_COLOR);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // The layout is inflated without a parent, and the list, empty view and header panel are
        // all looked up from it by id.
        fragmentView = LayoutInflater.from(context).inflate(org.telegram.messenger.R.layout.gems_user_referral_details_layout, null);
        mEmptyView = fragmentView.findViewById(org.telegram.messenger.R.id.empty_view);
        mListView = (SectionsListView) fragmentView.findViewById(org.telegram.messenger.R.id.listView);
        // The ListView shows mEmptyView whenever it has no adapter or UserAdapter.isEmpty is true,
        // so it appears until showReferrals supplies at least one user.
        mListView.setEmptyView(mEmptyView);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setFastScrollEnabled(true);
        mListView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Wraps the header panel that showReferral fills and hideReferralView hides.
        mReferralInfoViewHolder = new ReferralInfoViewHolder(fragmentView.findViewById(org.telegram.messenger.R.id.referralLayout));

        // Called last because the view methods it can trigger use mListView, mEmptyView and
        // mReferralInfoViewHolder, which must already exist.
        mPresenter.initializeView(this);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter stays null until the first showReferrals call.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (actionBar != null) {
            actionBar.closeSearchField();
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.contactsDidLoaded) {
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
        } else if (id == NotificationCenter.updateInterfaces) {
            // The mask is the first argument of updateInterfaces; for example a mask with only the
            // avatar bit set still refreshes rows, while one with none of the avatar, name or
            // status bits is ignored.
            int mask = (Integer) args[0];
            if ((mask & MessagesController.UPDATE_MASK_AVATAR) != 0 || (mask & MessagesController.UPDATE_MASK_NAME) != 0 || (mask & MessagesController.UPDATE_MASK_STATUS) != 0) {
                updateVisibleRows(mask);
            }
        }
    }

    /**
     * Rebinds only the cells currently on screen with the change mask, without rebuilding the
     * adapter; off-screen rows pick up changes when getView binds them again.
     */
    private void updateVisibleRows(int mask) {
        if (mListView != null) {
            int count = mListView.getChildCount();
            for (int a = 0; a < count; a++) {
                View child = mListView.getChildAt(a);
                if (child instanceof UserCell) {
                    ((UserCell) child).update(mask);
                }
            }
        }
    }

    /**
     * The delegate is only used by notifySetInviterSuccess, and may stay null.
     */
    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    class ReferralInfoViewHolder {
        private final TextView mTopTextView;
        private final TextView mBottomTextView;
        GemsBackupImageView mImageView;
        View mView;

        public ReferralInfoViewHolder(View view) {
            mView = view;
            mTopTextView = (TextView) view.findViewById(org.mimerel.getgems.R.id.topTextView);
            mBottomTextView = (TextView) view.findViewById(org.mimerel.getgems.R.id.bottomTextView);
            mImageView = (GemsBackupImageView) view.findViewById(org.mimerel.getgems.R.id.imageView);
        }
    }

    @Override
    public void showReferrals(List<User> users) {
        // The adapter is created on the first call; later calls reuse it and replace its contents
        // through addItems.
        if (mAdapter == null) {
            mAdapter = new UserAdapter(getParentActivity());
            mListView.setAdapter(mAdapter);
        }
        if (mAdapter != null && mAdapter instanceof UserAdapter) {
            List<User> items = new ArrayList<>();
            for (User user : users) {
                // Users are skipped when they have no Telegram id, are the app user, are bots, or
                // have an empty full name.
                String telegramUserIdString = user.getTelegramId();
                if (TextUtils.isEmpty(telegramUserIdString))
                    continue;

                // A non-empty id that is not a decimal int throws NumberFormatException out of
                // this method, and no users are added.
                int telegramUserId = Integer.parseInt(telegramUserIdString);
                if (TelegramUserUtil.getAppUser().getTelegramId() == telegramUserId)
                    continue;

                TLRPC.User telegramUser = MessagesController.getInstance().getUser(telegramUserId);
                // When the user is not cached locally, a placeholder is built whose first_name
                // equals the backend username, or the Unknown string when that is empty; for
                // example username "alice" gives first_name "alice".
                if (telegramUser == null) {
                    telegramUser = new TLRPC.User();
                    telegramUser.username = user.getTelegramUsername();

                    if (TextUtils.isEmpty(telegramUser.username)) {
                        telegramUser.username = getParentActivity().getString(org.mimerel.getgems.R.string.Unknown);
                    }
                    telegramUser.first_name = telegramUser.username;
                    user.setTelegramUser(telegramUser);
                }
                // Every kept user carries either the cached or the placeholder TLRPC.User, which
                // the adapter, the sort and both dialogs read back.
                user.setTelegramUser(telegramUser);

                if (telegramUser.bot || TextUtils.isEmpty(TelegramUserUtil.getFulltname(telegramUser))) {
                    continue;
                }
                items.add(user);
            }

            // Hands over the filtered list; the adapter sorts and then replaces its current items
            // with it.
            mAdapter.addItems(items);
        }
    }

    @Override
    public Observable<User> createItemSelectionObservable() {
        // Maps each clicked position to the User at the same index in the adapter's list, or null
        // when there is no adapter.
        return RxAdapterView.itemClicks(mListView).map(new Func1<Integer, User>() {
            @Override
            public User call(Integer integer) {
                return mAdapter != null && mAdapter.getItems() != null ? mAdapter.getItems().get(integer) : null;
            }
        });
    }

    @Override
    public Observable<User> createConfirmationObservable(final User user) {
        // Each subscription shows a new dialog; OK emits the user and completes, Cancel emits null
        // and completes, so subscribers must treat null as a refusal.
        return Observable.create(new Observable.OnSubscribe<User>() {
            @Override
            public void call(final Subscriber<? super User> subscriber) {

                showDialog(new MaterialDialog.Builder(getParentActivity())
                        .title("Confirm Inviter")
                        .content(String.format("Are you sure you would like to set %s as your inviter?", TelegramUserUtil.getFulltname((TLRPC.User) user.getTelegramUser())))
                        .autoDismiss(true)
                        .positiveText(org.telegram.messenger.R.string.OK)
                        .negativeText(org.telegram.messenger.R.string.Cancel)
                        .positiveColor(ContextCompat.getColor(getParentActivity(), org.mimerel.getgems.R.color.fab_main))
                        .negativeColor(ContextCompat.getColor(getParentActivity(), org.mimerel.getgems.R.color.fab_main))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                subscriber.onNext(user);
                                subscriber.onCompleted();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        }).build());
            }
        });
    }

    @Override
    public void notifySetInviterSuccess(final User user) {
        String name = TelegramUserUtil.getFulltname((TLRPC.User) user.getTelegramUser());
        needShowSuccessAlert(
                getParentActivity().getString(org.mimerel.getgems.R.string.Success),
                String.format("%s was set as an inviter!", name),
                new DialogClickListener() {
                    @Override
                    public void onPositive() {
                        if (mDelegate != null) {
                            mDelegate.onInviterSet(user);
                        }
                        finishFragment(true);
                    }
                }
        );
    }

    @Override
    public void hideList() {
        // Hides the empty view too, so neither the list nor the empty placeholder is shown.
        mListView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public void showReferral(User user) {

        // The entity id is used as the Telegram id; the int cast wraps values beyond the int
        // range.
        long telegramUserId = user.getId();

        TLRPC.User telegramUser = MessagesController.getInstance().getUser((int) telegramUserId);

        final GemsBackupImageView imageView = mReferralInfoViewHolder.mImageView;
        imageView.setRoundRadius(AndroidUtilities.dp(55));
        imageView.setIsDrawPhotoBezel(true);

        String username = null;
        // A cached Telegram user supplies the full name; otherwise a placeholder is built from the
        // entity's username, with the Unknown string as the fallback name.
        if (telegramUser != null) {
            UserObject contact = TelegramUserUtil.convert(telegramUser);
            username = contact.getFullname();
        } else {
            telegramUser = new TLRPC.User();

            user.username = user.getUsername();

            if (TextUtils.isEmpty(user.username)) {
                user.username = getParentActivity().getString(org.mimerel.getgems.R.string.Unknown);
            }

            telegramUser.first_name = user.username;
            // The label text is read back from getUsername, not from the username field set just
            // above.
            username = user.getUsername();
        }

        // The avatar drawable is built from whichever TLRPC.User was chosen and is shown while no
        // photo is loaded.
        GemsAvatarDrawable avatar = new GemsAvatarDrawable(telegramUser, true);
        // Without a photo, null is passed as the image location, so only the avatar drawable is
        // drawn.
        imageView.setImage((telegramUser.photo != null) ? telegramUser.photo.photo_small : null, "50_50", avatar);
        mReferralInfoViewHolder.mBottomTextView.setText(username);
    }

    @Override
    public void hideReferralView() {
        // Only the header panel is hidden; the list keeps its state.
        mReferralInfoViewHolder.mView.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(int resTextId) {
        // Takes a string resource id and resolves it through the parent activity.
        actionBar.setTitle(getParentActivity().getString(resTextId));
    }

    @Override
    public void hideEmptyView() {
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * Binds the users in mList to UserCell rows; view type 1 is a section cell reserved for the
     * position equal to the list size.
     */
    public class UserAdapter extends BaseFragmentAdapter {

        private Context context;
        private List<User> mList = new ArrayList<User>();

        public UserAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int i) {
            // Disables only the position equal to the list size, where the section cell would sit.
            return i != mList.size();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public User getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids follow the current sort order.
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int type = getItemViewType(i);
            // Cells are created only when no recycled view is given; the section text is set once
            // at creation.
            if (type == 1) {
                if (view == null) {
                    view = new GreySectionCell(context);
                    ((GreySectionCell) view).setText(LocaleController.getString("GlobalSearch", org.telegram.messenger.R.string.GlobalSearch));
                }
            } else if (type == 0) {
                if (view == null) {
                    view = new UserCell(context, 1, 0, false);
                }
                // Guards against binding a position with no user behind it.
                if (i < mList.size()) {
                    TLRPC.User user = (TLRPC.User) getItem(i).getTelegramUser();
                    String fullname = TelegramUserUtil.getFulltname(user);
                    ((UserCell) view).setData(user, fullname, null, 0);
                }
            }
            return view;
        }

        @Override
        public int getItemViewType(int i) {
            if (i == mList.size()) {
                return 1;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEmpty() {
            return mList.isEmpty();
        }

        public void addItems(List<User> items) {

            // Sorts the given list in place by full name using String.compareTo, which is
            // case-sensitive: "Zoe" sorts before "adam" because uppercase letters have lower code
            // points.
            Collections.sort(items, new Comparator<User>() {
                @Override
                public int compare(User lhs, User rhs) {
                    return TelegramUserUtil.getFulltname((TLRPC.User) lhs.getTelegramUser()).compareTo(TelegramUserUtil.getFulltname((TLRPC.User) rhs.getTelegramUser()));
                }
            });

            // The previous contents are cleared before adding, so each call replaces the list
            // rather than appending to it.
            mList.clear();
            mList.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Returns the adapter's own backing list, which createItemSelectionObservable indexes by
         * clicked position.
         */
        public List<User> getItems() {
            return mList;
        }
    }
}
