// Stand-in for the host messenger app: the signed-in user's sticker sets. Sets can be dragged into
// another order; a tap previews a set.
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.query.StickersQuery;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.messenger.support.widget.RecyclerView;
import org.telegram.messenger.support.widget.helper.ItemTouchHelper;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.TextDetailSettingsCell;
import org.telegram.ui.Cells.TextInfoPrivacyCell;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.StickersAlert;

/**
 * Lists the sticker sets from StickersQuery and lets the user drag them into a new order; a tap on
 * a set shows it in a StickersAlert. The messenger's real screen also offers actions on each set,
 * such as removing it; this stub has none, so previewing and reordering are all it can do.
 */
public class StickersActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    protected ListAdapter listAdapter;
    protected RecyclerListView listView;
    protected int rowCount;
    protected int stickersStartRow;
    protected int stickersEndRow;
    protected int stickersInfoRow;

    @Override
    public boolean onFragmentCreate() {
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.stickersDidLoaded);
        StickersQuery.loadStickers(true, false);
        updateRows();
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.stickersDidLoaded);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        updateRows();
    }

    protected void updateRows() {
        rowCount = 0;
        stickersStartRow = 0;
        stickersEndRow = StickersQuery.getStickerSets().size();
        rowCount = stickersEndRow;
        stickersInfoRow = rowCount++;
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("Stickers", R.string.Stickers));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        listAdapter = new ListAdapter(context);
        listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        new ItemTouchHelper(new TouchHelperCallback()).attachToRecyclerView(listView);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position >= stickersStartRow && position < stickersEndRow && getParentActivity() != null) {
                    StickersAlert alert = new StickersAlert(getParentActivity(), null, StickersQuery.getStickerSets().get(position - stickersStartRow), null);
                    showDialog(alert);
                }
            }
        });
        fragmentView = listView;
        return fragmentView;
    }

    /**
     * Drags sticker set rows up and down to reorder the sets.
     */
    public class TouchHelperCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(android.support.v7.widget.RecyclerView recyclerView, android.support.v7.widget.RecyclerView.ViewHolder viewHolder) {
            return makeMovementFlags(viewHolder.getItemViewType() == 0 ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0, 0);
        }

        @Override
        public boolean onMove(android.support.v7.widget.RecyclerView recyclerView, android.support.v7.widget.RecyclerView.ViewHolder source, android.support.v7.widget.RecyclerView.ViewHolder target) {
            if (source.getItemViewType() != target.getItemViewType()) {
                return false;
            }
            ArrayList<TLRPC.TL_messages_stickerSet> sets = StickersQuery.getStickerSets();
            // The order only changes in the list held in memory. The messenger's real screen also
            // sends the new order to its server once the drag is done; this stub never does, so
            // the order is not kept past that in-memory list.
            Collections.swap(sets, source.getAdapterPosition() - stickersStartRow, target.getAdapterPosition() - stickersStartRow);
            listAdapter.notifyItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(android.support.v7.widget.RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }

    /**
     * Row types: 0 a sticker set, 1 the note under the sets.
     */
    public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public class Holder extends RecyclerView.ViewHolder {
            public Holder(View itemView) {
                super(itemView);
            }
        }

        private final Context context;

        public ListAdapter(Context context) {
            this.context = context;
            setHasStableIds(true);
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public long getItemId(int i) {
            if (i >= stickersStartRow && i < stickersEndRow) {
                return StickersQuery.getStickerSets().get(i - stickersStartRow).set.id;
            }
            return i == stickersInfoRow ? Integer.MIN_VALUE : i;
        }

        @Override
        public int getItemViewType(int i) {
            return i >= stickersStartRow && i < stickersEndRow ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = viewType == 0 ? new TextDetailSettingsCell(context) : new TextInfoPrivacyCell(context);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            if (holder.getItemViewType() == 0) {
                TLRPC.TL_messages_stickerSet set = StickersQuery.getStickerSets().get(i - stickersStartRow);
                ((TextDetailSettingsCell) holder.itemView).setTextAndValue(set.set.title, set.documents.size() + " stickers", true);
            } else {
                ((TextInfoPrivacyCell) holder.itemView).setText("Hold and drag a set to change its place.");
            }
        }
    }
}
