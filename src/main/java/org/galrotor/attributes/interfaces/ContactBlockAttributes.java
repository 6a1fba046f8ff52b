/*
 * Declares an attributes type whose only addition is a getter returning a ViewDataBinderFactory.
 */
package org.galrotor.attributes.interfaces;

import org.galrotor.attributes.Attributes;
import org.galrotor.interfaces.ViewDataBinderFactory;

public interface ContactBlockAttributes extends Attributes {

    public ViewDataBinderFactory getViewDataBinderFactory();
}
