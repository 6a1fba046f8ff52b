/*
 * Reads the device contacts provider into a sorted list of users and a lookup map keyed by
 * normalized phone number. A load first reads every phone row and groups numbers by contact id,
 * then fills names from structured-name rows, then adds numbers from raw contacts of three
 * messaging account types; readPhoneBook turns each contact and number into a user through
 * UserMapper, merging contacts that share a number. After a load the list is sorted by display
 * name and each added LoaderStrategy runs on it in order. A ContactsManager registered by
 * bindContactsManager triggers a reload when contacts change.
 */
package org.galrotor.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.galrotor.contacts.strategies.LoaderStrategy;
import org.galrotor.keyboard.library.latin.ContactsManager;
import org.galrotor.util.PhoneNumberUtil;

/**
 * Class with responsibility to provide a map of the phone contacts
 */

@SuppressWarnings("WeakerAccess")
public class PhoneUserDataProvider implements ContactsManager.ContactsChangedListener {

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    private static final String TAG = PhoneUserDataProvider.class.getSimpleName();

    /**
     * Matches a run of digits; see parseIntToString.
     */
    private static final Pattern PATTERN = Pattern.compile("[0-9]+");

    /**
     * Column order matters: the phone cursor reads id at 0, number at 1, type at 2 and custom
     * label at 3.
     */
    private static final String[] PROJECTION_PHONES = new String[]{
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.LABEL};

    /**
     * Read by index in the name pass: id, given, family, display, middle name, photo URI.
     */
    private static final String[] PROJECTION_NAMES = new String[]{
            ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID,
            ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
            ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
            ContactsContract.Contacts.PHOTO_URI};

    private final Context mContext;
    private boolean mContactsLoaded;
    private boolean mLoadingContacts;
    private ContactsManager mContactsManager;

    private UserList mContacts = new UserList();
    /**
     * Keyed by short phone; a user with several numbers is stored under each of them.
     */
    private HashMap<String, User> mContactHashMap = new HashMap<>();
    private List<LoaderStrategy> mLoaderStrategy = new ArrayList<>();

    public PhoneUserDataProvider(Context context) {
        mContext = context;
    }

    public void addLoaderStrategy(LoaderStrategy strategy) {
        mLoaderStrategy.add(strategy);
    }

    public final void loadContacts() {

        // Loading runs inline on the calling thread, so mLoadingContacts only blocks calls that
        // re-enter during the same load.
        if (!isContactsLoaded() && !mLoadingContacts) {
            mLoadingContacts = true;
            readPhoneBook(mContext);
            onPostLoading();
            mLoadingContacts = false;
            mContactsLoaded = true;
        }
    }

    private void onPostLoading() {

        mContacts.sortByDisplayName();

        for (LoaderStrategy strategy : mLoaderStrategy) {
            strategy.run(mContacts);
        }
    }

    public UserList getUserData() {
        if (!isContactsLoaded()) {
            loadContacts();
        }
        return mContacts;
    }

    /**
     * Closes any earlier manager before creating a new one and registering this provider as its
     * listener.
     */
    public void bindContactsManager() {

        if (mContactsManager != null) {
            mContactsManager.close();
            mContactsManager = null;
        }

        mContactsManager = new ContactsManager(mContext);
        mContactsManager.registerForUpdates(this);
    }

    /**
     * Requires a prior bindContactsManager, since mContactsManager is otherwise null.
     */
    public void unbindContactsManager() {
        mContactsManager.close();
    }

    @Override
    public final void onContactsChange() {
        // Clearing the flag makes loadContacts reread everything unless a load is already running.
        mContactsLoaded = false;
        loadContacts();
    }

    /**
     * An empty result counts as not loaded, so with no contacts every getUserData call reads the
     * provider again.
     */
    private boolean isContactsLoaded() {
        return mContactsLoaded && !mContacts.isEmpty();
    }

    /**
     * Expects the normalized short form built during loading; a number in any other form finds
     * nothing.
     */
    public final User findContactByPhoneNumber(String phoneNumber) {
        return mContactHashMap.get(phoneNumber);
    }

