/*
 * Shows a shop page of three promotional cards, each filled from the first three menu items that
 * the shop interactor returns. Every card is an ItemViewHolder. It binds one item's name and
 * action text, and its images go into a ViewFlipper. That image is a single static one, or a
 * rotating set of downloaded ones when the item asks for flipping. A tap anywhere on a card, or on
 * its action text, passes the bound item to the item's own executeAction. After layout, a tutorial
 * banner is posted and added only if it reports that it needs showing.
 */
package org.mimerel.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.mimerel.api.GemsApiManager;
import org.mimerel.entities.shop.items.ShopMenuItem;
import org.mimerel.interactors.ShopInteractor;
import org.mimerel.messenger.GetGems;
import org.mimerel.ui.views.GemsNetworkImageView;
import org.mimerel.ui.views.GemsTutorialBanner;
import org.telegram.android.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;

public class GemsNewShopActivity extends BaseFragment implements GemMainActivity.PageSelectionListener {

    private GemsTutorialBanner mTutorialBanner;
    private ImageLoader mImageLoader = GemsApiManager.getInstance().getImageLoader();

    private ShopInteractor mShopInteractor = GetGems.shopCenter();

    @Override
    public boolean onFragmentCreate() {
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        // The shop layout is expected to hold three card containers, layout1 to layout3, and each
        // is wrapped in a holder below.
        fragmentView = LayoutInflater.from(context).inflate(R.layout.gems_new_shop_layout, null);

        final List<ShopMenuItem> purchaseItemList = getRedeemPurchaseItems();
        final List<ItemViewHolder> itemHolderList = new ArrayList<>();
        itemHolderList.add(new ItemViewHolder(fragmentView.findViewById(R.id.layout1)));
        itemHolderList.add(new ItemViewHolder(fragmentView.findViewById(R.id.layout2)));
        itemHolderList.add(new ItemViewHolder(fragmentView.findViewById(R.id.layout3)));

        // The loop runs over the three holders and indexes the item list by position, so the
        // interactor must supply at least three items; any extra items are ignored.
        for (int i = 0; i < itemHolderList.size(); i++) {
            final ItemViewHolder itemViewHolder = itemHolderList.get(i);
            itemViewHolder.setPurchaseItem(purchaseItemList.get(i));
        }

        // The banner is built in a posted Runnable so that it runs after this method returns and
        // the view exists, which is when the banner can be added on top of it.
        fragmentView.post(new Runnable() {
            @Override
            public void run() {
                mTutorialBanner = new GemsTutorialBanner(getParentActivity(),
                        4);
                mTutorialBanner.setOnCancelListener(new GemsTutorialBanner.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        mTutorialBanner.setVisibility(View.GONE);
                        ((ViewGroup) fragmentView).removeView(mTutorialBanner);
                    }
                });
                // The fragmentView check guards against the fragment's view being cleared between
                // posting and running.
                if (mTutorialBanner.needToShow() && fragmentView != null) {
                    ((ViewGroup) fragmentView).addView(mTutorialBanner);
                    mTutorialBanner.show();
                }
            }
        });

        return fragmentView;
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        super.onActivityResultFragment(requestCode, resultCode, data);
    }

    @Override
    public void onPageEntered(ActionBarMenu menu) {
    }

    @Override
    public void onPageExited(ActionBarMenu menu) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A thin RecyclerView.ViewHolder base; the second constructor inflates with attachToRoot
     * false, so the parent's layout params apply but the view is not added to it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public ViewHolder(ViewGroup parent, int layout) {
            this(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        }
    }

    /**
     * Binds one card to one ShopMenuItem and drives its image ViewFlipper.
     */
    public class ItemViewHolder extends ViewHolder {

        private ShopMenuItem mPurchaseItem;
        /**
         * Counts failed downloads across this card's flipping images, so the card can tell when
         * every one of them has failed.
         */
        private int mImageCounterFailure = 0;
        private final ViewFlipper mViewFlipper;
        private final TextView mNameTextView;
        private final TextView mBuyTextView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mViewFlipper = (ViewFlipper) itemView.findViewById(R.id.viewFlipper);
            mNameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            mBuyTextView = (TextView) itemView.findViewById(R.id.actionTextView);
            mNameTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));

            // The listener reads mPurchaseItem when the click happens, not when the listener is
            // created, so it acts on whatever item was bound last; before any binding it passes
            // null, which onBuyItemClick ignores.
            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBuyItemClick(mPurchaseItem);
                }
            };
            itemView.setOnClickListener(clickListener);
            mBuyTextView.setOnClickListener(clickListener);

            // set animation resources
            mViewFlipper.setInAnimation(getParentActivity(), android.R.anim.slide_in_left);
            mViewFlipper.setOutAnimation(getParentActivity(), android.R.anim.slide_out_right);
        }

        /**
         * Flipping items add one network image per URL and start auto-flipping. Other items add
         * exactly one image, either a local drawable stretched with FIT_XY or a downloaded image
         * that is center-cropped.
         */
        public void setPurchaseItem(final ShopMenuItem item) {
            mPurchaseItem = item;
            mNameTextView.setText(item.getName());
            mBuyTextView.setText(item.getAction());

            if (item.isFlippingNeeded()) {
                for (String url : item.getImageUrls()) {
                    GemsNetworkImageView imageView = new GemsNetworkImageView(getParentActivity());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setDefaultImageResId(R.drawable.card_placeholder2);

                    final GemsNetworkImageView finalImageView = imageView;
                    imageView.setDownloadCallback(new GemsNetworkImageView.DownloadCallback() {
                        @Override
                        public void onFailure(GemsNetworkImageView view) {
                            // For example, with three URLs, the first two failures each remove
                            // their own view from the flipper. The third failure brings the count
                            // to 3, which equals the list size, so flipping stops and that last
                            // view is kept in place.
                            mImageCounterFailure++;
                            if (mImageCounterFailure == item.getImageUrls().size()) {
                                // if all images failure - stop flipping
                                mViewFlipper.stopFlipping();
                            } else {
                                mViewFlipper.removeView(finalImageView);
                            }
                        }
                    });

                    imageView.setImageUrl(url, mImageLoader);
                    mViewFlipper.addView(imageView);
                }
                // Automatically starts the flipping. We need to set the flipping time
                mViewFlipper.setAutoStart(true);
                // nextDouble is in [0, 1), so the interval falls between 4000 and 4999 ms, for
                // example 0.37 gives 4370. Each card gets its own interval, so the three cards do
                // not flip in step.
                mViewFlipper.setFlipInterval((int) (4000 + new Random().nextDouble() * 1000));
                mViewFlipper.startFlipping();
            } else {
                if (item.isLocalImage()) {
                    ImageView imageView = new ImageView(getParentActivity());
                    imageView.setImageResource(item.getDrawableId());
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mViewFlipper.addView(imageView);
                } else {
                    GemsNetworkImageView imageView = new GemsNetworkImageView(getParentActivity());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setDefaultImageResId(R.drawable.card_placeholder2);
                    imageView.setImageUrl(item.getUrl(), mImageLoader);

                    mViewFlipper.addView(imageView);
                }
            }
        }

    }

    /**
     * Returns the interactor's list as is, with no copying or filtering.
     */
    public List<ShopMenuItem> getRedeemPurchaseItems() {
        List<ShopMenuItem> purchaseItemList;
        purchaseItemList = mShopInteractor.getShopMenuItems();
        return purchaseItemList;
    }

    /**
     * A null item means the card was clicked before an item was bound, so the click does nothing.
     */
    private void onBuyItemClick(ShopMenuItem purchaseItem) {
        if (purchaseItem == null) {
            return;
        }

        purchaseItem.executeAction(getParentActivity(), this);
    }

}
