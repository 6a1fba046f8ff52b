/*
 * Failure result settings. The constructor sets the error circle drawable as the image source and
 * replaces the inherited zero background color.
 */
package org.galrotor.attributes;

import org.galrotor.R;
import org.galrotor.attributes.interfaces.FailureBlockAttributes;

public class FailureBlockAttributesDefault
        extends CompleteBlockAttributes
        implements FailureBlockAttributes {

    public FailureBlockAttributesDefault() {
        setImageViewSrc(R.drawable.pk_error_clear_circle_white_24px);
        setBackgroundColor(0xff3396cc);
    }
}
