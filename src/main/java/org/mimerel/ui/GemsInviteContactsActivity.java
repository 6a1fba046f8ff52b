/*
 * Lets the user invite contacts by creating a broadcast chat with them and sending an invitation
 * into it. It extends GroupCreateActivity and reuses its selectedContacts map, list view, adapter
 * field, maxCount and progress dialog. createView installs GemsInviteUsersAdapter, preselects
 * every contact and keeps the reward text and button in step through updateMemberCount. The invite
 * button calls createBroadcastChat. The NotificationCenter observers registered in
 * onFragmentCreate and removed in onFragmentDestroy then finish the flow: chatDidCreated resolves
 * the chat and requests its info, and chatInfoDidLoaded sends the invite text, opens
 * GemsFullScreenDialogActivity and closes the fragment.
 */
package org.mimerel.ui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.mimerel.analytics.mixpanel.events.ShareEvent;
import org.mimerel.data.entities.Currency;
import org.mimerel.domain.useCases.offline.ReferralLinkUseCases;
import org.mimerel.messenger.GetGems;
import org.mimerel.presentation.preferances.GeneralPreferences;
import org.mimerel.ui.adapters.GemsInviteUsersAdapter;
import org.mimerel.util.ShareUtil;
import org.mimerel.util.TelegramUtil;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.Cells.UserCell;
import org.telegram.ui.Components.LetterSectionsListView;
import org.telegram.ui.GroupCreateActivity;

public class GemsInviteContactsActivity extends GroupCreateActivity implements NotificationCenter.NotificationCenterDelegate {

	private static final String TAG = GemsInviteContactsActivity.class.getSimpleName();

	/**
	 * Set by the chatDidCreated handler and read by the chatInfoDidLoaded handler to match the
	 * loaded info to this chat.
	 */
	private TLRPC.Chat mCurrentChat;
	/**
	 * Broadcast dialog id built from mChatId; the invite message is sent to it.
	 */
	private long mDialogId;
	private Integer mChatId;

	private TextView inviteTelegramText;
	private Button inviteTelegramButton;

	/**
	 * Passed to ShareUtil.contactShare when the share button is tapped.
	 */
	private final ShareEvent mShareEvent;

	public GemsInviteContactsActivity(ShareEvent shareEvent) {
		super();

		mShareEvent = shareEvent;
	}

