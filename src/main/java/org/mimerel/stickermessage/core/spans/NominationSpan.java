/*
 * A StyleSpan with the normal typeface: it changes no visible styling and serves only as a
 * position marker.
 */
package org.mimerel.stickermessage.core.spans;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class NominationSpan extends StyleSpan {

    public NominationSpan() {
        super(Typeface.NORMAL);
    }

}
