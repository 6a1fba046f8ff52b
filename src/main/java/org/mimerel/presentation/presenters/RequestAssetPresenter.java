/*
 * Runs the receive or request screen for either the BTC wallet or the gem wallet. The constructor
 * picks the wallet and its matching QR use case; initializeView shows the wallet address and a QR
 * code of the wallet's URI. Menu item 3 opens the send-funds screen with a delegate that stores a
 * payment URI and the requested coin. The next resume then redraws the QR code for that URI, puts
 * the formatted amount in the header and sets mSumIsEntered. That flag switches the menu labels
 * and the shared text to the request URI. BitmapSubscriber puts each generated bitmap on the view
 * and hides progress.
 */
package org.mimerel.presentation.presenters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.text.DecimalFormat;

import org.bitcoinj.uri.BitcoinURI;
import org.mimerel.GetGemsLib;
import org.mimerel.ISendFundsDelegate;
import org.mimerel.data.entities.CoinWrapper;
import org.mimerel.data.entities.Currency;
import org.mimerel.data.entities.GemURI;
import org.mimerel.data.entities.wallets.BtcWallet;
import org.mimerel.data.entities.wallets.GemWallet;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.domain.useCases.online.CreateAddressQr;
import org.mimerel.getgems.R;
import org.mimerel.presentation.interfaces.IRequestAssetPresenterView;
import org.mimerel.util.Logger;

import rx.Subscriber;

public class RequestAssetPresenter extends Presenter<IRequestAssetPresenterView> {

    private static final String TAG = RequestAssetPresenter.class.getSimpleName();
    private final Wallet mWallet;
    private final CreateAddressQr mCreateAddressQr;

    /**
     * Null until the send-funds delegate records an amount; resume only redraws the request while
     * it is non-null.
     */
    private String mRequestValueUri;
    private boolean mSendAction;

    private IRequestAssetPresenterView mView;
    /**
     * Set only in resume once a request URI exists, and never cleared here; it selects menu labels
     * and which text is copied or shared.
     */
    private boolean mSumIsEntered;
    private CoinWrapper mRequestCoin;
    private Context mContext;

    public RequestAssetPresenter(String walletType,
                                 CreateAddressQr gemsCreateAddressQr,
                                 CreateAddressQr bitcoinCreateAddressQr) {
        Wallet btcWallet = GetGemsLib.getInstance().getBtcWallet();
        Wallet gmsWallet = GetGemsLib.getInstance().getGemWallet();
        // A null or unmatched walletType falls back to the gem wallet, e.g. "BTC" only matches if
        // it equals the BTC wallet's currency name exactly.
        mWallet = walletType != null && walletType.equals(btcWallet.getCurrency().getName()) ? btcWallet : gmsWallet;
        // Reference comparison picks the QR use case that belongs to the chosen wallet.
        mCreateAddressQr = mWallet == btcWallet ? bitcoinCreateAddressQr : gemsCreateAddressQr;
    }

    @Override
    public void initializeView(IRequestAssetPresenterView view) {
        // Strings, resources and the package name below are read through the application context.
        mContext = view.getContext().getApplicationContext();
        mView = view;

        mView.setTapAddressText(
                mContext.getString(R.string.GemsRequestCurrencyTitle,
                mWallet.getDisplayCurrency().getSymbol().toUpperCase()));
        mView.setAddressText(mWallet.getAddress());

        showQRCode();
    }

    private void showQRCode() {
        mView.needShowProgress();
        // The progress shown above is hidden by BitmapSubscriber on completion or on error.
        mCreateAddressQr.setAddress(mWallet.getQRUriString()).execute(new BitmapSubscriber());
    }

    @Override
    public void resume() {
        if (mRequestValueUri != null) {
            Logger.info(TAG, "mRequestValueUri '%s'", mRequestValueUri);
            mCreateAddressQr.setAddress(mRequestValueUri).execute(new BitmapSubscriber());

            // Amount formatting by display currency: GEM uses "#" so 12.6 becomes "13"; BTC uses
            // "0.#####" so 0.1234567 becomes "0.12346"; other currencies use their own format
            // method. The plural display name is then appended.
            String s = mWallet.getDisplayCurrency() == Currency.GEM
                    ? new DecimalFormat("#").format(mWallet.getDoubleValue(mRequestCoin.getValue()))
                    : mWallet.getDisplayCurrency() == Currency.BTC ? new DecimalFormat("0.#####").format(mWallet.getDoubleValue(mRequestCoin.getValue())) : mWallet.getDisplayCurrency().format(mWallet.getDoubleValue(mRequestCoin.getValue()));
            s += " " + mWallet.getDisplayCurrency().getPluralDisplayName();

            mView.setTapAddressText(mContext.getString(R.string.GemsSendRequest, s));

            mSumIsEntered = true;
        }
    }

