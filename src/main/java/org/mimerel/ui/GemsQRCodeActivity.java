/*
 * Shows the receiving address and a QR code for either the BTC or the gem wallet, chosen from the
 * "type" argument, and lets the user request a specific amount. The QR bitmap is encoded on a
 * background AsyncTask and set on the UI thread while the image fades in. A bottom-sheet menu
 * copies, sends in-app, or shares either the plain wallet URI or, once an amount exists, a
 * payment-request URI. Choosing an amount opens a send-funds fragment whose delegate stores the
 * request URI and coin. onResume then redraws the QR and label from them and sets mSumIsEntered,
 * which switches the menu's wording and payloads.
 */
package org.mimerel.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.text.DecimalFormat;

import org.bitcoinj.uri.BitcoinURI;
import org.mimerel.entities.GemURI;
import org.mimerel.entities.wallets.BtcWallet;
import org.mimerel.entities.wallets.GemWallet;
import org.mimerel.entities.wallets.Wallet;
import org.mimerel.getgems.analytics.mixpanel.events.AddressCopiedEvent;
import org.mimerel.getgems.analytics.mixpanel.events.QROpenedEvent;
import org.mimerel.getgems.entities.CoinWrapper;
import org.mimerel.getgems.entities.Currency;
import org.mimerel.util.AnalyticsUtil;
import org.mimerel.util.ClipboardUtil;
import org.mimerel.util.LoggerImpl;
import org.mimerel.util.ShareIntentHelper;
import org.telegram.android.AndroidUtilities;
import org.telegram.android.AnimationCompat.ObjectAnimatorProxy;
import org.telegram.android.AnimationCompat.ViewProxy;
import org.telegram.android.LocaleController;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;

public class GemsQRCodeActivity extends BaseFragment {
    private static final String TAG = GemsQRCodeActivity.class.getSimpleName();

    /**
     * Starts false, so the first toggleAction(true) call in createView gets past its same-value
     * guard and builds the header.
     */
    private boolean sendAction;

    private ImageView imageView;
    private TextView headerTextView;
    private ProgressBar progressBar;

    /**
     * The request URI built by the amount delegate; when it is non-null, onResume redraws the
     * screen in request mode.
     */
    private String mRequestValueUri;
    private CoinWrapper mRequestCoin;

    /**
     * Set in onResume once a request URI exists. It selects request wording in the menu and makes
     * copy, send and share use mRequestValueUri instead of the wallet URI.
     */
    private boolean mSumIsEntered;
    private TextView tapAddressTextView;
    /**
     * Holds the label text from before a burst of copy animations, so that overlapping taps all
     * restore the real label rather than "copied".
     */
    private String mTapAddressOriginalText;

    public ClipboardUtil clipboardUtil = ClipboardUtil.getInstance();
    private final Wallet wallet;

