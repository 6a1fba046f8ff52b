package org.galrotor.keyboard.library.latin;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.ContactsContract;

/**
 * Watches the phone book and tells the registered listener when it changes, until closed.
 */
public class ContactsManager {

    public interface ContactsChangedListener {
        void onContactsChange();
    }

    private final Context mContext;
    private ContentObserver mObserver;

    public ContactsManager(Context context) {
        mContext = context;
    }

    /**
     * The listener is called on a binder thread.
     */
    public void registerForUpdates(final ContactsChangedListener listener) {
        close();
        mObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                listener.onContactsChange();
            }
        };
        mContext.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mObserver);
    }

    public void close() {
        if (mObserver != null) {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }
}
