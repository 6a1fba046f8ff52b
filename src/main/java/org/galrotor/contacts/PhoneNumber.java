/*
 * Holds a phone number as read, its normalized short form and a type label, built only through the
 * two factories. Equality and hash code use only the short form, so two numbers written
 * differently but normalized alike are equal and collapse to one entry in a HashSet.
 */
package org.galrotor.contacts;

@SuppressWarnings("WeakerAccess")
public class PhoneNumber {
    String mPhone;
    String mShortPhone;
    String mType;

    public static PhoneNumber mobile(String phone, String shortPhone) {
        return new PhoneNumber(phone, shortPhone, "Mobile");
    }

    public static PhoneNumber with(String phone, String shortPhone, String type) {
        return new PhoneNumber(phone, shortPhone, type);
    }

    private PhoneNumber(String phone, String shortPhone, String type) {
        mPhone = phone;
        mShortPhone = shortPhone;
        mType = type;
    }

    public String getShortPhone() {
        return mShortPhone;
    }

    public String getType() {
        return mType;
    }

    public String getPhone() {
        return mPhone;
    }

    @Override
    public String toString() {
        return "PhoneNumber{" +
                "mPhone='" + mPhone + '\'' +
                ", mShortPhone='" + mShortPhone + '\'' +
                ", mType='" + mType + '\'' +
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

        PhoneNumber that = (PhoneNumber) o;

        //noinspection RedundantIfStatement
        if (mShortPhone != null ? !mShortPhone.equals(that.mShortPhone) : that.mShortPhone != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null short form hashes to 0, matching equals, which treats two null short forms as
        // equal.
        return mShortPhone != null ? mShortPhone.hashCode() : 0;
    }
}
