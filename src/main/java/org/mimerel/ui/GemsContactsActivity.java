/*
 * Extends the contacts screen for use as a page of the main screen. It adds a floating button that
 * opens the system's add-contact screen, and hides that button when the screen is only used to
 * pick a contact. The parent class calls the scroll and invite hooks: scrolling is passed to the
 * button, and invite clicks go to an optional delegate with a contacts-origin share event. Chat
 * screens opened from here never remove this screen from the stack.
 */
package org.mimerel.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import org.mimerel.analytics.mixpanel.events.ShareEvent;
import org.mimerel.ui.views.GemsFloatingActionButton;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.ContactsActivity;

public class GemsContactsActivity extends ContactsActivity implements GemMainActivity.PageSelectionListener {

    private GemsFloatingActionButton floatingButton;

    private boolean onlySelect;

    private OnGemsContactsDelegate mGemsContactsDelegate;

    public static GemsContactsActivity newInstance() {
        return new GemsContactsActivity(null);
    }

    public GemsContactsActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        // This copies the parent's destroyAfterSelect only after super.onFragmentCreate has run,
        // so it sees the value read from the arguments. createView then uses it to hide the
        // floating button in pick-only mode.
        onlySelect = destroyAfterSelect;
        return true;
    }

    @Override
    public View createView(final Context context) {
        super.createView(context);

        floatingButton = new GemsFloatingActionButton(context);
        floatingButton.setImageResource(R.drawable.ic_action_menu_invite);

        ((FrameLayout) fragmentView).addView(floatingButton, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.BOTTOM, LocaleController.isRTL ? 14 : 0, 0, LocaleController.isRTL ? 0 : 14, 14));
        floatingButton.setVisibility(onlySelect ? View.GONE : View.VISIBLE);
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_INSERT on the Contacts URI opens the system's new-contact form; it is
                // started from the context passed to createView.
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                context.startActivity(intent);
            }
        });

        return fragmentView;
    }

    @Override
    protected void onGemsScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The button gets the first visible row, which it uses to react to scrolling; the
        // remaining scroll values are not used.
        floatingButton.onScroll(view, firstVisibleItem);
    }

    @Override
    public boolean presentFragment(final BaseFragment fragment, final boolean removeLast) {
        boolean removeLastInternal = removeLast;
        // Whatever the caller asks, a ChatActivity is pushed with removeLast false, so backing out
        // of the chat returns to the contacts list.
        if (fragment instanceof ChatActivity) {
            removeLastInternal = false;
        }
        return super.presentFragment(fragment, removeLastInternal);
    }

    @Override
    public void onPageEntered(final ActionBarMenu actionBarMenu) {
        //Nothing to do here
    }

    @Override
    public void onPageExited(final ActionBarMenu actionBarMenu) {
        //Nothing to do here
    }

    public void setGemsContactsDelegate(final OnGemsContactsDelegate gemsContactsDelegate) {
        mGemsContactsDelegate = gemsContactsDelegate;
    }

    @Override
    protected void onGemsInviteClick() {
        // With no delegate set, invite clicks do nothing.
        if(mGemsContactsDelegate != null) {
            mGemsContactsDelegate.onInviteFriendsClick(new ShareEvent().originContacts());
        }
    }

    public interface OnGemsContactsDelegate {
        void onInviteFriendsClick(final ShareEvent shareEvent);
    }
}
