/*
 * Shows the dialogs list inherited from DialogsActivity as a page of GemMainActivity. On creation
 * it has the bot finder delete its dialog and messages. Any ChatActivity opened from the list is
 * replaced by GemsChatActivity. While the page is shown, the FILTER_ITEM menu item opens a bottom
 * sheet of dialog types with counts. Picking one runs a FabClickListener that sets dialogsType,
 * applies it through TelegramDialogsHelper and updates the spinner title; onPageExited removes the
 * listener.
 */
package org.mimerel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.mimerel.messenger.GetGems;
import org.mimerel.util.TelegramDialogsHelper;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.DialogsActivity;

public class GemsMessagesActivity extends DialogsActivity implements GemMainActivity.PageSelectionListener {
	public static GemsMessagesActivity newInstance() {
		return new GemsMessagesActivity(null);
	}

	public GemsMessagesActivity(Bundle args) {
		super(args);
	}

	@Override
	public boolean onFragmentCreate() {
		super.onFragmentCreate();

		GetGems.getInstance().getTelegramBotFinder().deleteDialogAndMessages();

		// Returns true whatever the superclass call returned.
		return true;
	}

	@Override
	public boolean presentFragment(BaseFragment fragment) {
		// The replacement keeps the original fragment's arguments, so the same chat opens in
		// GemsChatActivity.
		if (fragment instanceof ChatActivity) {
			fragment = new GemsChatActivity(fragment.getArguments());
		}

		return super.presentFragment(fragment);
	}

	@Override
	public void onPageEntered(ActionBarMenu menu) {
		menu.getItem(GemMainActivity.FILTER_ITEM).setOnClickListener(new FilterClickListener());
	}

	@Override
	public void onPageExited(ActionBarMenu menu) {
		menu.getItem(GemMainActivity.FILTER_ITEM).setOnClickListener(null);
	}

	class FilterClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {

			ListView listView = new ListView(getParentActivity());
			listView.setDividerHeight(0);

			List<TelegramDialogsHelper.TypeInfo> array = TelegramDialogsHelper.getTypeInfos();

			// move the last type to the top
			final List<TelegramDialogsHelper.TypeInfo> list = new ArrayList<>(array.subList(0, array.size() - 1));
			// For types A, B, C, D the sheet lists D, A, B, C. This needs at least one type, and
			// these positions are the indexes FabClickListener maps.
			list.add(0, array.get(array.size() - 1));

			BaseAdapter baseAdapter = new BaseAdapter() {
				@Override
				public int getCount() {
					return list.size();
				}

				@Override
				public Object getItem(int position) {
					return list.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// A new row is inflated on every call; convertView is not reused.
					View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_dialog_filter, parent, false);

					TelegramDialogsHelper.TypeInfo typeInfo = (TelegramDialogsHelper.TypeInfo)getItem(position);
					int count = typeInfo.getCount();
					int titleId = typeInfo.getString();
					int drawableId = typeInfo.getImageResource();

					TextView titleTextView = (TextView)view.findViewById(android.R.id.text1);
					titleTextView.setText(titleId);
					titleTextView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);

					TextView countTextView = (TextView)view.findViewById(android.R.id.text2);
					countTextView.setText(String.format("%s", count));
					// The count is hidden when it is zero.
					countTextView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);

					return view;
				}
			};

			listView.setAdapter(baseAdapter);

			final BottomSheet dialog = new BottomSheet.Builder(getParentActivity())
											   .setCustomView(listView).create();

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position in the reordered list becomes the index, and the type's string
					// id becomes the spinner title.
					FabClickListener fabClickListener = new FabClickListener(position, list.get(position).getString());
					fabClickListener.onClick(view);
					dialog.dismiss();
				}
			});

			showDialog(dialog);
		}
	}

	class FabClickListener implements View.OnClickListener
	{

		int index;
		int titleId;

		public FabClickListener(int index, int titleId) {
			this.index = index;
			this.titleId = titleId;
		}

		@Override
		public void onClick(View v) {
			// Maps sheet position to dialogsType, so position 0 (the type moved to the top) gives
			// 7. Any index outside 0 to 5 leaves dialogsType unchanged.
			switch (index) {
				case 0: dialogsType = 7; break;
				case 1: dialogsType = 0; break;
				case 2: dialogsType = 5; break;
				case 3: dialogsType = 6; break;
				case 4: dialogsType = 3; break;
				case 5: dialogsType = 4; break;
			}

			// The helper receives the dialogs adapter together with the chosen type.
			TelegramDialogsHelper.OnClickListener clickListener = new TelegramDialogsHelper.OnClickListener(dialogsAdapter, dialogsType);
			clickListener.onClick(v);

			spinner.setText(titleId);
		}
	}

}
