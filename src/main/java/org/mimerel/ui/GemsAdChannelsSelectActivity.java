/*
 * A fragment screen that serves as the view of an ad channel presenter. It builds the action bar
 * and a list, hands itself to the presenter, and from then on reflects what the presenter pushes.
 * Channel data lives in one list owned by the fragment; the adapter reads it by position, and
 * showChannels replaces its contents in place. Row taps are not handled here: the presenter
 * subscribes to createItemSelectionObservable and receives the channel at the tapped position.
 */
package org.mimerel.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jakewharton.rxbinding.widget.RxAdapterView;

import java.util.ArrayList;
import java.util.List;

import org.mimerel.data.entities.AdChannel;
import org.mimerel.presentation.interfaces.IAdChannelPresenterView;
import org.mimerel.presentation.presenters.PresenterFactory;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Adapters.BaseFragmentAdapter;
import org.telegram.ui.Cells.TextCheckCell;

import rx.Observable;
import rx.functions.Func1;

/**
 * The ad channels, each with a switch showing whether the user is subscribed. The presenter fills
 * the list and handles a tap on a row, which subscribes or unsubscribes.
 */
public class GemsAdChannelsSelectActivity extends BaseFragment implements IAdChannelPresenterView {

    private ListView mListView;
    /**
     * One final instance is used because both the adapter and the click mapping read from it;
     * showChannels refills it instead of replacing it.
     */
    private final List<AdChannel> mAdChannels = new ArrayList<>();
    private ListAdapter mAdapter;

    @Override
    public boolean onFragmentCreate() {
        // The presenter must exist before createView, which calls mPresenter.initializeView.
        setPresenter(PresenterFactory.getInstance().createAdChannelPresenter());
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackgroundColor(Theme.HEADER_COLOR);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(context.getString(org.mimerel.getgems.R.string.Advertising));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The action bar reports its back button as id -1.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        mListView = new ListView(context);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);
        mListView.setVerticalScrollBarEnabled(false);
        // The adapter is kept in a field so that notifyDataSetChanged can reach it.
        mListView.setAdapter(mAdapter = new ListAdapter(context));
        fragmentView = mListView;

        // Last: the presenter may call showChannels right away.
        mPresenter.initializeView(this);
        return fragmentView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Before createView has run there is no adapter, and the call does nothing.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showChannels(List<AdChannel> adChannelList) {
        // Clear followed by addAll keeps the same list object, so the adapter and the click
        // mapping both see the new channels. Later structural changes to the caller's list do not
        // reach this screen.
        mAdChannels.clear();
        mAdChannels.addAll(adChannelList);
        notifyDataSetChanged();
    }

    @Override
    public Observable<AdChannel> createItemSelectionObservable() {
        // Uses mListView, so this can only be called after createView has built the list. Each
        // click position is turned into the channel at that position in the current list.
        return RxAdapterView.itemClicks(mListView).map(new Func1<Integer, AdChannel>() {
            @Override
            public AdChannel call(Integer position) {
                return mAdChannels.get(position);
            }
        });
    }

    @Override
    public Context getContext() {
        return getParentActivity();
    }

    private class ListAdapter extends BaseFragmentAdapter {
        private final Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mAdChannels.size();
        }

        @Override
        public AdChannel getItem(int i) {
            return mAdChannels.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions double as ids, so an id can point to a different channel after a
            // showChannels refill.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = new TextCheckCell(mContext);
            }
            // The switch shows the channel's state. The third argument is true for every row but
            // the last: with 4 channels, only position 3 passes false.
            AdChannel channel = getItem(i);
            ((TextCheckCell) view).setTextAndCheck(channel.getDisplayName(), channel.getState(), i != getCount() - 1);
            return view;
        }
    }
}
