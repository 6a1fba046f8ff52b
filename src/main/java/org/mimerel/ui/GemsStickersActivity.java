/*
 * A sticker screen with two tabs: a shop tab listing purchasable sticker packs supplied by a
 * presenter, and a tab of the sticker sets already installed, which reuses the parent stickers
 * list. The tab buttons call setLayoutType, which sets mType and recomputes row ranges in
 * updateRows; the adapter then reads mType to choose item counts, view types and bindings. The
 * presenter is created in onFragmentCreate and initialized at the end of createView, once it has a
 * supplier of installed set short names, and it reports back through the view callbacks showList,
 * refreshShopList, removeFromStore and addStickerPack. Tapping a shop row fetches that set from
 * the Telegram API behind a cancellable progress dialog and opens a purchase alert whose buy
 * button, like the cell's own buy button, goes to the presenter.
 */
package org.mimerel.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.mimerel.analytics.mixpanel.events.BaseEvent;
import org.mimerel.presentation.interfaces.IStickersPresenterView;
import org.mimerel.presentation.presenters.PresenterFactory;
import org.mimerel.presentation.presenters.StickersPresenter;
import org.mimerel.presentation.ui.items.StickerPurchaseItem;
import org.mimerel.ui.Components.GemsStickersAlert;
import org.mimerel.ui.cells.StickerPurchaseItemCell;
import org.mimerel.util.Analytics;
import org.mimerel.util.Logger;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.query.StickersQuery;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.messenger.support.widget.RecyclerView;
import org.telegram.messenger.support.widget.helper.ItemTouchHelper;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.StickersAlert;
import org.telegram.ui.StickersActivity;

public class GemsStickersActivity extends StickersActivity implements IStickersPresenterView {

    private static final String TAG = GemsStickersActivity.class.getSimpleName();

    private static final int TYPE_ALL = 0;
    private static final int TYPE_YOUR = 1;

    /**
     * Selected tab; the click handler and every adapter method branch on it, so it must be set
     * before updateRows notifies the adapter.
     */
    private int mType = TYPE_ALL;

    private View mAllStickersIndicator;
    private View mYourStickersIndicator;
    /**
     * Row count for the shop tab, kept apart from the inherited rowCount so each tab reports its
     * own size.
     */
    private int shopStickerRowCount;
    private int stickerShopStartRow;
    private int stickerShopEndRow;

    /**
     * Backing list for the shop rows; showList replaces its contents rather than the reference, so
     * the adapter always reads this same list.
     */
    private List<StickerPurchaseItem> mStickerPurchaseItems = new ArrayList<>();

    @Override
    public boolean onFragmentCreate() {
        // Reports a store view each time the fragment is created.
        Analytics.track(new BaseEvent("stickers_store_viewed"));
        // The presenter is stored here and later cast to StickersPresenter in createView, so the
        // factory must return that type.
        setPresenter(PresenterFactory.getInstance().createStickersPresenter());
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("Stickers", org.mimerel.getgems.R.string.Stickers));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button item, set up by setBackButtonImage above.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        // The adapter must exist before setLayoutType below, since updateRows only notifies it
        // when it is non-null.
        listAdapter = new ListAdapter(context);

