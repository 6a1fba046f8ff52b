/*
 * Shows gift-card products in a vertical list and opens a details screen when one is tapped.
 * onFragmentCreate gets a GiftCardsPresenter from PresenterFactory and logs a store-viewed event.
 * createView builds the list and then hands this fragment to the presenter. Products arrive
 * through the IGiftCardsPresenterView callback showGiftCards and go into the inner ShopAdapter.
 * Its GiftCardViewHolder draws each card and sends taps back to onBuyItemClick, where the
 * mDetailsLaunched flag allows one details launch until the fragment resumes.
 */
package org.mimerel.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.mimerel.analytics.mixpanel.events.BaseEvent;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.messenger.GetGems;
import org.mimerel.presentation.interfaces.IGiftCardsPresenterView;
import org.mimerel.presentation.presenters.GiftCardsPresenter;
import org.mimerel.presentation.presenters.PresenterFactory;
import org.mimerel.presentation.ui.items.ProductPurchaseItem;
import org.mimerel.util.Analytics;
import org.mimerel.util.TgChannel;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;

public class GemsGiftCardActivity extends BaseFragment implements GemMainActivity.PageSelectionListener
		, IGiftCardsPresenterView {

	/**
	 * Stays null until createView runs; showGiftCards skips the insert while it is null.
	 */
	private	ShopAdapter		mAdapter;
	/**
	 * Starts hidden and is made visible only when showGiftCards receives an empty list.
	 */
	private View			mEmptyView;
	/**
	 * Set when a details screen is launched and cleared in onResume, so several quick taps open
	 * only one details screen.
	 */
	private	boolean			mDetailsLaunched;

	private GiftCardsPresenter mPresenter;

	@Override
	public boolean onFragmentCreate() {
		// The presenter must exist before createView, which ends by calling initializeView on it.
		mPresenter = PresenterFactory.getInstance().createGiftCardsPresenter();

		Analytics.track(new BaseEvent("gift_card_store_viewed"));
		return super.onFragmentCreate();
	}

	@Override
	public void onFragmentDestroy() {
		super.onFragmentDestroy();
	}

	@Override
	public View createView(Context context) {
		actionBar.setBackButtonImage(R.drawable.ic_ab_back);
		actionBar.setTitle(LocaleController.getString("GemsGiftCards", org.mimerel.getgems.R.string.GemsGiftCards));
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
			@Override
			public void onItemClick(int id) {
				// Id -1 is handled as the back button set above and closes the fragment; other ids
				// are ignored.
				if (id == -1) {
					finishFragment();
				}
			}
		});

		fragmentView = LayoutInflater.from(context).inflate(R.layout.gems_shop_layout, null);

		RecyclerView recyclerView = (RecyclerView)fragmentView.findViewById(R.id.list);
		recyclerView.setHasFixedSize(false);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getParentActivity());
		recyclerView.setLayoutManager(layoutManager);
		mAdapter = new ShopAdapter();
		recyclerView.setAdapter(mAdapter);

		mEmptyView = fragmentView.findViewById(R.id.empty_view);
		mEmptyView.setVisibility(View.GONE);

		final View textView = fragmentView.findViewById(org.mimerel.getgems.R.id.textView);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TgChannel.open(GemsGiftCardActivity.this, "getgemsofficial");
			}
		});

		// Runs last, after the adapter and empty view exist, so a showGiftCards call made from
		// here finds both ready.
		mPresenter.initializeView(this);
		return fragmentView;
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

		// Coming back to this screen re-arms the tap guard so another card can be opened.
		mDetailsLaunched = false;
	}

	@Override
	public void showGiftCards(List<ProductPurchaseItem> items) {
		// A non-empty list leaves the empty view's visibility as it is, and an empty list leaves
		// the adapter's items untouched.
		if (items.isEmpty()) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			if (mAdapter != null) {
				mAdapter.addItems(items);
				// addItems replaces the contents. On the first call the adapter is empty, so 3
				// items are reported as inserted at positions 0 to 2.
				mAdapter.notifyItemRangeInserted(0, items.size());
			}
		}
	}

	/**
	 * Ignores a null item and any tap while a launch is pending; otherwise sets the guard before
	 * handing the tapped card and its image view to GiftCardDetailsActivity.launch.
	 */
	private void onBuyItemClick(ProductPurchaseItem purchaseItem, ImageView imageView) {
		if (purchaseItem == null || mDetailsLaunched) {
			return;
		}

		mDetailsLaunched = true;

		GiftCardDetailsActivity.launch(getParentActivity(), imageView, purchaseItem);
	}

	/**
	 * Holds the product list and one row type; with a zero offset, adapter position n shows
	 * mItems.get(n).
	 */
	public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ViewHolder> {
		private static final int TYPE_REDEEM_GEMS_CONTENT = 0;
		/**
		 * Added to the position in onBindViewHolder and to the count in getItemCount; at 0 both
		 * map one-to-one onto the list.
		 */
		private static final int PURCHASE_ITEMS_OFFSET = 0;

		List<ProductPurchaseItem> mItems = new ArrayList<>();
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Any view type other than TYPE_REDEEM_GEMS_CONTENT would leave the holder null, but
			// getItemViewType returns only that type.
			ViewHolder holder = null;
			switch (viewType) {
				case TYPE_REDEEM_GEMS_CONTENT:
					holder = new GiftCardViewHolder(parent);
					break;
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			// The cast holds because onCreateViewHolder creates only GiftCardViewHolder instances.
			GiftCardViewHolder giftCardViewHolder = (GiftCardViewHolder)holder;
			giftCardViewHolder.setPurchaseItem(mItems.get(position + PURCHASE_ITEMS_OFFSET));
		}

		@Override
		public int getItemViewType(int position) {
			return TYPE_REDEEM_GEMS_CONTENT;
		}

		@Override
		public int getItemCount() {
			return mItems.size() + PURCHASE_ITEMS_OFFSET;
		}

		public void addItems(List<ProductPurchaseItem> items) {
			// Clears before adding, so each call replaces the list rather than appending to it.
			mItems.clear();
			mItems.addAll(items);
		}

		/**
		 * Inflates a card row and sets its placeholder and fonts once per holder; setPurchaseItem
		 * fills it each time it is rebound. The click listener reads mPurchaseItem at click time,
		 * so a recycled holder reports the card it currently shows.
		 */
		public class GiftCardViewHolder extends ViewHolder {
			private final ImageView			mImageView;
			private final TextView			mNameTextView;
			private final TextView			mDescriptionTextView;
			private final TextView			mValueTextView;
			private final TextView			mStatusTextView;
			private final TextView			mBuyTextView;
			private ProductPurchaseItem     mPurchaseItem;

			public GiftCardViewHolder(ViewGroup viewGroup) {
				super(viewGroup, R.layout.list_row_gem_gift_card);

				mImageView = (ImageView)itemView.findViewById(org.mimerel.getgems.R.id.imageView);
				mNameTextView = (TextView)itemView.findViewById(R.id.nameTextView);
				mDescriptionTextView = (TextView)itemView.findViewById(R.id.descriptionTextView);
				mValueTextView = (TextView)itemView.findViewById(org.mimerel.getgems.R.id.valueTextView);
				mStatusTextView = (TextView)itemView.findViewById(R.id.statusTextView);
				mBuyTextView = (TextView)itemView.findViewById(org.mimerel.getgems.R.id.actionTextView);

				mImageView.setImageResource(R.drawable.card_placeholder2);

				mNameTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
				mDescriptionTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
				mValueTextView.setTypeface(AndroidUtilities.getTypeface("fonts/Roboto-MediumItalic.ttf"));
				mStatusTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));

				// One listener serves both the whole row and the buy text, so either tap does the
				// same thing.
				View.OnClickListener clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Before the first bind mPurchaseItem is null, and onBuyItemClick then
						// returns at once.
						onBuyItemClick(mPurchaseItem, mImageView);
					}
				};

				itemView.setOnClickListener(clickListener);
				mBuyTextView.setOnClickListener(clickListener);
			}

			public void setPurchaseItem(ProductPurchaseItem purchaseItem) {
				mPurchaseItem = purchaseItem;

				mNameTextView.setText(purchaseItem.getName());
				mDescriptionTextView.setText(purchaseItem.getDescription());

				// The item value is turned into a number by the gem wallet, formatted in that
				// wallet's display currency, and followed by a space and the currency's plural
				// name.
				Wallet gemWallet = GetGems.gem();
				Currency currency = gemWallet.getDisplayCurrency();
				mValueTextView.setText(currency.format(gemWallet.getDoubleValue(purchaseItem.getValue()))
						+ " " + currency.getPluralDisplayName());
				// INVISIBLE hides the status text but keeps its space in the row layout.
				mStatusTextView.setVisibility(View.INVISIBLE);

				// Loads the large image over the placeholder set in the constructor, and shows the
				// same placeholder while loading.
				Picasso.with(itemView.getContext()).load(purchaseItem.getBigImageUrl())
						.placeholder(R.drawable.card_placeholder2).into(mImageView);
			}
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View itemView) {
				super(itemView);
			}

			public ViewHolder(ViewGroup viewGroup, int id) {
				// Inflates the layout with attachToRoot false, because RecyclerView adds the row
				// to the parent itself.
				this(LayoutInflater.from(viewGroup.getContext()).inflate(id, viewGroup, false));
			}
		}
	}
}
