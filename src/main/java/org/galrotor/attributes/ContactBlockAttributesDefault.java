/*
 * Holds the settings for a contact block: a top bar color, the background color, and a factory
 * that turns each given view into an IViewDataBinder. The constructor installs a default factory,
 * so getViewDataBinderFactory returns non-null unless null is later passed to the setter.
 */
package org.galrotor.attributes;

import android.view.View;

import org.galrotor.DefaultViewDataBinder;
import org.galrotor.attributes.interfaces.ContactBlockAttributes;
import org.galrotor.interfaces.IViewDataBinder;
import org.galrotor.interfaces.ViewDataBinderFactory;

public class ContactBlockAttributesDefault
        extends DefaultAttributes
        implements ContactBlockAttributes {

    private int mTopBarBackgroundColor = 0xff3f51b5;
    private ViewDataBinderFactory mViewDataBinderFactory;

    public ContactBlockAttributesDefault() {
        setBackgroundColor(0xffeeeeee);
        // The default factory builds a new DefaultViewDataBinder for each view it is given.
        // setViewDataBinderFactory replaces it entirely with the caller's factory.
        setViewDataBinderFactory(new ViewDataBinderFactory() {
            @Override
            public IViewDataBinder create(View view) {
                return new DefaultViewDataBinder(view);
            }
        });
    }

    public int getTopBarBackgroundColor() {
        return mTopBarBackgroundColor;
    }

    public void setTopBarBackgroundColor(int topBarBackgroundColor) {
        mTopBarBackgroundColor = topBarBackgroundColor;
    }

    public void setViewDataBinderFactory(ViewDataBinderFactory viewDataBinderFactory) {
        mViewDataBinderFactory = viewDataBinderFactory;
    }

    @Override
    public ViewDataBinderFactory getViewDataBinderFactory() {
        return mViewDataBinderFactory;
    }
}
