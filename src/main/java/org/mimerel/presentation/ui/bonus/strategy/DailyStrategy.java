/*
 * Records the issue time in milliseconds under the type key. It reports a bonus as issued only
 * while the current local date still matches that stored time.
 */
package org.mimerel.presentation.ui.bonus.strategy;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

import org.mimerel.util.SharedPrefUtil;

public class DailyStrategy implements IBonusStrategy {

    private Context mContext;

    public DailyStrategy(Context context) {
        this.mContext = context;
    }

    @Override
    public void setIssued(String type) {
        SharedPrefUtil.saveLong(mContext, "gem-shared", type, new Date().getTime());
    }

    @Override
    public boolean isIssued(String type) {
        final long time = SharedPrefUtil.readLong(mContext, "gem-shared", type, 0);
        // Zero is both the read fallback and what setAvailable writes, so it means not issued.
        if (time != 0) {
            final Calendar now = Calendar.getInstance();
            final Calendar lastTime = Calendar.getInstance();
            lastTime.setTimeInMillis(time);
            // Compares day, month and year in the default time zone, so issuing at 23:50 and
            // checking at 00:10 gives false.
            return now.get(Calendar.DATE) == lastTime.get(Calendar.DATE) &&
                    now.get(Calendar.MONTH) == lastTime.get(Calendar.MONTH) &&
                    now.get(Calendar.YEAR) == lastTime.get(Calendar.YEAR);
        }
        return false;
    }


    @Override
    public void setAvailable(String type) {
        SharedPrefUtil.saveLong(mContext, "gem-shared", type, 0);
    }
}
