/*
 * Daily bonus whose issued state is a timestamp stored in the gem-shared preferences under the
 * bonus type. setIssued records the current time, isIssued compares that moment's calendar day
 * with today's, and setAvailable writes 0 to clear it.
 */
package org.mimerel.entities.bonus;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import org.mimerel.entities.wallets.Wallet;
import org.mimerel.util.SharedPrefUtil;

public class DailyBonus extends BaseBonus {

    public DailyBonus(Context context, String type, String name, String description, int drawableId, long value, Wallet wallet) {
        super(context, type, name, description, drawableId, value, wallet);
    }

    @Override
    public void setIssued() {
        SharedPrefUtil.saveLong(mContext, "gem-shared", getType(), new Date().getTime());
    }

    @Override
    public boolean isIssued() {
        long savedDate = SharedPrefUtil.readLong(mContext, "gem-shared", getType(), 0);

        // A value of 0 means the bonus was never issued or was reset by setAvailable.
        if (savedDate != 0) {
            Calendar currentCalendar = Calendar.getInstance();
            Calendar savedCalendar = Calendar.getInstance();
            savedCalendar.setTimeInMillis(savedDate);

            // Day, month and year are compared in the default time zone, so a bonus issued at
            // 23:59 is available again at 00:00 the next day.
            if (currentCalendar.get(Calendar.DATE) == savedCalendar.get(Calendar.DATE)
                    && currentCalendar.get(Calendar.MONTH) == savedCalendar.get(Calendar.MONTH)
                    && currentCalendar.get(Calendar.YEAR) == savedCalendar.get(Calendar.YEAR)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setAvailable() {
        SharedPrefUtil.saveLong(mContext, "gem-shared", getType(), 0);
    }
}