    public Currency getCurrency() {
        return mWallet.getCurrency();
    }

    public void toggleAction(boolean isSend) {

        // The header is rebuilt only when the flag changes; mSendAction starts false, so a first
        // call with false leaves the header unchanged.
        if (mSendAction != isSend) {
            Logger.info(TAG, "Toggle action %s", isSend ? "Send" : "Receive");
            mSendAction = isSend;

            String s = mWallet.getCurrencyDisplayName();
            String message = mContext.getString(R.string.GemsRequestPaymentWithQR, s);

            Spannable spannable = new SpannableString(message);

            // The span covers the first occurrence of the currency display name inside the
            // formatted message.
            int start = message.indexOf(s);
            int end = start + s.length();

            // The highlight colour resource follows the wallet type, btc for BtcWallet and gems
            // otherwise.
            int color = mContext.getResources().getColor(mWallet instanceof BtcWallet ? R.color.btc : R.color.gems);
            spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mView.setHeaderText(spannable);
        }
    }

    public void onItemClick(int position) {
        String value = mWallet.getQRUriString();
        if (value == null) value = "Error";
        // Positions match the order of the entries returned by getMenuItems.
        switch (position) {
            case 0: // Copy to clipboard
                mView.copyAddress(mSumIsEntered ? mRequestValueUri : value);
                break;

            case 1: {   // Send to chat
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, mSumIsEntered ? mRequestValueUri : value);
                // The intent is limited to this app's own package and marked with "is_address" so
                // the receiver inside the app can tell it carries an address.
                sendIntent.putExtra("is_address", true);
                sendIntent.setPackage(mContext.getPackageName());

                mView.startActivity(sendIntent);
            }
            break;
            case 2: { // other apps
                // The chooser title is formatted with the plain wallet URI, while the shared text
                // becomes the request URI once an amount is entered.
                String title = mSumIsEntered ? mContext.getString(R.string.GemsShareRequest, value) :
                        mContext.getString(R.string.GemsShareAddress, value);

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, mSumIsEntered ? mRequestValueUri : value);

                mView.openShareIntent(sendIntent, title);

            }
            break;
            case 3: { // change sum/request sum
                // The delegate only records the URI and coin; the screen is updated in resume. A
                // wallet that is neither BtcWallet nor GemWallet keeps its previous URI, but
                // mRequestCoin is still replaced.
                ISendFundsDelegate delegate = new ISendFundsDelegate() {
                    @Override
                    public void onRequestSum(CoinWrapper requestCoin) {
                        if (mWallet instanceof BtcWallet) {
                            mRequestValueUri = BitcoinURI.convertToBitcoinURI(mWallet.getAddress(), requestCoin.toBtcCoin(), null, null);
                        } else if (mWallet instanceof GemWallet) {
                            mRequestValueUri = GemURI.convertToGemzURI(mWallet.getAddress(), requestCoin.toGemCoin(), null, null);
                        }
                        mRequestCoin = requestCoin;
                    }
                };
                mView.openSendFunds(delegate, mWallet);
            }
            break;
        }
    }

    /**
     * Labels follow onItemClick's positions 0 to 3, and entries 1 to 3 switch wording once
     * mSumIsEntered is true.
     */
    public CharSequence[] getMenuItems() {
        CharSequence[] items = new CharSequence[4];
        items[0] = mContext.getString(R.string.GemsCopyAddressToClipboard);
        items[1] = mSumIsEntered ? mContext.getString(R.string.GemsSendRequestToChat) :
                mContext.getString(R.string.GemsSendAddressToChat);
        items[2] = mSumIsEntered ? mContext.getString(R.string.GemsShareRequest, "") : mContext.getString(R.string.GemsShareAddress, "");
        items[3] = mSumIsEntered ? mContext.getString(R.string.GemsChangeAmount) : mContext.getString(R.string.GemsRequestAmount);
        return items;
    }

    /**
     * Receives QR bitmaps from CreateAddressQr; a failure is only logged and hides progress,
     * leaving any earlier image in place.
     */
    class BitmapSubscriber extends Subscriber<Bitmap> {
        @Override
        public void onCompleted() {
            mView.needHideProgress();
        }

        @Override
        public void onError(Throwable e) {
            Logger.info(TAG, "QR code generation failed: %s", e);
            mView.needHideProgress();
        }

        @Override
        public void onNext(Bitmap bitmap) {
            mView.setQRImage(bitmap);
        }
    }
}
