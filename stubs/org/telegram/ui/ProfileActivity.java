// Stand-in for the host messenger app: the profile of a user (name, phone, username) or of a group
// (its members). The wallet add-on's subclass takes over rows through the child* hooks.
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView.Adapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.messenger.support.widget.RecyclerView;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.TextCell;
import org.telegram.ui.Cells.TextDetailCell;
import org.telegram.ui.Cells.UserCell;
import org.telegram.ui.Components.RecyclerListView;

public class ProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    public boolean playProfileAnimation;
    protected int user_id;
    protected int chat_id;
    protected int usernameRow = -1;
    private int nameRow = -1;
    private int phoneRow = -1;
    private int membersStartRow = -1;
    private int rowCount;
    private TLRPC.ChatFull info;
    private final ArrayList<Integer> members = new ArrayList<>();
    private Adapter listAdapter;

    public ProfileActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        user_id = arguments.getInt("user_id", 0);
        chat_id = arguments.getInt("chat_id", 0);
        if (user_id != 0 ? MessagesController.getInstance().getUser(user_id) == null : MessagesController.getInstance().getChat(chat_id) == null) {
            return false;
        }
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.chatInfoDidLoaded);
        if (user_id != 0) {
            MessagesController.getInstance().loadFullUser(MessagesController.getInstance().getUser(user_id), classGuid, true);
        } else if (info == null) {
            MessagesController.getInstance().loadChatInfo(chat_id, null, false);
        }
        updateRows();
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.chatInfoDidLoaded);
    }

    public void setChatInfo(TLRPC.ChatFull chatInfo) {
        info = chatInfo;
    }

    public void setPlayProfileAnimation(boolean value) {
        playProfileAnimation = value;
    }

    /**
     * For a user the stub builds only name, phone and username rows, and for a group only a name
     * row and one row per member. The host app's profile also has other rows, such as notification
     * settings and shared media.
     */
    private void updateRows() {
        rowCount = 0;
        nameRow = rowCount++;
        members.clear();
        if (user_id != 0) {
            phoneRow = rowCount++;
            usernameRow = rowCount++;
        } else if (info != null && info.id == chat_id) {
            for (TLRPC.ChatParticipant participant : info.participants.participants) {
                members.add(participant.user_id);
            }
            membersStartRow = rowCount;
            rowCount += members.size();
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.chatInfoDidLoaded && ((TLRPC.ChatFull) args[0]).id == chat_id) {
            info = (TLRPC.ChatFull) args[0];
        }
        updateRows();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(user_id != 0 ? "Info" : "Group info");
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;
        RecyclerListView listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setAdapter(listAdapter = new ListAdapter());
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < 0 || isChildAdapterItem(position) && !isChildAdapterEnabled(position) || childOnItemClick(view, position)) {
                    return;
                }
                // In this stub only member rows respond to a tap. In the host app, tapping the
                // phone row offers to call or copy the number.
                if (membersStartRow != -1 && position >= membersStartRow && position < membersStartRow + members.size()) {
                    Bundle args = new Bundle();
                    args.putInt("user_id", members.get(position - membersStartRow));
                    presentFragment(new ProfileActivity(args));
                }
            }
        });
        frameLayout.addView(listView);
        return fragmentView;
    }

    protected boolean isChildAdapterItem(int position) {
        return false;
    }

    protected boolean isChildAdapterEnabled(int position) {
        return false;
    }

    /**
     * The row types: 1 name, 2 text with a label (TextDetailCell), 3 plain text (TextCell), 4 member.
     */
    protected int getChildItemViewType(int position) {
        if (position == nameRow) {
            return 1;
        } else if (position == phoneRow || position == usernameRow) {
            return 2;
        }
        return 4;
    }

    protected void onChildBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * @return true when the add-on handled the tap.
     */
    protected boolean childOnItemClick(View view, int position) {
        return false;
    }

    private class ListAdapter extends Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public int getItemViewType(int position) {
            return getChildItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 1) {
                view = new UserCell(parent.getContext(), 8, 0, false);
            } else if (viewType == 2) {
                view = new TextDetailCell(parent.getContext());
            } else if (viewType == 3) {
                view = new TextCell(parent.getContext());
            } else {
                view = new UserCell(parent.getContext(), 0, 0, false);
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (isChildAdapterItem(position)) {
                onChildBindViewHolder(holder, position);
                return;
            }
            MessagesController controller = MessagesController.getInstance();
            if (position == nameRow) {
                if (user_id != 0) {
                    ((UserCell) holder.itemView).setData(controller.getUser(user_id), null, null, 0);
                } else {
                    TLRPC.Chat chat = controller.getChat(chat_id);
                    ((UserCell) holder.itemView).setData(null, chat.title, members.size() + " members", 0);
                }
            } else if (position == phoneRow) {
                TLRPC.User user = controller.getUser(user_id);
                ((TextDetailCell) holder.itemView).setTextAndValue(user.phone != null ? "+" + user.phone : "", "Phone");
            } else if (position == usernameRow) {
                TLRPC.User user = controller.getUser(user_id);
                ((TextDetailCell) holder.itemView).setTextAndValue(user.username != null ? "@" + user.username : "",
                        LocaleController.getString("Username", R.string.Username));
            } else if (membersStartRow != -1 && position >= membersStartRow) {
                ((UserCell) holder.itemView).setData(controller.getUser(members.get(position - membersStartRow)), null, null, 0);
            }
        }
    }
}
