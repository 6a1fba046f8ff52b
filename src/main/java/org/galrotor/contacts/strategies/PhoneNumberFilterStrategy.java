/*
 * Filters a UserList in place, dropping each User whose phone number fully matches none of the
 * given patterns; entries of other IUser types are kept.
 */
package org.galrotor.contacts.strategies;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.galrotor.contacts.User;
import org.galrotor.contacts.UserList;
import org.galrotor.interfaces.IUser;

public class PhoneNumberFilterStrategy implements LoaderStrategy {

    private List<Pattern> mPatterns = new ArrayList<Pattern>();

    public PhoneNumberFilterStrategy(Pattern... patterns) {
        mPatterns = Arrays.asList(patterns);
    }

    @Override
    public void run(UserList list) {
        for (Iterator<IUser> it = list.iterator(); it.hasNext(); ) {
            IUser user = it.next();
            if (user instanceof User) {
                User u = (User) user;
                String phoneNumber = u.getPhoneNumber();
                if (!doesMatch(phoneNumber))
                    it.remove();
            }
        }
    }

    /**
     * True if any pattern matches the whole string (matches, not find). With no patterns it
     * returns false, so every User is removed. For example, the pattern 05\d{8} keeps 0501234567
     * but drops +972501234567.
     */
    private boolean doesMatch(String phoneNumber) {
        boolean matches = false;
        for (Pattern mPattern : mPatterns) {
            matches |= mPattern.matcher(phoneNumber).matches();
        }
        return matches;
    }
}
