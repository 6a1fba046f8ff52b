/*
 * Declares an attributes type adding one setter for CharSequence text.
 */
package org.galrotor.attributes.interfaces;

import org.galrotor.attributes.Attributes;

public interface FailureBlockAttributes extends Attributes {

    public void setText(final CharSequence text);
}
