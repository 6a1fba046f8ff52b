/*
 * A transaction list that, after each addAll, counts the transactions in the current calendar
 * month and year and stores that count plus one as the next-month index. Only addAll(Collection)
 * refreshes the index; add and the other mutators leave it unchanged.
 */
package org.mimerel.data.entities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

public class TransactionList extends ArrayList<Transaction> {
	private int mNextMonthIndex;

	@Override public boolean addAll(Collection<? extends Transaction> collection) {
		boolean a = super.addAll(collection);

		int markerCount = 0;
		// Rescans the whole list, not just the new items, so earlier batches are counted too.
		for (int i = 0; i < size(); i++) {
			Calendar calendar = getMonthCalendarObject(i);
			// Transactions of the current month, e.g. 3 of them give a next-month index of 4.
			if (calendar.get(Calendar.MONTH) == Calendar.getInstance().get(Calendar.MONTH)
					&& calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
				markerCount++;
			}
		}
		this.mNextMonthIndex = markerCount + 1;

		return a;
	}

	/**
	 * Moves the transaction's timestamp to noon on the first day of its month. A null entry keeps
	 * the current time and so counts as this month.
	 */
	private Calendar getMonthCalendarObject(int position) {
		Transaction transaction = get(position);

		Calendar calendar = Calendar.getInstance();

		if (transaction != null) {
			calendar.setTimeInMillis(transaction.getTimestamp());
			calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 12, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		}

		return calendar;
	}

	public int getNextMonthIndex() {
		return mNextMonthIndex;
	}
}
