// Stand-in for the host messenger app: the chat list. The add-on's TelegramDialogsHelper sorts the
// signed-in user's dialogs into types (all, users, groups, channels, bots, favourites); this shows
// one type, optionally narrowed to names containing a search text.
package org.telegram.ui.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.mimerel.util.TelegramDialogsHelper;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Cells.DialogCell;

public class DialogsAdapter extends BaseFragmentAdapter {

    private final Context context;
    private int type;
    private String query = "";
    private final ArrayList<TLRPC.Dialog> dialogs = new ArrayList<>();

    public DialogsAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        update();
    }

    public void setType(int value) {
        type = value;
    }

    public void setQuery(String value) {
        query = value == null ? "" : value.trim().toLowerCase();
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        update();
        super.notifyDataSetChanged();
    }

    private void update() {
        dialogs.clear();
        ArrayList<TLRPC.Dialog> all = TelegramDialogsHelper.getDialogsArray(type);
        if (all != null) {
            for (TLRPC.Dialog dialog : all) {
                if (query.isEmpty() || DialogCell.getTitle(dialog.id).toLowerCase().contains(query)) {
                    dialogs.add(dialog);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return dialogs.size();
    }

    @Override
    public TLRPC.Dialog getItem(int position) {
        return dialogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return dialogs.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DialogCell cell = convertView != null ? (DialogCell) convertView : new DialogCell(context);
        cell.setDialog(dialogs.get(position));
        return cell;
    }
}
