/*
 * Builds the plus_gif_sent event with the entered phrase; getPhrase converts the stored
 * CharSequence with toString, or returns null if it is unset.
 */
package org.mimerel.analytics.mixpanel.events;

public class PlusGifSentEvent extends BaseEvent {

    public PlusGifSentEvent() {
        super("plus_gif_sent");
    }

    public PlusGifSentEvent phrase(CharSequence gifString) {
        put("phrase", gifString);
        return this;
    }

    public String getPhrase() {
        Object phrase = mProperties.get("phrase");
        return phrase != null ? phrase.toString() : null;
    }
}
