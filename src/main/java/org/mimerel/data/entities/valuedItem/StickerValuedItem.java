/*
 * A valued item that also carries an untyped sticker document and a ValuedStickerWrapper callback.
 * It adds no logic of its own: both are plain fields exposed through setters and getters.
 */
package org.mimerel.data.entities.valuedItem;

import org.mimerel.IStickerValuedItem;
import org.mimerel.data.entities.Currency;
import org.mimerel.util.ValuedStickerWrapper;

public class StickerValuedItem extends ValuedItem implements IStickerValuedItem {
    private ValuedStickerWrapper.Callback mCallback;
    /**
     * Untyped; null until setDocument is called.
     */
    private Object mDocument;

    public StickerValuedItem(String name, double value, Currency currency) {
        super(name, value, currency);
    }

    public Object getDocument() {
        return mDocument;
    }

    public ValuedStickerWrapper.Callback getCallback() {
        return mCallback;
    }

    @Override
    public void setCallback(ValuedStickerWrapper.Callback callback) {
        mCallback = callback;
    }

    public void setDocument(Object document) {
        mDocument = document;
    }

}
