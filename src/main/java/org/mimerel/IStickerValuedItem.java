package org.mimerel;

import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.util.ValuedStickerWrapper;

public interface IStickerValuedItem extends IValuedItem {
    /**
     * String representation of the value, exactly like how it should be presented
     */
    String getValueString(Wallet bitcoinWallet);

    void setCallback(ValuedStickerWrapper.Callback callback);
}
