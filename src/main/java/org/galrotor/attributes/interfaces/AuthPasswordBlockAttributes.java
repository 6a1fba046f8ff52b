/*
 * Declares an attributes type that adds no members to Attributes.
 */
package org.galrotor.attributes.interfaces;

import org.galrotor.attributes.Attributes;

public interface AuthPasswordBlockAttributes extends Attributes {
}
