/*
 * A priced item that also carries a sticker document and the callback meant to send it; both stay
 * null until their setters run, while name, value and currency go to the base constructor.
 */
package org.mimerel.entities.valuedItem;

import org.mimerel.getgems.entities.Currency;
import org.telegram.messenger.TLRPC;

public class StickerValuedItem extends ValuedItem {

    private TLRPC.Document mDocument;
    private ValuedStickerWrapper.Callback mCallback;

    public StickerValuedItem(String name, double value, Currency currency) {
        super(name, value, currency);
    }

    public TLRPC.Document getDocument() {
        return mDocument;
    }

    public ValuedStickerWrapper.Callback getCallback() {
        return mCallback;
    }

    public void setCallback(ValuedStickerWrapper.Callback callback) {
        mCallback = callback;
    }

    public void setDocument(TLRPC.Document document) {
        mDocument = document;
    }
}
