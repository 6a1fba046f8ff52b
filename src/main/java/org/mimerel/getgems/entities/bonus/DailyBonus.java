/*
 * Implements a bonus that can be claimed once per calendar day. The claim time is stored in the
 * "gem-shared" preferences under the bonus type.
 */
package org.mimerel.getgems.entities.bonus;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import org.mimerel.getgems.entities.wallet.Wallet;
import org.mimerel.getgems.util.SharedPrefUtil;

public class DailyBonus extends BaseBonus {
    public DailyBonus(Context context, String type, String name, String description, int drawableId, long value, Wallet wallet) {
        super(context, type, name, description, drawableId, value, wallet);
    }

    @Override
    public void setIssued() {
        // Records the claim moment as epoch milliseconds, which isIssued later compares by
        // calendar day.
        SharedPrefUtil.saveLong(mContext, "gem-shared", this.getType(), new Date().getTime());
    }

    @Override
    public boolean isIssued() {
        // A stored 0 means never issued; it is also the value setAvailable writes, so both cases
        // read as available.
        long issueTimeMillis = SharedPrefUtil
                .readLong(mContext, "gem-shared", this.getType(), 0);

        if (issueTimeMillis == 0)
            return false;

        // Both calendars use the default time zone. A bonus claimed at 23:59 and checked at 00:01
        // the next day gives a different DAY_OF_MONTH, so the result is false.
        Calendar now = Calendar.getInstance();
        Calendar past = Calendar.getInstance();
        past.setTimeInMillis(issueTimeMillis);

        // Issued only if the stored time falls on the current calendar day
        return past.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH) &&
                past.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
                past.get(Calendar.YEAR) == now.get(Calendar.YEAR);
    }

    @Override
    public void setAvailable() {
        SharedPrefUtil.saveLong(mContext, "gem-shared", this.getType(), 0);
    }
}
