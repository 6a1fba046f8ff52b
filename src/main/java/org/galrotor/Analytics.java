/*
 * Abstract base for analytics trackers that holds the event names for opening, closing and
 * switching to or from the keyboard view and for toggling tx mode; subclasses do the tracking.
 */
package org.galrotor;

public abstract class Analytics implements IAnalyticsEventTracker{

	public static final String OPENED_KEYBOARD_EVENT = "open_keyboard_view";

	public static final String CLOSED_KEYBOARD_EVENT = "closed_keyboard_view";

	public static final String SWITCHED_TO_KEYBOARD_EVENT = "switched_to_paykey";

	public static final String SWITCHED_FROM_KEYBOARD_EVENT = "switched_from_paykey";

	public static final String TOGGLE_OPEN_EVENT = "opened_tx_mode";

	public static final String TOGGLE_CLOSE_EVENT = "closed_tx_mode";

}