    private void readPhoneBook(Context context) {

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();
        String countryZipCode = PhoneNumberUtil.getCountryZipCode(context);
        HashMap<Integer, Contact> contacts =
                readContactsFromPhoneBook(context, countryCode, countryZipCode);

        // The list and mContactHashMap are both cleared here, so each reload starts afresh.
        mContacts.clear();
        mContactHashMap.clear();

        // HashMap order is arbitrary; the later sort by display name sets the list order.
        for (Integer key : contacts.keySet()) {
            Contact contact = contacts.get(key);
            if (contact != null) {
                Set<PhoneNumber> phoneBook = contact.getPhoneList();
                if (!phoneBook.isEmpty()) {
                    for (PhoneNumber num : phoneBook) {
                        String shortPhone = num.getShortPhone();
                        // If another contact already produced this short number, UserMapper merges
                        // this contact into that user instead of making a new one; only users
                        // created here are added to the list, while the map is always pointed at
                        // the returned user. A null from the mapper drops the number.
                        User u = findContactByPhoneNumber(shortPhone);
                        User existing = u;
                        if (u == null) {
                            u = UserMapper.toUser(contact, num);
                        } else {
                            u = UserMapper.toUser(u, contact, num);
                        }
                        if (u != null) {
                            if (existing == null) {
                                mContacts.add(u);
                            }
                            mContactHashMap.put(shortPhone, u);
                        }
                    }
                }
            }
        }
    }

    private HashMap<Integer, Contact> readContactsFromPhoneBook(Context context, String
            countryCode, String countryZipCode) {
        String phone;
        HashMap<Integer, Contact> contactsMap = new HashMap<>();

        // Any exception clears the whole map, so a failed read yields no contacts rather than a
        // partial set.
        try {
            ContentResolver cr = context.getContentResolver();

            HashMap<String, Contact> shortNumberContactsMap = new HashMap<>();
            ArrayList<Integer> idsArr = new ArrayList<>();
            Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PROJECTION_PHONES, null, null, null);
            if (pCur != null) {
                if (pCur.getCount() > 0) {

                    while (pCur.moveToNext()) {
                        phone = pCur.getString(1);

                        if (phone == null || phone.length() == 0) {
                            continue;
                        }
                        if (phone.length() == 0) {
                            continue;
                        }

                        // The short form becomes the key for the user map and for PhoneNumber
                        // equality.
                        String shortPhone = PhoneNumberUtil.normalizeNumber(phone);

                        // local numbers get the country calling code instead of the leading zero
                        if (shortPhone.startsWith("0")) {
                            shortPhone =
                                    PhoneNumberUtil.normalizeNumber(countryZipCode + shortPhone.substring(1));
                        }

                        Integer id = pCur.getInt(0);
                        // Distinct contact ids, kept in order for the IN clause of the name query.
                        if (!idsArr.contains(id)) {
                            idsArr.add(id);
                        }

                        int type = pCur.getInt(2);

                        Contact contact = contactsMap.get(id);

                        if (contact == null) {
                            contact = new Contact();
                            contact.mFirstName = "";
                            contact.mLastName = "";
                            contact.id = id;
                            contactsMap.put(id, contact);
                        }
                        String phoneType;

                        // A custom type uses the label column; other known types get fixed English
                        // labels and any other type becomes "Other".
                        if (type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                            phoneType = pCur.getString(3);
                        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_HOME) {
                            phoneType = "Home";
                        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE) {
                            phoneType = "Mobile";
                        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_WORK) {
                            phoneType = "Work";
                        } else if (type == ContactsContract.CommonDataKinds.Phone.TYPE_MAIN) {
                            phoneType = "Main";
                        } else {
                            phoneType = "Other";
                        }

                        // Recording the short number lets the messaging-account pass skip numbers
                        // already found here; a later contact with the same number overwrites this
                        // entry.
                        shortNumberContactsMap.put(shortPhone, contact);
                        contact.getPhoneList().add(PhoneNumber.with(phone, shortPhone, phoneType));
                    }
                }

                pCur.close();
            }

            String ids = TextUtils.join(",", idsArr);
            // Limits Data rows to the structured-name kind for the contacts seen in the phone
            // pass.
            pCur = cr.query(ContactsContract.Data.CONTENT_URI, PROJECTION_NAMES, "contact_id IN (" +
                    ids + ") AND mimetype = '" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'", null, null);

            if (pCur != null) {
                if (pCur.getCount() > 0) {
                    String familyName, givenName, displayName, middleName, photoUri;

                    while (pCur.moveToNext()) {
                        int id = pCur.getInt(0);
                        givenName = pCur.getString(1);
                        familyName = pCur.getString(2);
                        displayName = pCur.getString(3);
                        middleName = pCur.getString(4);
                        photoUri = pCur.getString(5);

                        Contact contact = contactsMap.get(id);
                        // A row is applied only while both names are still empty, so the first row
                        // that yields any name wins for that contact.
                        if (contact != null && contact.mFirstName.length() == 0 &&
                                contact.mLastName.length() == 0) {
                            contact.mThumbnailPhotoUri = photoUri;
                            contact.mFirstName = givenName;
                            contact.mLastName = familyName;
                            if (contact.mFirstName == null) {
                                contact.mFirstName = "";
                            }
                            // For given "Ann" and middle "Lee" the first name becomes "Ann Lee";
                            // with no given name the middle name is used alone.
                            if (middleName != null && middleName.length() != 0) {
                                if (contact.mFirstName.length() != 0) {
                                    contact.mFirstName += " " + middleName;
                                } else {
                                    contact.mFirstName = middleName;
                                }
                            }

                            if (contact.mLastName == null) {
                                contact.mLastName = "";
                            }

                            // The display name is used only when both parts came out empty, and
                            // goes into the first name.
                            if (contact.mLastName.length() == 0 && contact.mFirstName.length() == 0 &&
                                    displayName != null && displayName.length() != 0) {
                                contact.mFirstName = displayName;
                            }
                        }
                    }
                }
                pCur.close();
            }

            // Account types of three messaging apps whose raw contacts are read below, in this
            // order.
            String whatsApp = "com.whatsapp";
            String telegram = "org.telegram.messenger";
            String hotGram = "org.getgemsmessenger.app";

            readThirdPartyContacts(contactsMap, cr, shortNumberContactsMap, whatsApp);
            readThirdPartyContacts(contactsMap, cr, shortNumberContactsMap, telegram);
            readThirdPartyContacts(contactsMap, cr, shortNumberContactsMap, hotGram);
        } catch (Exception e) {
            contactsMap.clear();
        }

        return contactsMap;
    }

