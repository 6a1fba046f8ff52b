/*
 * Base for every block settings class here. It stores the height ratio, 1.0 by default, and a
 * background color that stays 0 until a subclass constructor or a caller sets it.
 */
package org.galrotor.attributes;

public class DefaultAttributes implements Attributes {

    float mHeightRatio = 1.0f;
    int mBackgroundColor;

    @Override
    public float getHeightRatio() {
        return mHeightRatio;
    }

    @Override
    public void setHeightRatio(float heightRatio) {
        mHeightRatio = heightRatio;
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

}
