/*
 * View contract for a screen that shows a wallet address. The presenter sets the header text, a QR
 * bitmap and the address texts, asks the view to copy the address or share it through an Intent,
 * and can open a send-funds flow for a Wallet with a delegate.
 */
package org.mimerel.presentation.interfaces;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;

import org.mimerel.ISendFundsDelegate;
import org.mimerel.data.entities.wallets.Wallet;

public interface IRequestAssetPresenterView extends IPresenterView {
    void setHeaderText(Spannable spannableString);
    void setQRImage(Bitmap bitmap);
    void setTapAddressText(String address);
    void setAddressText(String address);
    void copyAddress(String address);
    void openShareIntent(Intent intent, String title);
    void startActivity(Intent intent);
    void openSendFunds(final ISendFundsDelegate delegate, final Wallet wallet);
}