    /**
     * Adds numbers from raw contacts of one account type, taking the first run of digits in the
     * sync1 column as the short number and a "+" prefixed copy as the shown number. Numbers
     * already known are skipped; a contact id not yet in the map gets a new contact named from the
     * raw display name. Errors are swallowed so one failing account type leaves the others and the
     * earlier results intact.
     */
    private void readThirdPartyContacts(HashMap<Integer, Contact> contactsMap, ContentResolver cr,
                                        HashMap<String, Contact> shortNumberContactsMap, String appName) {
        try {
            String phone;
            Cursor pCur = cr.query(ContactsContract.RawContacts.CONTENT_URI, new String[]{"display_name", "sync1", "contact_id"}, "account_type = '" + appName + "'", null, null);
            if (pCur != null) {
                while (pCur.moveToNext()) {
                    phone = pCur.getString(1);
                    if (phone != null && phone.length() != 0) {
                        phone = parseIntToString(phone);
                        if (phone == null || phone.length() == 0) {
                            continue;
                        }
                        String shortPhone = phone;
                        // For sync1 "15551234@x" the short number is "15551234" and the shown
                        // number "+15551234".
                        phone = "+" + phone;
                        if (shortNumberContactsMap.containsKey(shortPhone)) {
                            continue;
                        }
                        String name = pCur.getString(0);
                        Contact contact = contactsMap.get(pCur.getInt(2));
                        if (contact == null) {
                            contact = new Contact();
                            contact.mFirstName = name;
                            contact.mLastName = "";
                            contact.id = pCur.getInt(2);
                            contactsMap.put(contact.id, contact);
                        }

                        PhoneNumber phoneNumber = PhoneNumber.mobile(phone, shortPhone);

                        contact.getPhoneList().add(phoneNumber);
                        shortNumberContactsMap.put(shortPhone, contact);
                    }
                }
                pCur.close();
            }
        } catch (Exception ignore) {
            //ignore
        }
    }

    /**
     * Returns the first digit run or null if there is none; "ab12cd34" gives "12".
     */
    private static String parseIntToString(String str) {
        Matcher matcher = PATTERN.matcher(str);
        String found = null;
        if (matcher.find()) {
            found = matcher.group(0);
        }
        return found;
    }
}
