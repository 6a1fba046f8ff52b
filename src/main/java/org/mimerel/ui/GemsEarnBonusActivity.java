/*
 * Shows the list of bonuses a user can earn and routes taps on them to the matching share, follow,
 * like, rating or daily-bonus action. The bonus list and its state live in the BonusInteractor
 * obtained at construction. onFragmentCreate installs a delegate for click and sync callbacks and
 * starts updateBonuses; createView builds the RecyclerView; onFragmentDestroy removes the
 * delegate. The adapter reads the interactor's list on every call, so notifying it is enough to
 * show changes. mSyncing carries the sync state across the gap between the delegate's callbacks
 * and the creation of the view.
 */
package org.mimerel.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;

import java.util.List;

import org.mimerel.entities.bonus.BaseBonus;
import org.mimerel.getgems.analytics.mixpanel.events.RateAppPopupEvent;
import org.mimerel.getgems.analytics.mixpanel.events.ShareEvent;
import org.mimerel.getgems.analytics.mixpanel.events.ShareToContactsEvent;
import org.mimerel.interactors.BonusInteractor;
import org.mimerel.messenger.GetGems;
import org.mimerel.ui.dialogs.RateAppDialog;
import org.mimerel.util.AnalyticsUtil;
import org.mimerel.util.FacebookHelper;
import org.mimerel.util.LoggerImpl;
import org.mimerel.util.TwitterHelper;
import org.telegram.android.AndroidUtilities;
import org.telegram.android.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;

public class GemsEarnBonusActivity extends BaseFragment {

    private static final String TAG = GemsEarnBonusActivity.class.getSimpleName();

    private EarnGemsAdapter mAdapter;
    private boolean mSyncing;
    private BonusInteractor mBonusInteractor;

    public GemsEarnBonusActivity() {
        mBonusInteractor = GetGems.getBonusCenter();
    }

