/*
 * Declares an attributes type whose one addition sets CharSequence text.
 */
package org.galrotor.attributes.interfaces;

import org.galrotor.attributes.Attributes;

public interface InProgressBlockAttributes extends Attributes {

    public void setText(final CharSequence text);
}
