/*
 * Builds the plus_gif_tapped event with one boolean opened flag, which getOpened reads back as
 * null until open is called.
 */
package org.mimerel.analytics.mixpanel.events;

public class PlusGifButtonTapped extends BaseEvent {

    public PlusGifButtonTapped() {
        super("plus_gif_tapped");
    }

    public PlusGifButtonTapped open(boolean opened) {
        put("opened", opened);
        return this;
    }

    public Boolean getOpened() {
        return (Boolean) getProperties().get("opened");
    }
}
