/*
 * Success result settings. The constructor sets the confirm circle drawable as the image source
 * and replaces the inherited zero background color.
 */
package org.galrotor.attributes;

import org.galrotor.R;
import org.galrotor.attributes.interfaces.SuccessBlockAttributes;

public class SuccessBlockAttributesDefault
        extends CompleteBlockAttributes
        implements SuccessBlockAttributes {

    public SuccessBlockAttributesDefault() {
        setImageViewSrc(R.drawable.pk_cofirm_clear_circle_white);
        setBackgroundColor(0xff3396cc);
    }
}
