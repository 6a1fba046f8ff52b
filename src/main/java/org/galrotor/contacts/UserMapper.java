/*
 * Copies a Contact's names and photo URI, plus a given phone number, into a User, and fills in a
 * name from the number when the contact has none.
 */
package org.galrotor.contacts;

import android.text.TextUtils;

/**
 * This class contains mapping methods to transform {@link Contact} to {@link User}
 */
class UserMapper {

    static User toUser(Contact contact, PhoneNumber phoneNumber) {
        return toUser(new User(), contact, phoneNumber);
    }

    static User toUser(User user, Contact contact, PhoneNumber phoneNumber) {
        String firstName = contact.mFirstName;
        String lastName = contact.mLastName;
        if(TextUtils.isEmpty(firstName)) firstName = "";
        if(TextUtils.isEmpty(lastName)) lastName = "";
        // Must come before the name checks, which read the number back through getPhoneNumber.
        user.setPhoneNumber(phoneNumber);
        String fullname = String.format("%s %s", firstName, lastName);
        // With both names empty the format gives " ", so the name falls back to "+" and the
        // number, or the method returns null when there is no number either. With "Ann" and "",
        // the format gives "Ann ", which setFullName trims to "Ann".
        if(TextUtils.isEmpty(fullname.trim())) {
            if(TextUtils.isEmpty(user.getPhoneNumber())) {
                return null;
            } else {
                fullname = "+" + user.getPhoneNumber();
            }
        }
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setFullName(fullname);
        user.setThumbnailPhotoUri(contact.mThumbnailPhotoUri);
        return user;
    }
}
