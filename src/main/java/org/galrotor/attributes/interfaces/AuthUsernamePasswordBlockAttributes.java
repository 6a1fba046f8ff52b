/*
 * Declares an attributes type that adds nothing to Attributes.
 */
package org.galrotor.attributes.interfaces;

import org.galrotor.attributes.Attributes;

public interface AuthUsernamePasswordBlockAttributes extends Attributes {
}
