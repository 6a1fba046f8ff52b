/*
 * Shows a QR code and address for receiving an asset of the type named in the constructor
 * arguments. A RequestAssetPresenter drives the screen, pushing the bitmap, header, address and
 * progress state back through the IRequestAssetPresenterView setters. The presenter is created
 * from mType in onFragmentCreate, bound in createView only after the view fields are assigned
 * (since the setters dereference them), and resumed in onResume. Tapping the address label opens a
 * bottom sheet of items supplied by the presenter, and clicks go back to it. The presenter can in
 * turn call copyAddress, openShareIntent, startActivity or openSendFunds.
 */
package org.mimerel.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.mimerel.ISendFundsDelegate;
import org.mimerel.analytics.mixpanel.events.BaseEvent;
import org.mimerel.data.entities.wallets.Wallet;
import org.mimerel.presentation.interfaces.IRequestAssetPresenterView;
import org.mimerel.presentation.presenters.PresenterFactory;
import org.mimerel.presentation.presenters.RequestAssetPresenter;
import org.mimerel.util.Analytics;
import org.mimerel.util.ClipboardUtil;
import org.mimerel.util.Logger;
import org.mimerel.util.ShareIntentHelper;
import org.telegram.messenger.AnimationCompat.ObjectAnimatorProxy;
import org.telegram.messenger.AnimationCompat.ViewProxy;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;

public class GemsRequestAssetActivity extends BaseFragment implements IRequestAssetPresenterView {
    private final static String TAG = GemsRequestAssetActivity.class.getSimpleName();

    /**
     * Shared clipboard helper used by copyAddress.
     */
    private ClipboardUtil mClipboardUtil = ClipboardUtil.getInstance();

    /**
     * Label text saved before the first "copied" notice replaces it and restored after the delay;
     * null means no notice is pending.
     */
    private String mTapAddressOriginalText;

    /**
     * Asset type from the "type" argument, read in the constructor so it is ready when
     * onFragmentCreate builds the presenter.
     */
    private final String mType;

    public GemsRequestAssetActivity(Bundle args) {
        super(args);
        mType = args.getString("type");
        Logger.info(TAG, "type " + mType);
    }

    @Override
    public boolean onFragmentCreate() {
        setPresenter(PresenterFactory.getInstance().createRequestAssetPresenter(mType));

        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("GemsQRCode", org.mimerel.getgems.R.string.GemsQRCode));
        // The action bar stays hidden; the layout's own back image closes the fragment instead,
        // also through finishFragment(false).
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

        mImageView = (ImageView) fragmentView.findViewById(R.id.qrImageView);
        mProgressBar = (ProgressBar) fragmentView.findViewById(R.id.progressBar);
        mTapAddressTextView = (TextView) fragmentView.findViewById(R.id.textViewTapAddress);
        mHeaderTextView = (TextView) fragmentView.findViewById(R.id.headerTextView);
        mAddressTextView = (TextView) fragmentView.findViewById(R.id.addressTextView);

        mTapAddressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuOpenClick();
            }
        });

        // Shows the spinner and fades the QR image in from alpha 0 over 1000 ms while the
        // presenter produces the bitmap; needHideProgress later hides the spinner.
        mProgressBar.setVisibility(View.VISIBLE);
        ViewProxy.setAlpha(mImageView, 0);
        ObjectAnimatorProxy animator = ObjectAnimatorProxy.ofFloatProxy(mImageView, "alpha", 0, 1);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(1000);
        animator.start();

        mPresenter.initializeView(this);
        // Starts in request mode (true); this must follow initializeView because toggleAction
        // forwards to the presenter.
        toggleAction(true);


        // Records a "qr_opened" event tagged with the presenter's currency.
        Analytics.track(new BaseEvent("qr_opened").put("asset_type", ((RequestAssetPresenter) mPresenter).getCurrency()));
        
        return fragmentView;
    }

    /**
     * Builds the bottom sheet from the presenter's menu items and passes the tapped index straight
     * back to RequestAssetPresenter.onItemClick.
     */
    private void onMenuOpenClick() {
        BottomSheet.Builder builder = new BottomSheet.Builder(getParentActivity());
        builder.setItems(((RequestAssetPresenter) mPresenter).getMenuItems(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((RequestAssetPresenter) mPresenter).onItemClick(which);
            }
        });
        showDialog(builder.create());
    }


    /**
     * Alpha is set to 0 before the text changes, so the new text fades in over 1000 ms instead of
     * appearing at once.
     */
    private void animateCopyAddressText(final TextView tapAddressTextView, String text) {
        ViewProxy.setAlpha(tapAddressTextView, 0);
        tapAddressTextView.setText(text);

        ObjectAnimatorProxy animator = ObjectAnimatorProxy.ofFloatProxy(tapAddressTextView, "alpha", 0, 1);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(1000);
        animator.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.resume();
    }

    @Override
    public void setQRImage(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    @Override
    public void needHideProgress() {
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void needShowProgress(String text) {
        // The text argument is not displayed; only the spinner is made visible.
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void setHeaderText(Spannable spannable) {
        mHeaderTextView.setText(spannable);
    }

    @Override
    public void startActivity(Intent intent) {
        getParentActivity().startActivity(intent);
    }

    @Override
    public void copyAddress(String address) {
        mClipboardUtil.clip(getParentActivity(), "wallet address", address);
        // The original is saved only when none is stored, so a second copy within 2 s does not
        // capture the "copied" notice as the original. For example, copies at 0 s and 1 s both
        // keep the real label and restore it at 2 s and again at 3 s.
        if (mTapAddressOriginalText == null) {
            mTapAddressOriginalText = mTapAddressTextView.getText().toString();
        }
        final String originalText = mTapAddressOriginalText;
        animateCopyAddressText(mTapAddressTextView, LocaleController.getString("GemsCopiedToClipboard", org.mimerel.getgems.R.string.GemsCopiedToClipboard));

        // After 2000 ms the label fades back to the captured text and the pending marker is
        // cleared.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mTapAddressTextView != null) {
                    animateCopyAddressText(mTapAddressTextView, originalText);
                }
                mTapAddressOriginalText = null;
            }
        }, 2000);

        // Logs the copy with the address and the presenter's currency.
        Analytics.trackAddressCopied(address, ((RequestAssetPresenter) mPresenter).getCurrency());
    }

    @Override
    public void openShareIntent(Intent intent, String title) {
        ShareIntentHelper.getInstance(getParentActivity()).openIntent(intent, title);
    }

    @Override
    public void openSendFunds(ISendFundsDelegate delegate, Wallet wallet) {
        // Opens the send-funds screen in request-sum mode for this wallet, attaching the
        // presenter-supplied delegate before the screen is pushed.
        GemsSendFundsActivity fragment = (GemsSendFundsActivity) GemsSendFundsActivity.newRequestSumInsance(wallet);
        fragment.setDelegate(delegate);
        presentFragment(fragment);
    }

    private void toggleAction(boolean requestAsset) {
        ((RequestAssetPresenter) mPresenter).toggleAction(requestAsset);
    }

    /**
     * View fields assigned in createView before the presenter is bound.
     */
    private TextView mHeaderTextView;
    private ProgressBar mProgressBar;
    private TextView mTapAddressTextView;
    private ImageView mImageView;
    private TextView mAddressTextView;

    /**
     * Replaces the address label text; copyAddress reads this text as the original to restore.
     */
    @Override
    public void setTapAddressText(String string) {
        mTapAddressTextView.setText(string);
    }    @Override
    public void setAddressText(String address) {
        mAddressTextView.setText(address);
    }
}
