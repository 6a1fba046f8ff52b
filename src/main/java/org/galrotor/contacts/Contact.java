/*
 * Holds one phone-book contact: its id, first and last name, photo URI and a set of phone numbers.
 * Equality and hash code use only the id, so two instances with the same id are equal whatever
 * names or numbers they hold.
 */
package org.galrotor.contacts;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"WeakerAccess", "unused"})
class Contact {


    public int id;

    // A HashSet of PhoneNumber, which compares by short form only, so adding a second number with
    // an equal short form keeps the first one.
    public Set<PhoneNumber> mList = new HashSet<>();
    public String mFirstName;
    public String mLastName;
    public String mThumbnailPhotoUri;

    @Override
    public String toString() {
        return "Contact{" +
                "id=" + id +
                ", mList=" + mList +
                ", mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mThumbnailPhotoUri='" + mThumbnailPhotoUri + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Contact contact = (Contact) o;

        //noinspection RedundantIfStatement
        if (id != contact.id) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public Set<PhoneNumber> getPhoneList() {
        return mList;
    }
}