    @Override
    public boolean onFragmentCreate() {
        // The delegate's callbacks call getParentActivity(), so they depend on the fragment still
        // being attached; the delegate is cleared in onFragmentDestroy.
        mBonusInteractor.setDelegate(new BonusInteractor.Delegate() {
            @Override
            public void onInviteClick(BaseBonus bonus) {
                // This share call and the others that cast the parent activity to LaunchActivity
                // need the fragment to be hosted by one, or the cast throws.
                GetGems.inviteCenter().contactShare((LaunchActivity) getParentActivity(),new ShareEvent().platformShop());
            }

            @Override
            public void onInviteTelegramContactsClick(BaseBonus bonus) {
                GetGems.inviteCenter().telegramShare((LaunchActivity) getParentActivity(),
                        new ShareToContactsEvent().originShop());
            }

            @Override
            public void onTwitterFollowClick(BaseBonus bonus) {
                getParentActivity().startActivity(TwitterHelper.followTwitter());
            }

            @Override
            public void onFacebookLikeClick(BaseBonus bonus) {
                // Any exception from building or starting the first intent, such as no app being
                // able to open it, falls back to starting the plain web-page intent.
                try {
                    getParentActivity().startActivity(FacebookHelper.openGetGemsPage(getParentActivity()));
                }catch (Exception e){
                    getParentActivity().startActivity(FacebookHelper.openGetGemsPageHttp());
                }
            }

            @Override
            public void onTwitterShareClick(BaseBonus bonus) {
                GetGems.inviteCenter().twitterShare(getParentActivity(),new ShareEvent().platformShop());
            }

            @Override
            public void onFacebookShareClick(BaseBonus bonus) {
                GetGems.inviteCenter().facebookShare((LaunchActivity) getParentActivity(),new ShareEvent().platformShop());
            }

            @Override
            public void onDailyBonusClick(BaseBonus bonus) {
                // Only redraws the row for this bonus so that it reflects the bonus's current
                // state.
                notifyItemChanged(bonus);
            }

            @Override
            public void onRateGetGemsClick(final BaseBonus baseBonus) {
                RateAppDialog rateAppDialog = new RateAppDialog(getParentActivity());
                rateAppDialog.setDelegate(new RateAppDialog.Delegate() {
                    @Override
                    public void onEmailSupport() {
                        GetGems.openContactEmail(getParentActivity(), "Feedback");
                    }

                    @Override
                    public void onOpenAppStore() {
                        GetGems.openPlayStore(getParentActivity());
                    }

                    @Override
                    public void onRatingSelected(int rate) {
                        // Any selected rating issues the bonus. The row is then redrawn, and it
                        // shows dimmed and no longer clickable once isIssued reports true.
                        mBonusInteractor.issueBonus(baseBonus);
                        notifyItemChanged(baseBonus);
                    }
                });
                AnalyticsUtil.track(new RateAppPopupEvent().originStore());
                rateAppDialog.show();
            }

            @Override
            public void onSync() {
                // The flag lets createView show the progress indicator when the sync started
                // before the view existed.
                mSyncing = true;
                needShowProgress();
            }

            @Override
            public void onSyncingFinished() {
                needHideProgress();
                mSyncing = false;
                // mAdapter is null until createView has run, so this guard covers a sync that ends
                // before the view is built.
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSyncingError(String error) {
                needHideProgress();
                mSyncing = false;
                // On error the list is not refreshed; the progress indicator is hidden and the
                // error text is shown as an alert.
                needShowAlert(error);
            }
        });
        mBonusInteractor.updateBonuses();
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("GemsShopEarnGemsTitle", org.mimerel.getgems.R.string.GemsShopEarnGemsTitle));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The back button set above reports id -1; other ids are ignored.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        fragmentView = LayoutInflater.from(context).inflate(R.layout.gems_earn_layout, null);
        ((FrameLayout) fragmentView).setBackgroundColor(0xfff0f0f0);
        RecyclerView recyclerView = (RecyclerView) fragmentView.findViewById(R.id.list);
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getParentActivity());
        recyclerView.setLayoutManager(layoutManager);
        // 1 = vertical list orientation
        recyclerView.addItemDecoration(new DividerItemDecoration(getParentActivity(), 1));
        // A new adapter is made on each createView; it keeps no data of its own, so a rebuilt view
        // shows the interactor's current list.
        mAdapter = new EarnGemsAdapter();
        recyclerView.setAdapter(mAdapter);
        // Brings back the progress indicator for a sync that is still running from
        // onFragmentCreate.
        if (mSyncing) {
            needShowProgress();
        }
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row on return, so rows match any bonus state that changed while another
        // screen, such as a share or store page, was in front.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFragmentDestroy() {
        // Detaching the delegate stops the interactor from calling back into a destroyed fragment.
        mBonusInteractor.setDelegate(null);
        super.onFragmentDestroy();
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        super.onActivityResultFragment(requestCode, resultCode, data);
        // Results are only logged; nothing here acts on them.
        LoggerImpl.info(TAG, "requestCode %s resultCode %s", requestCode, resultCode);
    }

    /**
     * Adapter with no list of its own: the item count and each row come from getBaseBonuses() at
     * every call, so it must be notified after the interactor's list changes.
     */
    private class EarnGemsAdapter extends RecyclerView.Adapter<EarnGemsAdapter.ViewHolder> {

        public EarnGemsAdapter() {
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_row_bonus, viewGroup, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            // The second argument is true for every row except the last; with 4 bonuses, rows 0 to
            // 2 get true and row 3 gets false.
            viewHolder.setBonus(getBaseBonuses().get(i), (i != getBaseBonuses().size()-1));
        }

        @Override
        public int getItemCount() {
            return getBaseBonuses().size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private final TextView mNameTextView;
            private final TextView mDescriptionTextView;
            private final TextView mValueTextView;
            private final ImageView mImageView;
            private BaseBonus mBaseBonus;

            public ViewHolder(View itemView) {
                super(itemView);
                mNameTextView = (TextView)itemView.findViewById(R.id.nameTextView);
                mDescriptionTextView = (TextView)itemView.findViewById(R.id.descriptionTextView);
                mValueTextView = (TextView)itemView.findViewById(R.id.valueTextView);
                mImageView = (ImageView)itemView.findViewById(R.id.imageView);
                // The typeface is looked up once for each holder created and applies only to the
                // value text.
                Typeface mediumTypeface = AndroidUtilities.getTypeface("fonts/Roboto-MediumItalic.ttf");
                mValueTextView.setTypeface(mediumTypeface);
            }

            /**
             * Holders are reused, so both branches set the alpha and the click listener to clear
             * what a previous bonus left behind.
             */
            public void setBonus(BaseBonus baseBonus, boolean drawDivider) {
                mBaseBonus = baseBonus;
                mNameTextView.setText(baseBonus.getName());
                mDescriptionTextView.setText(baseBonus.getDescription());
                mValueTextView.setText(baseBonus.getValueString());
                mImageView.setImageResource(baseBonus.getDrawableId());
                if (baseBonus.isIssued()) {
                    itemView.setOnClickListener(null);
                    itemView.setAlpha(0.5f);
                } else {
                    itemView.setAlpha(1.0f);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // mBaseBonus is read at click time, so a reused holder forwards the
                            // tap to the bonus it currently shows.
                            mBaseBonus.onClick();
                        }
                    });
                }
            }
        }
    }

    private List<BaseBonus> getBaseBonuses() {
        return mBonusInteractor.getBonuses();
    }


    private void notifyItemChanged(BaseBonus baseBonus) {
        // The position comes from indexOf, which finds the row through BaseBonus.equals. It
        // matches the adapter's rows because both read the same getBaseBonuses() list.
        int index = getBaseBonuses().indexOf(baseBonus);
        LoggerImpl.info(TAG, "Notifying index '%s' changed", index);
        if (mAdapter != null) {
            mAdapter.notifyItemChanged(index);
        }
    }
}
