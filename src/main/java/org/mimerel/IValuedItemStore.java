/*
 * Looks up a sticker valued item by id plus an untyped extra argument.
 */
package org.mimerel;

public interface IValuedItemStore {
    IStickerValuedItem getValuedItem(long id, Object genericArgument);
}