        final LinearLayout frameLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.gem_stickers_layout, null);
        fragmentView = frameLayout;
        frameLayout.setBackgroundColor(0xfff0f0f0);

        final RecyclerListView listView = (RecyclerListView) frameLayout.findViewById(R.id.listView);
        this.listView = listView;

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new TouchHelperCallback());
        itemTouchHelper.attachToRecyclerView(listView);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Installed sets open the stock preview alert; the index is used directly on
                // getStickerSets because updateRows always starts that range at row 0.
                if (mType == TYPE_YOUR && position >= stickersStartRow && position < stickersEndRow) {
                    if (getParentActivity() == null) {
                        return;
                    }
                    TLRPC.TL_messages_stickerSet stickerSet = StickersQuery.getStickerSets().get(position);
                    ArrayList<TLRPC.Document> documents = stickerSet.documents;
                    // An empty set has nothing to preview, so the tap is ignored.
                    if (documents == null || documents.isEmpty()) {
                        return;
                    }
                    StickersAlert alert = new StickersAlert(getParentActivity(), null, stickerSet, null);
                    setVisibleDialog(alert);
                    alert.show();
                } else if (mType == TYPE_ALL && view instanceof StickerPurchaseItemCell) {
                    // In the shop tab only purchase cells react; the item comes from the cell
                    // rather than the position.
                    StickerPurchaseItem item = ((StickerPurchaseItemCell) view).getPurchaseItem();
                    loadStickers(GemsStickersActivity.this, item);
                }
            }
        });

        View allStickersButton = frameLayout.findViewById(R.id.allStickersTextView);
        View yourStickersButton = frameLayout.findViewById(R.id.yourStickersTextView);

        ((TextView) allStickersButton).setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        ((TextView) yourStickersButton).setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));

        mAllStickersIndicator = frameLayout.findViewById(R.id.allStickersView);
        mYourStickersIndicator = frameLayout.findViewById(R.id.yourStickersView);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLayoutType(v);
            }
        };

        allStickersButton.setOnClickListener(onClickListener);
        yourStickersButton.setOnClickListener(onClickListener);

        // The screen opens on the shop tab, which also runs the first updateRows.
        setLayoutType(allStickersButton);

        ((StickersPresenter) mPresenter).setLocalStickerSupplier(new StickersPresenter.LocalStickerSupplier() {
            // Gives the presenter the short names of installed sets so it can match them against
            // shop items; sets with no short name are skipped.
            @Override
            public List<String> getInstalledStickers() {
                List<String> array = new ArrayList<>();

                ArrayList<TLRPC.TL_messages_stickerSet> sets = StickersQuery.getStickerSets();
                for (TLRPC.TL_messages_stickerSet set : sets) {

                    if (set.set != null && set.set.short_name != null) {
                        array.add(set.set.short_name);
                    }
                }
                return array;
            }
        });
        // Runs last so the supplier is in place before the presenter starts pushing data to this
        // view.
        mPresenter.initializeView(this);

        return fragmentView;
    }

    /**
     * Recomputes both tabs' ranges: installed sets occupy rows 0 to size-1 with the info row after
     * them, and shop items occupy rows 0 to size-1 with no info row. With 3 installed sets and 5
     * shop items, rowCount is 4 with stickersInfoRow 3, and shopStickerRowCount is 5. An empty
     * list sets its start and end to -1 so no row falls in its range.
     */
    @Override
    protected void updateRows() {
        rowCount = 0;
        ArrayList<TLRPC.TL_messages_stickerSet> sets = StickersQuery.getStickerSets();
        if (!sets.isEmpty()) {
            stickersStartRow = 0;
            stickersEndRow = sets.size();
            rowCount += sets.size();
        } else {
            stickersStartRow = -1;
            stickersEndRow = -1;
        }

        shopStickerRowCount = 0;
        if (!mStickerPurchaseItems.isEmpty()) {
            stickerShopStartRow = 0;
            stickerShopEndRow = mStickerPurchaseItems.size();
            shopStickerRowCount += mStickerPurchaseItems.size();
        } else {
            stickerShopStartRow = -1;
            stickerShopEndRow = -1;
        }

        // The info row is always counted, so the installed tab has at least one row even with no
        // sets.
        stickersInfoRow = rowCount++;

        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Any view other than the shop button is treated as the installed-sets button.
     */
    public void setLayoutType(View view) {

        if (view.getId() == R.id.allStickersTextView) {
            mAllStickersIndicator.setVisibility(View.VISIBLE);
            mYourStickersIndicator.setVisibility(View.INVISIBLE);
            mType = TYPE_ALL;
        } else {
            mAllStickersIndicator.setVisibility(View.INVISIBLE);
            mYourStickersIndicator.setVisibility(View.VISIBLE);
            mType = TYPE_YOUR;
        }

        updateRows();
    }

    @Override
    public void showList(List<StickerPurchaseItem> stickerPurchaseItems) {
        // Copies the items in, leaving the caller's list untouched by later removals.
        mStickerPurchaseItems.clear();
        mStickerPurchaseItems.addAll(stickerPurchaseItems);
        updateRows();
    }

    @Override
    public void addStickerPack(String telegramPackageName) {
        // Installs a pack by its short name; the result is reported in addStickers.
        TLRPC.TL_inputStickerSetShortName stickerSet = new TLRPC.TL_inputStickerSetShortName();
        stickerSet.short_name = telegramPackageName;
        addStickers(stickerSet, this);
    }

    @Override
    public Context getContext() {
        return getParentActivity();
    }

    @Override
    public void refreshShopList() {
        updateRows();
    }

    @Override
    public void removeFromStore(StickerPurchaseItem item) {
        // Only changes the backing list; the row counts catch up on the next updateRows, such as
        // through refreshShopList.
        if (listAdapter != null) {
            mStickerPurchaseItems.remove(item);
        }
    }

    /**
     * Both the cell's buy button and the purchase alert funnel buy actions through here to the
     * presenter.
     */
    private void onBuyClickListener(StickerPurchaseItem item) {
        ((StickersPresenter) mPresenter).buySticker(item);
    }

    /**
     * Fetches the full sticker set by short name and shows it in a purchase alert; a null fragment
     * or item does nothing.
     */
    public void loadStickers(final BaseFragment fragment, final StickerPurchaseItem item) {
        if (fragment == null || item == null) {
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(fragment.getParentActivity());
        progressDialog.setMessage(LocaleController.getString("Loading", R.string.Loading));
        progressDialog.setCanceledOnTouchOutside(false);
        // The dialog cannot be dismissed by touch or back, only by the Cancel button or the
        // response.
        progressDialog.setCancelable(false);

        TLRPC.TL_inputStickerSetShortName stickerSet = new TLRPC.TL_inputStickerSetShortName();
        stickerSet.short_name = item.getTelegramPackageName();

        TLRPC.TL_messages_getStickerSet req = new TLRPC.TL_messages_getStickerSet();
        req.stickerset = stickerSet;
        Logger.info(TAG, "get request %s %s %s", req.stickerset.id, req.stickerset.access_hash, req.stickerset.short_name);

        // The request id is kept so the Cancel button can abort this request.
        final long reqId = ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                // The network callback arrives off the main thread, so dialogs and toasts are
                // posted to the UI thread.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            FileLog.e("tmessages", e);
                        }
                        // The activity may have closed while the request ran, so nothing is shown
                        // after that.
                        if (fragment.getParentActivity() == null || fragment.getParentActivity().isFinishing()) {
                            return;
                        }
                        if (error == null) {
                            TLRPC.TL_messages_stickerSet res = (TLRPC.TL_messages_stickerSet) response;
                            GemsStickersAlert alert = new GemsStickersAlert(fragment.getParentActivity(), res, item);
                            alert.setBuyClickDelegate(new GemsStickersAlert.BuyClickDelegate() {
                                @Override
                                public void onBuyClick(StickerPurchaseItem item) {
                                    onBuyClickListener(item);
                                }
                            });
                            fragment.setVisibleDialog(alert);
                            alert.show();
                        } else {
                            // Any error, whatever its kind, is reported as a set that was not
                            // found.
                            Toast.makeText(fragment.getParentActivity(), LocaleController.getString("AddStickersNotFound", R.string.AddStickersNotFound), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        // The Cancel button is attached after sending because it needs reqId, which is narrowed to
        // int for cancelRequest.
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, LocaleController.getString("Cancel", R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConnectionsManager.getInstance().cancelRequest((int) reqId, true);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    FileLog.e("tmessages", e);
                }
            }
        });
        // Registering the dialog with the fragment lets it manage the dialog alongside the
        // fragment's other dialogs.
        fragment.setVisibleDialog(progressDialog);
        progressDialog.show();
    }

    /**
     * Installs the set and reports the outcome in a toast, with a separate message when the server
     * replies STICKERSETS_TOO_MUCH.
     */
    private void addStickers(TLRPC.InputStickerSet set, final BaseFragment fragment) {

        TLRPC.TL_messages_installStickerSet req = new TLRPC.TL_messages_installStickerSet();
        req.stickerset = set;
        ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
            @Override
            public void run(final TLObject response, final TLRPC.TL_error error) {
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (error == null) {
                                Toast.makeText(GemsStickersActivity.this.getContext(), LocaleController.getString("AddStickersInstalled", R.string.AddStickersInstalled), Toast.LENGTH_SHORT).show();
                            } else if (error.text.equals("STICKERSETS_TOO_MUCH")) {
                                Toast.makeText(GemsStickersActivity.this.getContext(), LocaleController.getString("TooMuchStickersets", R.string.TooMuchStickersets), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(GemsStickersActivity.this.getContext(), LocaleController.getString("ErrorOccurred", R.string.ErrorOccurred), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            FileLog.e("tmessages", e);
                        }
                        // Reloads the sticker sets after every attempt, success or failure, so the
                        // installed tab and supplier see the current state.
                        StickersQuery.loadStickers(false, true);
                    }
                });
            }
        });
    }

    /**
     * Extends the parent adapter with view type 2 for shop rows and sizes the list by the selected
     * tab.
     */
    private class ListAdapter extends StickersActivity.ListAdapter {
        public ListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemCount() {
            return mType == TYPE_YOUR ? rowCount : shopStickerRowCount;
        }

        @Override
        public long getItemId(int position) {
            // Shop rows are identified by the hash of their URL; installed rows keep the parent's
            // ids.
            return mType == TYPE_ALL ? mStickerPurchaseItems.get(position).getUrl().hashCode() : super.getItemId(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Shop cells map position to the list through stickerShopStartRow; the second argument
            // is false only for the last shop item.
            if (holder.getItemViewType() == 2) {
                ((StickerPurchaseItemCell) holder.itemView).setStickersSet(mStickerPurchaseItems.get(position - stickerShopStartRow), position !=  mStickerPurchaseItems.size() - 1);
            } else {
                super.onBindViewHolder(holder, position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 2) {
                // Shop cells are built here; types 0 and 1 come from the parent adapter.
                view = new StickerPurchaseItemCell(GemsStickersActivity.this.getContext());
                view.setBackgroundResource(R.drawable.list_selector_white);
                ((StickerPurchaseItemCell) view).setOnBuyClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The buy button is expected to sit directly inside the cell, so its
                        // parent is cast to the cell.
                        StickerPurchaseItemCell cell = (StickerPurchaseItemCell) v.getParent();
                        StickerPurchaseItem item = cell.getPurchaseItem();
                        onBuyClickListener(item);
                    }
                });
                return new StickersActivity.ListAdapter.Holder(view);
            } else {
                return super.onCreateViewHolder(parent, viewType);
            }
        }

        @Override
        public int getItemViewType(int i) {
            // Types are 0 for an installed set, 1 for the info row and 2 for a shop item; any
            // other position falls back to 0.
            if (mType == TYPE_YOUR && i >= stickersStartRow && i < stickersEndRow) {
                return 0;
            } else if (mType == TYPE_YOUR && i == stickersInfoRow) {
                return 1;
            } else if (mType == TYPE_ALL && i >= stickerShopStartRow && i < stickerShopEndRow){
                return 2;
            }
            return 0;
        }
    }
}
