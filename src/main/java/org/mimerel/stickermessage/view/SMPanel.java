/*
 * Builds a two-page suggestion panel for an SMEditText: page 0 is a grid of stickers and page 1 is
 * a grid of GIFs. When the edit text asks to show the panel for a suggest span, the panel attaches
 * a listener to that span's phrase. As stickers or GIFs load, the listener refills the matching
 * list, hides that page's spinner and refreshes its adapter. Tapping a cell inserts the item into
 * the edit text against the current span, and a long press asks the delegate for a preview. Only
 * the SMEditText constructor wires the edit text, and setDelegate must run before any show or
 * hide, since those paths call mDelegate without a null check.
 */
package org.mimerel.stickermessage.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.mimerel.getgems.util.Logger;
import org.mimerel.stickermessage.R;
import org.mimerel.stickermessage.StickerMessage;
import org.mimerel.stickermessage.core.Phrase;
import org.mimerel.stickermessage.core.Utils;
import org.mimerel.stickermessage.core.network.GiphyReader;
import org.mimerel.stickermessage.core.spans.SuggestSpan;

import pl.droidsonroids.gif.GifDrawable;

public class SMPanel extends FrameLayout {
    private static final String TAG = SMPanel.class.getSimpleName();

    /**
     * Gates only the request to make the panel visible; phrase resources still load and fill the
     * grids when this is false.
     */
    private boolean mAllowStickersPanel = true;

    private SMViewPager mViewPager;
    private ViewGroup mBottomIndicator;

    private GifAdapter mGifAdapter;
    private StickerAdapter mStickerAdapter;
    /**
     * Backing data for the two grid adapters, refilled by the phrase listener and emptied when the
     * panel hides.
     */
    private List<PhraseViewItem<StickerMessage.Sticker>> mStickers = new ArrayList<>();
    private List<PhraseViewItem<GiphyReader.GifUri>> mGifUri = new ArrayList<>();

    private SuggestSpan mCurrentSuggestSpan;
    private SMEditText mEditText;
    /**
     * Fixed order matters: index 0 is the sticker page and index 1 the GIF page, and the
     * progress-bar helpers and the pager's indicator rely on these indices.
     */
    private List<PageViewHolder> mPageViewHolders = new ArrayList<>();
    private Delegate mDelegate;

    /**
     * Serves the prebuilt page views from mPageViewHolders rather than creating views per
     * position.
     */
    class SuggestionAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mPageViewHolders.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final View v = mPageViewHolders.get(position).mView;

            container.addView(v);

