/*
 * Contact-picking base that reads the ViewDataBinderFactory from ContactBlockAttributes, which
 * subclasses use to build their list adapters.
 */
package org.galrotor.blocks;

import org.galrotor.attributes.Attributes;
import org.galrotor.attributes.interfaces.ContactBlockAttributes;
import org.galrotor.entities.ContactData;
import org.galrotor.interfaces.ViewDataBinderFactory;
import org.galrotor.util.DataCollector;

public abstract class ContactBlock extends UiInputKeyBlock<ContactData> {

    protected ViewDataBinderFactory mViewDataBinderFactory;

    public ContactBlock(DataCollector collector) {
        super(collector);
    }

    /**
     * Leaves the factory unchanged when the attributes are null or of another type.
     */
    protected void parseAttributes(Attributes attributes) {
        if (attributes != null && attributes instanceof ContactBlockAttributes) {
            mViewDataBinderFactory = ((ContactBlockAttributes) attributes).getViewDataBinderFactory();
        }
    }
}