    public GemsQRCodeActivity(Bundle args) {
        super(args);
        String type = args.getString("type");
        LoggerImpl.info(TAG, "type " + type);
        // A type equal to the BTC currency name selects the BTC wallet. Any other value, including
        // a missing one, falls back to the gem wallet.
        wallet = type != null && type.equals(Wallet.btc().getCurrency().getName()) ? Wallet.btc() : Wallet.gem();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("GemsQRCode",
                org.mimerel.getgems.R.string.GemsQRCode));
        // The action bar is configured but hidden, and the layout's own back image below closes
        // the fragment instead.
        actionBar.setVisibility(View.GONE);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment(false);
                }
            }
        });

        fragmentView = LayoutInflater.from(context).inflate(R.layout.gems_show_qr_layout, null);
        fragmentView.findViewById(R.id.backImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishFragment(false);
            }
        });
        imageView = (ImageView) fragmentView.findViewById(R.id.qrImageView);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
        tapAddressTextView = (TextView) fragmentView.findViewById(R.id.textViewTapAddress);
        headerTextView = (TextView) fragmentView.findViewById(R.id.headerTextView);

        final TextView addressTextView = (TextView) fragmentView.findViewById(R.id.addressTextView);
        addressTextView.setText(wallet.getAddress());
        tapAddressTextView.setText(ApplicationLoader.applicationContext.getString(
                org.mimerel.getgems.R.string.GemsRequestCurrencyTitle,
                wallet.getDisplayCurrency().getSymbol().toUpperCase()));

        toggleAction(true);

        tapAddressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuOpenClick();
            }
        });

        // The progress bar stays visible until setQRImage runs. If encoding fails no bitmap is
        // delivered, so it keeps spinning.
        progressBar.setVisibility(View.VISIBLE);
        new QRImageLoader().execute(wallet.getQRUriString());
        // The image starts fully transparent and fades to opaque over 1000 ms, independent of when
        // the bitmap arrives.
        ViewProxy.setAlpha(imageView, 0.0f);

        ObjectAnimatorProxy animator = ObjectAnimatorProxy.ofFloatProxy(imageView, "alpha", 0, 1f);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(1000);
        animator.start();

        AnalyticsUtil.track(new QROpenedEvent().type(wallet.getCurrency()));

        return fragmentView;
    }

    /**
     * The four menu entries map to indices 0 to 3 in the switch below: copy, send to chat, share,
     * and request or change the amount.
     */
    private void onMenuOpenClick() {
        BottomSheet.Builder builder = new BottomSheet.Builder(getParentActivity());
        builder.setItems(new CharSequence[]{
                        LocaleController.getString("GemsCopyAddressToClipboard", org.mimerel.getgems.R.string.GemsCopyAddressToClipboard),
                        mSumIsEntered ? getParentActivity().getString(org.mimerel.getgems.R.string.GemsSendRequestToChat) : getParentActivity().getString(org.mimerel.getgems.R.string.GemsSendAddressToChat),
                        mSumIsEntered ? getParentActivity().getString(org.mimerel.getgems.R.string.GemsShareRequest, "") : getParentActivity().getString(org.mimerel.getgems.R.string.GemsShareAddress, ""),
                        mSumIsEntered ? getParentActivity().getString(org.mimerel.getgems.R.string.GemsChangeAmount) : getParentActivity().getString(org.mimerel.getgems.R.string.GemsRequestAmount)
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The default payload is the wallet's QR URI string rather than the bare
                        // address; a null is replaced by the literal "Error".
                        String addressCopied = wallet.getQRUriString();
                        if (addressCopied == null) {
                            addressCopied = "Error";
                        }
                        switch (i) {
                            case 0:
                                clipboardUtil.clip(getParentActivity(), "wallet address", mSumIsEntered ? mRequestValueUri : addressCopied);
                                // The label text is captured before the first animation of a burst
                                // of copies replaces it, so it can be restored after 2000 ms.
                                if (mTapAddressOriginalText == null) {
                                    mTapAddressOriginalText = tapAddressTextView.getText().toString();
                                }
                                // Each delayed restore captures the value now. For example, two
                                // copies 500 ms apart both restore the same original text, at 2000
                                // ms and 2500 ms. The first restore clears the field, so a later
                                // burst captures the label afresh.
                                final String originalText = mTapAddressOriginalText;
                                animateCopyAddressText(tapAddressTextView,
                                        LocaleController.getString("GemsCopiedToClipboard", org.mimerel.getgems.R.string.GemsCopiedToClipboard));
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (tapAddressTextView != null) {
                                            animateCopyAddressText(tapAddressTextView,
                                                    originalText);
                                        }
                                        mTapAddressOriginalText = null;
                                    }
                                }, 2000); // 2 sec
                                AnalyticsUtil.track(new AddressCopiedEvent().address(addressCopied).type(wallet.getCurrency()));
                                break;
                            case 1:
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, mSumIsEntered ? mRequestValueUri : addressCopied);
                                // setPackage keeps this ACTION_SEND inside this app, and the
                                // "is_address" extra flags the text as an address for whatever
                                // receives it there.
                                intent.putExtra("is_address", true);
                                intent.setPackage(getParentActivity().getPackageName());
                                getParentActivity().startActivity(intent);
                                break;
                            case 2:
                                // The formatted sentence becomes the chooser's text through
                                // ShareIntentHelper, while the intent's EXTRA_TEXT carries only
                                // the bare URI or address.
                                String text = mSumIsEntered ? LocaleController.formatString("GemsShareRequest", org.mimerel.getgems.R.string.GemsShareRequest, mRequestValueUri)
                                        : LocaleController.formatString("", org.mimerel.getgems.R.string.GemsShareAddress, addressCopied);
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, mSumIsEntered ? mRequestValueUri : addressCopied);
                                ShareIntentHelper.getInstance(getParentActivity())
                                        .openIntent(share, text);

                                break;
                            case 3:
                                GemsNewSendFundsActivity fragment;
                                fragment = (GemsNewSendFundsActivity) GemsNewSendFundsActivity.newRequestSumInsance(wallet);
                                fragment.setDelegate(new GemsNewSendFundsActivity.Delegate() {
                                    @Override
                                    public void onRequestSum(CoinWrapper coin) {
                                        // A BTC wallet gets a BitcoinJ URI and a gem wallet a gem
                                        // URI, with no label or message. For any other wallet type
                                        // the URI stays unchanged, but the coin is still stored.
                                        if (wallet instanceof BtcWallet) {
                                            mRequestValueUri = BitcoinURI.convertToBitcoinURI(
                                                    wallet.getAddress(), coin.toBtcCoin(), null, null);
                                        } else if (wallet instanceof GemWallet) {
                                            mRequestValueUri = GemURI.convertToGemzURI(wallet.getAddress(),
                                                    coin.toGemCoin(), null, null);
                                        }
                                        mRequestCoin = coin;
                                    }
                                });
                                // The amount arrives through the delegate while the new fragment
                                // is on top, and takes effect in this fragment's onResume when the
                                // user returns.
                                presentFragment(fragment);
                                break;
                        }
                    }
                });
        showDialog(builder.create());
    }

    /**
     * Copies the bare address rather than the QR URI, and after 3000 ms puts back the fixed
     * copy-to-clipboard text, not the label that was showing before.
     */
    private void onCopyAddressClick() {
        String addressCopied = wallet.getAddress();
        if (addressCopied == null) {
            addressCopied = "Error";
        }
        clipboardUtil.clip(getParentActivity(), "wallet address", addressCopied);
        animateCopyAddressText(tapAddressTextView,
                LocaleController.getString("GemsCopiedToClipboard", org.mimerel.getgems.R.string.GemsCopiedToClipboard));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tapAddressTextView != null) {
                    animateCopyAddressText(tapAddressTextView,
                            LocaleController.getString("GemsCopyAddressToClipboard", org.mimerel.getgems.R.string.GemsCopyAddressToClipboard));
                }
            }
        }, 3000); // 3 sec
        AnalyticsUtil.track(new AddressCopiedEvent().address(addressCopied).type(wallet.getCurrency()));
    }

    /**
     * Makes the label transparent, swaps its text, and fades it in over 1000 ms; the parameter
     * shadows the field of the same name.
     */
    private void animateCopyAddressText(TextView tapAddressTextView, String gemsCopyAddressToClipboard) {
        ViewProxy.setAlpha(tapAddressTextView, 0.0f);
        tapAddressTextView.setText(gemsCopyAddressToClipboard);
        ObjectAnimatorProxy animator = ObjectAnimatorProxy.ofFloatProxy(tapAddressTextView, "alpha", 0, 1f);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(1000);
        animator.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume once an amount exists, so the QR is re-encoded each time from
        // the request URI, and mRequestCoin must be set along with it.
        if (mRequestValueUri != null) {
            LoggerImpl.info(TAG, "mRequestValueUri '%s'", mRequestValueUri);
            new QRImageLoader().execute(mRequestValueUri);
            String value;
            if (wallet.getDisplayCurrency() == Currency.GEM) {
                // The "#" pattern prints no fraction digits, so 12.6 gems becomes "13".
                value = new DecimalFormat("#").format(wallet.getDoubleValue(mRequestCoin.getValue()));
            } else if (wallet.getDisplayCurrency() == Currency.BTC) {
                // The "0.#####" pattern keeps at most five fraction digits, so 0.0012345678 BTC
                // becomes "0.00123".
                value = new DecimalFormat("0.#####").format(wallet.getDoubleValue(mRequestCoin.getValue()));
            } else {
                value = wallet.getDisplayCurrency().format(wallet.getDoubleValue(mRequestCoin.getValue()));
            }

            value += " " + wallet.getDisplayCurrency().getPluralDisplayName();
            tapAddressTextView.setText(LocaleController.formatString("GemsSendRequest", org.mimerel.getgems.R.string.GemsSendRequest, value));
            mSumIsEntered = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The hide is posted through runOnUIThread, so it always happens on the main thread.
     */
    private void stopProgressBar() {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The bitmap is set and the progress bar hidden in one UI-thread runnable, so the spinner goes
     * away only once the image is in place.
     */
    private void setQRImage(final Bitmap bitmap) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
                stopProgressBar();
            }
        });
    }

    /**
     * Encodes a string into a 150 by 150 QR bitmap off the main thread; a WriterException is
     * logged and yields null.
     */
    class QRImageLoader extends AsyncTask<String, Void, Bitmap> {
        private final static int WIDTH = 150;
        private final static int HEIGHT = 150;

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;

            String value = strings[0];
            int color = ApplicationLoader.applicationContext.getResources().getColor(R.color.header);

            MultiFormatWriter writer = new MultiFormatWriter();
            try {
                BitMatrix bm = writer.encode(value, BarcodeFormat.QR_CODE, WIDTH, HEIGHT);
                bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
                for (int i = 0; i < WIDTH; i++) {
                    for (int j = 0; j < HEIGHT; j++) {
                        // Dark modules use the header color and light ones opaque white; i is the
                        // x coordinate and j the y coordinate, covering all 22,500 pixels one by
                        // one.
                        bitmap.setPixel(i, j, bm.get(i, j) ? color : 0xFFFFFFFF);
                    }
                }
            } catch (WriterException e) {
                LoggerImpl.logException(TAG, e);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result from a failed encode is ignored, leaving the previous image, if any,
            // on screen.
            if (bitmap != null) {
                setQRImage(bitmap);
            }
        }
    }

    /**
     * Returns early if the state is unchanged. Otherwise it rebuilds the header sentence with the
     * wallet's currency name in bold and in the BTC or gems color.
     */
    private void toggleAction(boolean isSend) {
        if (sendAction == isSend) {
            return;
        }

        LoggerImpl.info(TAG, "Toggle action %s", isSend ? "Send" : "Receive");
        LoggerImpl.setString(TAG, "Toggle action " + (isSend ? "Send" : "Receive"));

        sendAction = isSend;

        final String currencyName = wallet.getCurrencyDisplayName();
        final String format = LocaleController.formatString("GemsRequestPaymentWithQR",
                org.mimerel.getgems.R.string.GemsRequestPaymentWithQR, currencyName);
        final Spannable str = new SpannableString(format);
        // The formatted sentence must contain the currency name; otherwise indexOf returns -1 and
        // setSpan rejects the range.
        final int start = format.indexOf(currencyName);
        final int end = start + currencyName.length();
        final int color = getParentActivity().getResources().getColor(wallet instanceof BtcWallet ? R.color.btc : R.color.gems);
        str.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        headerTextView.setText(str);
    }
}