            // Padding is reapplied each time a page is attached, so it does not depend on the
            // layout it came from.
            v.setPadding(Utils.dp(15), Utils.dp(5), Utils.dp(15), Utils.dp(5));

            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches because instantiateItem returns the page view itself as the key object.
            return view == object;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Highlights the indicator child whose index equals the current page; for example, on
            // page 1 with two children, child 0 turns grey and child 1 turns blue. It relies on
            // the layout's indicator having one child per page.
            int count = mBottomIndicator.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = mBottomIndicator.getChildAt(i);
                if (i == position) {
                    v.setBackgroundColor(0xFF2CA5E0);
                } else {
                    v.setBackgroundColor(0xFFBBBBBB);
                }
            }
        }
    }

    public SMPanel(Context context) {
        super(context);
        init();
    }

    public SMPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SMPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("NewApi")
    public SMPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * This is the only constructor that sets mEditText; init runs first through this(), then the
     * panel installs itself as the edit text's delegate.
     */
    public SMPanel(final SMEditText editText) {
        this(editText.getContext());

        mEditText = editText;

        registerToEditText();
    }

    /**
     * Pages are created before the pager gets its adapter, so getCount already sees both pages.
     * The sticker page gets the settings button and the GIF page does not.
     */
    private void init() {
        mStickerAdapter = new StickerAdapter();
        mGifAdapter = new GifAdapter();
        mPageViewHolders = new ArrayList<>();

        mPageViewHolders.add(createGridView(mStickerAdapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDelegate != null) {
                    // Reads mCurrentSuggestSpan, which is set only while the panel is shown for a
                    // span.
                    mDelegate.onStickerSelected(mCurrentSuggestSpan.getPhrase().getCharSequence());
                }

                // The sticker grid has one trailing blank cell at index mStickers.size(), so taps
                // on it insert nothing.
                if (position < mStickers.size()) {
                    PhraseViewItem<StickerMessage.Sticker> phraseViewItem = mStickers.get(position);

                    mEditText.addSticker(phraseViewItem.getT(), mCurrentSuggestSpan);
                    mEditText.dismissSuggestionPopup();
                }
            }
        }, new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                PhraseViewItem<StickerMessage.Sticker> phraseViewItem = mStickers.get(position);

                if (mDelegate != null) {
                    // Exactly one preview argument is non-null: the sticker here, the GIF in the
                    // GIF page's long-press handler.
                    mDelegate.needToShowSmartStickerPreview(phraseViewItem.getT(), null);
                }

                return true;
            }
        }, true));

        mPageViewHolders.add(createGridView(mGifAdapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDelegate != null) {
                    mDelegate.onGifSelected(mCurrentSuggestSpan.getPhrase().getCharSequence());
                }

                final PhraseViewItem<GiphyReader.GifUri> phraseViewItem = mGifUri.get(position);
                mEditText.addGif(phraseViewItem.getT(), mCurrentSuggestSpan);
                mEditText.dismissSuggestionPopup();
            }
        }, new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final PhraseViewItem<GiphyReader.GifUri> phraseViewItem = mGifUri.get(position);

                if (mDelegate != null) {
                    mDelegate.needToShowSmartStickerPreview(null, phraseViewItem.getT());
                }

                return true;
            }
        }, false));

        inflate(getContext(), R.layout.layout_panel, this);

        mViewPager = (SMViewPager) findViewById(R.id.viewPager);
        mViewPager.setAdapter(new SuggestionAdapter());

        mBottomIndicator = (ViewGroup) findViewById(R.id.bottom_pages);
    }

    /**
     * Thin factory; the addPreference flag decides whether the page gets the settings button and
     * its scroll-driven visibility.
     */
    private PageViewHolder createGridView(BaseAdapter adapter,
                                          AdapterView.OnItemClickListener clickListener,
                                          AdapterView.OnItemLongClickListener onItemLongClickListener,
                                          boolean addPreference) {
        return new PageViewHolder(adapter, clickListener, onItemLongClickListener, addPreference);
    }

    private void registerToEditText() {
        mEditText.setDelegate(new SMEditText.Delegate() {
            @Override
            public void needToShowPanel(SuggestSpan phrase, boolean phraseChange) {
                // Both spinners stay visible until onStickersLoaded and onGifLoaded hide them.
                showProgressBar(0);
                showProgressBar(1);

                mCurrentSuggestSpan = phrase;
                // Each new span starts on the sticker page, with no scroll animation.
                mViewPager.setCurrentItem(0, false);

                // With GIFs disabled, the GIF page is unreachable because swiping is off;
                // INVISIBLE hides the indicator but keeps its space.
                mViewPager.setSwipeable(StickerMessage.isGifEnabled());
                mBottomIndicator.setVisibility(StickerMessage.isGifEnabled() ? VISIBLE : View.INVISIBLE);

                // The span is stored first, so click handlers and the new listener both refer to
                // the same phrase.
                registerResourceChanges(phrase);

                // With mAllowStickersPanel false, the grids still load, but the host is not asked
                // to show the panel.
                if (mAllowStickersPanel) {
                    mDelegate.needChangePanelVisibility(true);
                }
            }

            @Override
            public void needToHidePanel(boolean phraseChange) {
                mDelegate.needChangePanelVisibility(false);

                // Must run before the field is cleared, because it reads the phrase from the
                // current span.
                unregisterResourceChanges(mCurrentSuggestSpan);

                mCurrentSuggestSpan = null;
            }

            @Override
            public void onEncodedStickerPhrases(List<String> keys) {
                if (mDelegate != null) {
                    mDelegate.onStickerPhrasesSent(keys);
                }
            }

            @Override
            public void onEncodedGifPhrases(List<String> keys) {
                if (mDelegate != null) {
                    mDelegate.onGifPhrasesSent(keys);
                }
            }

            @Override
            public void onGiSelected(List<GiphyReader.GifUri> selectedGifs) {
                if (mDelegate != null) {
                    mDelegate.onNeedToSendGifs(selectedGifs);
                }
            }
        });
    }

    /**
     * Wraps one sticker or GIF entry so both lists share an item type.
     */
    class PhraseViewItem<T> {
        T mT;

        public PhraseViewItem(T t) {
            this.mT = t;
        }

        public T getT() {
            return mT;
        }
    }

    /**
     * Shows one cell per sticker plus a trailing blank cell; for example, 3 stickers give count 4.
     * Positions 0 to 2 are enabled image cells of type 0, and position 3 is a disabled blank cell
     * of type 1.
     */
    class StickerAdapter extends BaseAdapter {

        public class ViewHolder extends RecyclerView.ViewHolder {

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public int getCount() {
            return mStickers.size() + 1;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker, parent, false);
            }
            // The holder is rebuilt on every call and only wraps itemView, so it caches nothing
            // between bindings.
            ViewHolder viewHolder = new ViewHolder(convertView);

            if (position < mStickers.size()) {
                final PhraseViewItem<StickerMessage.Sticker> phraseViewItem = mStickers.get(position);
                final StickerMessage.Sticker sticker = phraseViewItem.getT();

                ImageView imageView = (ImageView) viewHolder.itemView;
                // The sticker drawable is requested at 50 by 50 for the grid cell, using the
                // shared sticker supplier.
                Drawable drawable = sticker.loadDrawable(StickerMessage.getStickerSupplier(), imageView, 50, 50);
                imageView.setImageDrawable(drawable);
            } else {
                ((ImageView) viewHolder.itemView).setImageResource(0);
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // A separate type for the blank cell keeps recycled image cells and the blank cell
            // from being swapped.
            return position < mStickers.size() ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < mStickers.size();
        }
    }

    /**
     * Shows one cell per loaded GIF entry, with no trailing cell.
     */
    class GifAdapter extends BaseAdapter {
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final GifNetworkImageView mGifNetworkImageView;
            private final ProgressBar mProgressBar;

            public ViewHolder(View itemView) {
                super(itemView);

                mGifNetworkImageView = (GifNetworkImageView) itemView.findViewById(R.id.imageView);
                mProgressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            }

            /**
             * Loads the thumbnail URL through the shared GIF image loader and shows the default
             * resource meanwhile. On the first load, the decoded drawable is stored on the GifUri
             * and the cell spinner is hidden. The callback is then cleared so it fires only once.
             */
            public void setGifUri(final GiphyReader.GifUri gifUri) {
                mGifNetworkImageView.setDefaultImageResId(R.drawable.notification_template_icon_bg);
                mGifNetworkImageView.setImageUrl(gifUri.getThumbUrl(), StickerMessage.getGifImageLoader());
                mGifNetworkImageView.setCallback(new GifNetworkImageView.Callback() {
                    @Override
                    public void onGifLoaded(GifDrawable gifDrawable) {
                        gifUri.setGifDrawable(gifDrawable);
                        mProgressBar.setVisibility(View.GONE);

                        mGifNetworkImageView.setCallback(null);
                    }
                });
            }
        }

        @Override
        public int getCount() {
            return mGifUri.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gif, parent, false);
            }

            // A recycled convertView gets a new holder and a new load callback on each binding.
            ViewHolder viewHolder = new ViewHolder(convertView);

            PhraseViewItem<GiphyReader.GifUri> phraseViewItem = mGifUri.get(position);
            viewHolder.setGifUri(phraseViewItem.getT());

            return convertView;
        }
    }

    /**
     * Builds one pager page: a FrameLayout holding an auto-fit grid of 60dp columns, a centred
     * 30-size spinner drawn above it, and, if requested, a small settings button at the bottom
     * right.
     */
    class PageViewHolder {
        private final FrameLayout mView;
        private final GridView mGridView;        // for sticker or gif
        private final ProgressBar mProgressBar;

        PageViewHolder(BaseAdapter adapter,
                       AdapterView.OnItemClickListener clickListener,
                       AdapterView.OnItemLongClickListener onItemLongClickListener,
                       boolean addPreference) {
            // mView is the view the pager adds and shows for this page.
            mView = new FrameLayout(getContext());

            mGridView = new GridView(getContext());
            mGridView.setNumColumns(GridView.AUTO_FIT);
            mGridView.setVerticalSpacing(Utils.dp(5));
            mGridView.setColumnWidth(Utils.dp(60));
            mGridView.setGravity(Gravity.CENTER);
            mGridView.setAdapter(adapter);
            mGridView.setOnItemClickListener(clickListener);
            mGridView.setOnItemLongClickListener(onItemLongClickListener);
            mGridView.setVerticalScrollBarEnabled(false);
            mGridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);

            mView.addView(mGridView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            mProgressBar = new ProgressBar(getContext());

            // Added after the grid so the spinner draws on top of it until the page's data
            // arrives.
            mView.addView(mProgressBar, LayoutHelper.createFrame(30, 30, Gravity.CENTER));

            if (addPreference) {
                final View view = LayoutInflater.from(getContext()).inflate(R.layout.item_settings, null);

                mView.addView(view, LayoutHelper.createFrame(18, 18, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, 15, 5));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the settings screen, then clears the edit text and dismisses the
                        // popup, which ends the current suggestion.
                        Intent intent = new Intent(getContext(), SettingsActivity.class);
                        getContext().startActivity(intent);

                        mEditText.setText("");
                        mEditText.dismissSuggestionPopup();
                    }
                });

                // The settings button shows only while the trailing blank cell is the last visible
                // position. For example, with 8 stickers, it appears when cell 8 is on screen and
                // hides otherwise.
                mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        if (mGridView.getLastVisiblePosition() == mStickers.size()) {
                            view.setVisibility(View.VISIBLE);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets one listener on the phrase, replacing any earlier one set through the same setter. Each
     * callback rebuilds its list from scratch, hides its own page's spinner and then notifies its
     * adapter.
     */
    private void registerResourceChanges(SuggestSpan suggestSpan) {
        final Phrase phrase = suggestSpan.getPhrase();
        Logger.debug(TAG, "registerResourceChanges" + phrase);

        phrase.setOnResourcesChangeListener(new Phrase.OnResourcesChangeListener() {
            @Override
            public void onStickersLoaded() {
                final StickerMessage.Delegate stickerSupplier = StickerMessage.getStickerSupplier();

                Logger.debug(TAG, "onStickersLoaded" + phrase);
                mStickers.clear();

                // Stickers whose id the supplier lacks are dropped; with no supplier, the list
                // stays empty but the spinner is still hidden.
                if (stickerSupplier != null) {
                    for (StickerMessage.Sticker sticker : phrase.getStickers()) {
                        if (stickerSupplier.hasId(sticker.getTelegramStickerId())) {
                            mStickers.add(new PhraseViewItem<>(sticker));
                        }
                    }
                }

                // Index 0 is the sticker page; the GIF callback below hides index 1.
                hideProgressBar(0);
                mStickerAdapter.notifyDataSetChanged();
            }

            @Override
            public void onGifLoaded() {
                Logger.debug(TAG, "onGifLoaded" + phrase);
                mGifUri.clear();

                for (GiphyReader.GifUri gifUri : phrase.getGifUris()) {
                    mGifUri.add(new PhraseViewItem<>(gifUri));
                }

                hideProgressBar(1);
                mGifAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Out-of-range indices are ignored, so callers need not check the page count.
     */
    private void hideProgressBar(int position) {
        if (position < mPageViewHolders.size()) {
            if (mPageViewHolders.get(position).mProgressBar != null) {
                mPageViewHolders.get(position).mProgressBar.setVisibility(GONE);
            }
        }
    }

    private void showProgressBar(int position) {
        if (position < mPageViewHolders.size()) {
            if (mPageViewHolders.get(position).mProgressBar != null) {
                mPageViewHolders.get(position).mProgressBar.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Detaching the listener stops later loads for the old phrase from refilling the lists; both
     * grids are then emptied and refreshed.
     */
    private void unregisterResourceChanges(SuggestSpan suggestSpan) {
        final Phrase phrase = suggestSpan.getPhrase();
        Logger.debug(TAG, "unregisterResourceChanges " + phrase);

        if (phrase != null) {
            phrase.setOnResourcesChangeListener(null);
        }

        mStickers.clear();
        mGifUri.clear();
        mStickerAdapter.notifyDataSetChanged();
        mGifAdapter.notifyDataSetChanged();
    }

    /**
     * Takes effect on the next show request; it does not change a panel that is already visible.
     */
    public void setAllowStickersPanel(boolean allow) {
        mAllowStickersPanel = allow;
    }

    /**
     * Implemented by the host. needChangePanelVisibility is called without a null check, so a
     * delegate must be set before the edit text shows or hides the panel.
     */
    public interface Delegate {
        void needChangePanelVisibility(boolean show);

        void needToShowSmartStickerPreview(StickerMessage.Sticker sticker, GiphyReader.GifUri gifUri);

        void onStickerPhrasesSent(List<String> keys);

        void onStickerSelected(CharSequence phrase);

        void onGifPhrasesSent(List<String> keys);

        void onGifSelected(CharSequence phrase);

        void onNeedToSendGifs(List<GiphyReader.GifUri> selectedGifs);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }
}
