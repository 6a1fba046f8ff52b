/*
 * Declares an attributes type adding only a CharSequence text setter.
 */
package org.galrotor.attributes.interfaces;

import org.galrotor.attributes.Attributes;

public interface SuccessBlockAttributes extends Attributes {

    public void setText(final CharSequence text);
}
