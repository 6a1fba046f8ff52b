/*
 * Contract for a block's height ratio, read and written as a float.
 */
package org.galrotor.attributes;

public interface Attributes {

    float getHeightRatio();

    void setHeightRatio(float heightRatio);
}