	@Override
	public boolean onFragmentCreate() {
		// Each addObserver here has a matching removeObserver in onFragmentDestroy, so no
		// callbacks reach a destroyed fragment.
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.chatDidCreated);
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.chatDidFailCreate);
		NotificationCenter.getInstance().addObserver(this, NotificationCenter.chatInfoDidLoaded);
		return super.onFragmentCreate();
	}

	@Override
	public void onFragmentDestroy() {
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.chatDidCreated);
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.chatDidFailCreate);
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.chatInfoDidLoaded);
		super.onFragmentDestroy();
	}

	@Override
	public View createView(Context context) {
		actionBar.setBackButtonImage(R.drawable.ic_ab_back);
		actionBar.setAllowOverlayTitle(true);
		actionBar.setTitle(LocaleController.getString("InviteFriends", org.mimerel.getgems.R.string.InviteFriends));
		actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
			@Override
			public void onItemClick(int id) {
				if (id == -1) {
					finishFragment();
				}
			}
		});

		// The adapter shares the selectedContacts map, so rows show checks from the same selection
		// this class edits. maxCount is set to the adapter's user count, the ceiling on
		// selections.
		listViewAdapter = new GemsInviteUsersAdapter(getParentActivity());
		((GemsInviteUsersAdapter)listViewAdapter).setCheckedMap(selectedContacts);
		maxCount = listViewAdapter.getUserCount();

		fragmentView = View.inflate(context, R.layout.activity_invite_contacts, null);

		View emptyTextLayout = fragmentView.findViewById(R.id.empty_view);
		listView = (LetterSectionsListView) fragmentView.findViewById(R.id.listView);
		listView.setEmptyView(emptyTextLayout);
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setFastScrollEnabled(true);
		listView.setAdapter(listViewAdapter);

		if (Build.VERSION.SDK_INT >= 11) {
			listView.setFastScrollAlwaysVisible(true);
			listView.setVerticalScrollbarPosition(LocaleController.isRTL ? View.SCROLLBAR_POSITION_LEFT : View.SCROLLBAR_POSITION_RIGHT);
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				int section = listViewAdapter.getSectionForPosition(position);
				int row = listViewAdapter.getPositionInSectionForPosition(position);
				// Positions that do not resolve to a valid section and row are ignored.
				if (row < 0 || section < 0) {
					return;
				}
				TLRPC.User user = (TLRPC.User) listViewAdapter.getItem(section, row);

				if (user == null) {
					return;
				}
				boolean check = true;
				// Tapping toggles the user. A selected user is removed and the cell unchecked,
				// with any exception from remove only logged. An unselected user is added unless
				// maxCount is already reached.
				if (selectedContacts.containsKey(user.id)) {
					check = false;
					try {
						selectedContacts.remove(user.id);
					} catch (Exception e) {
						FileLog.e("tmessages", e);
					}
				} else {
					if (selectedContacts.size() == maxCount) {
						return;
					}
					addSelectedContact(user);
				}
				// Totals are refreshed before the cell's check mark is animated.
				updateMemberCount();
				if (view instanceof UserCell) {
					((UserCell) view).setChecked(check, true);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					AndroidUtilities.hideKeyboard(userSelectEditText);
				}
				if (listViewAdapter != null) {
					((GemsInviteUsersAdapter)listViewAdapter).setIsScrolling(scrollState != SCROLL_STATE_IDLE);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (absListView.isFastScrollEnabled()) {
					AndroidUtilities.clearDrawableAnimation(absListView);
				}
			}
		});

		// The signup reward value is inserted into the explanation text at the bottom.
		int value = GeneralPreferences.getInstance().getSignupRewardValue();
		((TextView)fragmentView.findViewById(R.id.bottomText)).setText(context.getString(org.mimerel.getgems.R.string.PromotionInviteFriendsExplanation, value));
		inviteTelegramText = (TextView)fragmentView.findViewById(R.id.inviteTelegramText);
		inviteTelegramButton = (Button)fragmentView.findViewById(R.id.inviteTelegramButton);
		inviteTelegramButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createBroadcastChat();
			}
		});

		fragmentView.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtil.contactShare(getParentActivity(), mShareEvent);
			}
		});

		// Every contact is selected before the first count update and the adapter refresh, so the
		// screen opens with all contacts checked.
		selectAll();
		updateMemberCount();

		listViewAdapter.notifyDataSetChanged();
		return fragmentView;
	}

	private void selectAll() {
		// Resolves each contact's user through MessagesController and adds only those not already
		// in selectedContacts, so calling it twice adds nothing.
		for (TLRPC.TL_contact contact : listViewAdapter.getContacts()) {
			TLRPC.User user = MessagesController.getInstance().getUser(contact.user_id);
			if (!selectedContacts.containsKey(user.id)) {
				addSelectedContact(user);
			}
		}
	}

	private void createBroadcastChat() {
		// Creates a chat of type 1 titled with the InviteFriends string. The selected user ids are
		// copied into a new list, and this fragment is passed as the last argument.
		MessagesController.getInstance().createChat(LocaleController.getString("InviteFriends", org.mimerel.getgems.R.string.InviteFriends), new ArrayList<>(selectedContacts.keySet()), "", 1, this);
	}

	@Override
	public void didReceivedNotification(int id, Object... args) {
		if (id == NotificationCenter.chatDidCreated) {
			// Dismisses the inherited progress dialog if one exists; a failure to dismiss is
			// logged and the handler continues.
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					FileLog.e("tmessages", e);
				}
			}
			mChatId = (Integer)args[0];
			mCurrentChat = MessagesController.getInstance().getChat(mChatId);
			// When the chat is not in memory, it is read on the storage queue while this thread
			// blocks on the semaphore until that runnable releases it. A chat that was found is
			// then cached with putChat.
			if (mCurrentChat == null) {
				final Semaphore semaphore = new Semaphore(0);
				MessagesStorage.getInstance().getStorageQueue().postRunnable(new Runnable() {
					@Override
					public void run() {
						mCurrentChat = MessagesStorage.getInstance().getChat(mChatId);
						semaphore.release();
					}
				});
				try {
					semaphore.acquire();
				} catch (Exception e) {
					FileLog.e("tmessages", e);
				}
				if (mCurrentChat != null) {
					MessagesController.getInstance().putChat(mCurrentChat, true);
				}
			}
			mDialogId = AndroidUtilities.makeBroadcastId(mChatId);
			// This thread waits on the semaphore passed to loadChatInfo. The matching
			// chatInfoDidLoaded notification completes the flow.
			Semaphore semaphore = new Semaphore(0);
			MessagesController.getInstance().loadChatInfo(mCurrentChat.id, semaphore, true);
			try {
				semaphore.acquire();
			} catch (Exception e) {
				FileLog.e("tmessages", e);
			}
		} else if (id == NotificationCenter.chatInfoDidLoaded) {
			TLRPC.ChatFull info = (TLRPC.ChatFull) args[0];
			// Only info for the chat created here is acted on. The invite string goes to mDialogId
			// cast to int, then the full-screen dialog starts and finishFragment(false) closes
			// this screen.
			if (mCurrentChat != null && info.id == mCurrentChat.id) {
				SendMessagesHelper.getInstance().setCurrentChatInfo(info);
				TelegramUtil.getInstance().sendMessage(ReferralLinkUseCases.getInviteTelegramString(getParentActivity()), (int)mDialogId, false);
				getParentActivity().startActivity(GemsFullScreenDialogActivity.createIntent(getParentActivity()));
				finishFragment(false);
			}
		}
	}

	/**
	 * Reward total is reward × number selected, converted with the gem exchange rate for the
	 * default currency. For example, a reward of 50 with 4 contacts gives 200 tokens times the
	 * rate, shown after the currency symbol. The button shows the count and is disabled when
	 * nothing is selected.
	 */
	private void updateMemberCount() {
		Currency currency = GeneralPreferences.getInstance().getDefaultCurrency();
		int amountTokens = GeneralPreferences.getInstance().getSignupRewardValue();

		int totalAmountTokens = amountTokens * selectedContacts.size();
		BigDecimal amountUsd = GetGems.gem().getExchangeRate(currency).multiply(BigDecimal.valueOf(totalAmountTokens));

		String displayAmountText = currency.getSymbol() + currency.format(amountUsd);

		inviteTelegramText.setText(getParentActivity().getString(org.mimerel.getgems.R.string.GemsInviteTelegramContactsText, displayAmountText));
		inviteTelegramButton.setText(getParentActivity().getString(org.mimerel.getgems.R.string.GemsInviteTelegramContactsCount, selectedContacts.size()));
		inviteTelegramButton.setEnabled(!selectedContacts.isEmpty());
	}

	private void addSelectedContact(TLRPC.User user) {
		// Only the key matters; membership marks the user as selected, and the keys become the
		// chat's member list.
		selectedContacts.put(user.id, null);
	}
}
