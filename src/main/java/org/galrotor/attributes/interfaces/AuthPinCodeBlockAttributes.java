/*
 * Declares an attributes type with no members beyond Attributes.
 */
package org.galrotor.attributes.interfaces;

import org.galrotor.attributes.Attributes;

public interface AuthPinCodeBlockAttributes extends Attributes {
}
