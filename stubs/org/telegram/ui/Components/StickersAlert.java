// Stand-in for the host messenger app: a dialog that previews a sticker set, with a button to add
// or remove it.
package org.telegram.ui.Components;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.query.StickersQuery;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Cells.StickerCell;

public class StickersAlert extends Dialog {

    protected TLRPC.TL_messages_stickerSet stickerSet;
    protected TextView titleTextView;
    protected BaseAdapter adapter;
    private final TextView rightButton;

    /**
     * This stub ignores parentFragment and inputStickerSet. A null set is therefore never fetched,
     * and the dialog stays with an empty title and grid. The messenger's own alert instead loads
     * the set from inputStickerSet when set is null.
     */
    public StickersAlert(Activity context, Object parentFragment, TLRPC.TL_messages_stickerSet set, Object inputStickerSet) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        stickerSet = set;
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        titleTextView = new TextView(context);
        titleTextView.setTextSize(18);
        titleTextView.setTextColor(0xff212121);
        titleTextView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
        container.addView(titleTextView);
        GridView gridView = new GridView(context);
        gridView.setNumColumns(5);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return stickerSet != null ? stickerSet.documents.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                return stickerSet.documents.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                StickerCell cell = convertView != null ? (StickerCell) convertView : new StickerCell(parent.getContext());
                cell.setSticker(stickerSet.documents.get(position), 0);
                return cell;
            }
        };
        gridView.setAdapter(adapter);
        container.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        rightButton = new TextView(context);
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setTextSize(15);
        rightButton.setPadding(0, AndroidUtilities.dp(14), 0, AndroidUtilities.dp(14));
        container.addView(rightButton);
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(320)));
        updateFields();
    }

    /**
     * A null listener hides the button.
     */
    protected void setRightButton(View.OnClickListener onClickListener, String title, int color, boolean setBackground) {
        rightButton.setVisibility(onClickListener == null ? View.GONE : View.VISIBLE);
        rightButton.setOnClickListener(onClickListener);
        rightButton.setText(title);
        rightButton.setTextColor(color);
    }

    protected void updateFields() {
        if (stickerSet == null || titleTextView == null) {
            return;
        }
        titleTextView.setText(stickerSet.set.title);
        if (!StickersQuery.isStickerPackInstalled(stickerSet.set.id)) {
            setRightButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    TLRPC.TL_messages_installStickerSet req = new TLRPC.TL_messages_installStickerSet();
                    req.stickerset = new TLRPC.TL_inputStickerSetID();
                    req.stickerset.id = stickerSet.set.id;
                    req.stickerset.access_hash = stickerSet.set.access_hash;
                    ConnectionsManager.getInstance().sendRequest(req, new RequestDelegate() {
                        @Override
                        public void run(TLObject response, TLRPC.TL_error error) {
                            StickersQuery.loadStickers(false, true);
                        }
                    });
                }
            }, LocaleController.getString("AddStickers", R.string.AddStickers), 0xff3a8ccf, true);
        } else if (!stickerSet.set.official) {
            setRightButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    StickersQuery.removeStickersSet(getContext(), stickerSet.set, 0);
                }
            }, LocaleController.getString("StickersRemove", R.string.StickersRemove), 0xffcd5a5a, false);
        } else {
            setRightButton(null, null, 0xffcd5a5a, false);
        }
        adapter.notifyDataSetChanged();
    }
}
