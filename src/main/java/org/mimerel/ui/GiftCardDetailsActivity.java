/*
 * Shows one gift card product passed in through the launching intent and lets the user buy it
 * through a presenter. launch() stores the image URL and the item in the intent and starts a
 * shared-element transition on the image. onCreate reads both back, fills the text views, and when
 * the shared element starts it fades and slides the two layouts in before popping in the price
 * button. Tapping that button hands the item to the presenter. The view-interface methods below
 * manage a single progress dialog held in progressDialog, show error dialogs, and show a success
 * dialog whose confirmation relabels the button with a flip animation.
 */
package org.mimerel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.mimerel.analytics.mixpanel.events.BaseEvent;
import org.mimerel.data.entities.Currency;
import org.mimerel.presentation.interfaces.IGiftCardDetailsPresenterView;
import org.mimerel.presentation.presenters.GiftCardsDetailsPresenter;
import org.mimerel.presentation.presenters.PresenterFactory;
import org.mimerel.presentation.ui.items.ProductPurchaseItem;
import org.mimerel.ui.dialogs.BaseGemsDialog;
import org.mimerel.ui.dialogs.ErrorDialog;
import org.mimerel.ui.dialogs.SuccessDialog;
import org.mimerel.util.Analytics;
import org.mimerel.util.Logger;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.AnimationCompat.AnimatorListenerAdapterProxy;
import org.telegram.messenger.AnimationCompat.AnimatorSetProxy;
import org.telegram.messenger.AnimationCompat.ObjectAnimatorProxy;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

public class GiftCardDetailsActivity extends AppCompatActivity implements IGiftCardDetailsPresenterView {
    private static final String TAG = GiftCardDetailsActivity.class.getSimpleName();

    /**
     * Serves both as the intent extra key for the image URL and as the shared-element transition
     * name. launch() passes it to makeSceneTransitionAnimation and onCreate gives it to the
     * details image, so the framework can match the two views.
     */
    public static final String EXTRA_IMAGE = "PurchaseItemDetailsActivity:image";

    private TextView mActionTextView;
    private MaterialDialog progressDialog;
    private ProductPurchaseItem mProductPurchaseItem;
    private GiftCardsDetailsPresenter mPresenter;
    private Toolbar mToolbar;

    /**
     * The item must be non-null because getBigImageUrl is called on it. It travels under the key
     * "item", the same key onCreate reads it back with.
     */
    public static void launch(Activity context, ImageView view, ProductPurchaseItem productPurchaseItem) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, view, EXTRA_IMAGE);

        Intent intent = new Intent(context, GiftCardDetailsActivity.class);
        intent.putExtra(EXTRA_IMAGE, productPurchaseItem.getBigImageUrl());
        intent.putExtra("item", productPurchaseItem);
        ActivityCompat.startActivity(context, intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it applies to the window and to the views
        // inflated afterwards.
        setTheme(R.style.DetailsTheme);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_item_details);

        mProductPurchaseItem = (ProductPurchaseItem) getIntent().getSerializableExtra("item");

        // A missing item is only checked here for analytics; the activity finishes further down
        // once the views are looked up.
        if(mProductPurchaseItem != null){
            Analytics.trackGiftCardViewed(mProductPurchaseItem.getName());
        }

        ImageView image = (ImageView) findViewById(org.mimerel.getgems.R.id.imageView);
        ViewCompat.setTransitionName(image, EXTRA_IMAGE);

        String imageUrl = getIntent().getStringExtra(EXTRA_IMAGE);
        Picasso.with(this).load(imageUrl).into(image);

        final View detailsLayout = findViewById(R.id.detailsLayout);
        final View termsLayout = findViewById(R.id.termsLayout);
        TextView mNameTextView = (TextView) findViewById(R.id.nameTextView);
        TextView mDescriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
        TextView termsHeaderTextView = (TextView) findViewById(R.id.termsHeaderTextView);
        TextView termsContentTextView = (TextView) findViewById(R.id.termsContentTextView);
        mActionTextView = (TextView) findViewById(org.mimerel.getgems.R.id.actionTextView);
        mActionTextView.setTypeface(AndroidUtilities.getTypeface("fonts/Roboto-MediumItalic.ttf"));


        // Nothing to show without an item
        if (mProductPurchaseItem == null) {
            finish();
            return;
        }

        getAdditionalInformation(termsContentTextView);

        mNameTextView.setText(mProductPurchaseItem.getName());
        mDescriptionTextView.setText(mProductPurchaseItem.getDescription());

        termsHeaderTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        termsContentTextView.setMovementMethod(new ScrollingMovementMethod());

        Currency displayCurrency = mProductPurchaseItem.getDisplayCurrency();

        // The raw value is converted by the item's display currency, formatted, and followed by a
        // space and the currency's plural name.
        mActionTextView.setText(displayCurrency.format(displayCurrency.getDoubleValue(mProductPurchaseItem.getValue())) + " " + displayCurrency.getPluralDisplayName());
        mActionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionClick(mProductPurchaseItem);
            }
        });

        // On shared-element start both layouts are made fully transparent at once, so they are not
        // seen at their final position before animateEnter slides them in.
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementStart(sharedElementNames, sharedElements, sharedElementSnapshots);
                Logger.info(TAG, "onSharedElementStart");

                detailsLayout.setAlpha(0);
                termsLayout.setAlpha(0);

                animateEnter(detailsLayout, termsLayout);
            }

            @Override
            public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                super.onSharedElementEnd(sharedElementNames, sharedElements, sharedElementSnapshots);
                Logger.info(TAG, "onSharedElementEnd");
            }
        });

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is optional in the layout. When it is present, its back icon simply finishes
        // the activity and the action bar title is set to empty.
        if(mToolbar!=null) {
            try {
                setSupportActionBar(mToolbar);
            }catch (Exception e){
                Logger.logException(TAG, e);
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolbar.setNavigationIcon(R.drawable.ic_ab_back);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            getSupportActionBar().setTitle("");
        }

        // The presenter is created only after every view is set up and the item is known to be
        // non-null, then bound to this activity as its view.
        mPresenter = PresenterFactory.getInstance().createGiftCardsDetailsPresenter();
        mPresenter.initializeView(this);
    }

    /**
     * Purchasing is left to the presenter; this method only forwards the item loaded in onCreate.
     */
    private void onActionClick(ProductPurchaseItem item) {
        mPresenter.buyProduct(item);
    }

    /**
     * The flip animation starts only from the dialog's positive button, not when the dialog
     * appears.
     */
    private void notifySuccess() {
        SuccessDialog dialog = new SuccessDialog(this, getString(org.mimerel.getgems.R.string.GemsCouponInTransactionScreen), getString(org.mimerel.getgems.R.string.GemsPurchaseSuccess));
        dialog.setListener(new BaseGemsDialog.PositiveClickListener() {
            @Override
            public void onPositive() {
                animateSuccess();
            }
        }).show();
    }

    /**
     * Two 300 ms phases, 600 ms in total: the button first shrinks horizontally to 0.01. While it
     * is almost invisible, its background and text switch to the purchased state, and then it
     * widens back to 1. set2 is built before the listener is added so the end callback can start
     * it.
     */
    private void animateSuccess() {
        final AnimatorSetProxy set =  new AnimatorSetProxy();
        ObjectAnimatorProxy scaleX = ObjectAnimatorProxy.ofFloat(mActionTextView, "scaleX", 0.01f);
        set.playTogether(scaleX);
        set.setDuration(300);

        final AnimatorSetProxy set2 =  new AnimatorSetProxy();
        ObjectAnimatorProxy scaleX2 = ObjectAnimatorProxy.ofFloat(mActionTextView, "scaleX", 1f);
        set2.playTogether(scaleX2);
        set2.setDuration(300);

        set.addListener(new AnimatorListenerAdapterProxy() {
            @Override
            public void onAnimationEnd(Object animation) {
                mActionTextView.setBackgroundResource(org.mimerel.getgems.R.color.purchase_success);
                mActionTextView.setText(org.mimerel.getgems.R.string.Purchased);
                set2.start();
            }
        });
        set.start();
    }

    /**
     * Fills the terms text. It does nothing if the item or the view is null.
     */
    private void getAdditionalInformation(TextView view){
        if(mProductPurchaseItem == null || view == null) return;

        view.setText(mProductPurchaseItem.getTermsAndConditions());
    }

    private void animateEnter(final View detailsLayout, final View termsLayout){

        // Posting defers the setup until the layout pass has measured the views. Before that
        // getHeight would return 0, so the start offsets would have no effect.
        detailsLayout.post(new Runnable() {
            @Override
            public void run() {
                mActionTextView.setAlpha(0);
                mActionTextView.setScaleX(0.1f);
                mActionTextView.setScaleY(0.1f);

                // Details start one full height above their place and terms one full height below.
                // For example, a details layout 400 px tall starts at translationY -400 and
                // animates to 0.
                detailsLayout.setTranslationY(-detailsLayout.getHeight());
                termsLayout.setTranslationY(termsLayout.getHeight());

                final AnimatorSetProxy set =  new AnimatorSetProxy();
                ObjectAnimatorProxy movecards = ObjectAnimatorProxy.ofFloat(detailsLayout, "translationY", 0);
                ObjectAnimatorProxy showcards = ObjectAnimatorProxy.ofFloat(detailsLayout, "alpha", 1);
                ObjectAnimatorProxy movepanel = ObjectAnimatorProxy.ofFloat(termsLayout, "translationY", 0);
                ObjectAnimatorProxy showpanel = ObjectAnimatorProxy.ofFloat(termsLayout, "alpha", 1);
                // All four moves and fades run together for 500 ms. They use the
                // AccelerateInterpolator set just before start.
                set.playTogether(movecards, showcards, movepanel, showpanel);
                set.setDuration(500);

                // The button appears only after the layouts have settled: alpha from 0 to 1 and
                // scale from 0.1 to 1 over 400 ms. The whole entrance therefore takes about 900
                // ms.
                set.addListener(new AnimatorListenerAdapterProxy() {
                    @Override
                    public void onAnimationEnd(Object animation) {
                        super.onAnimationEnd(animation);

                        final AnimatorSetProxy set2 =  new AnimatorSetProxy();
                        ObjectAnimatorProxy showButton = ObjectAnimatorProxy.ofFloat(mActionTextView, "alpha", 1);
                        ObjectAnimatorProxy scaleX = ObjectAnimatorProxy.ofFloat(mActionTextView, "scaleX", 1f);
                        ObjectAnimatorProxy scaleY = ObjectAnimatorProxy.ofFloat(mActionTextView, "scaleY", 1f);
                        set2.playTogether(showButton, scaleX, scaleY);
                        set2.setDuration(400);
                        set2.start();
                    }
                });

                set.setInterpolator(new AccelerateInterpolator());
                set.start();
            }
        });

    }

    @Override
    public void needShowProgress() {
        // Default progress title, taken from the localized "GemsSendingCurrency" string.
        needShowProgress(LocaleController.getString("GemsSendingCurrency", org.mimerel.getgems.R.string.GemsSendingCurrency));
    }

    @Override
    public void needShowErrorAlert(int errorMessageId) {
        needShowErrorAlert(getContext().getString(errorMessageId));
    }

    /**
     * Removing the click listener stops a second purchase from being started from the same button.
     */
    @Override
    public void showSuccessDialog() {
        notifySuccess();
        mActionTextView.setOnClickListener(null);
    }

    @Override
    public void needShowProgress(String message) {
        // At most one progress dialog exists at a time. Calls made while one is held are ignored
        // until needHideProgress clears the field.
        if (progressDialog != null) {
            return;
        }

        if(isFinishing()){
            return;
        }

        progressDialog = new MaterialDialog.Builder(this)
                .title(message)
                .progress(true, 0)
                .build();

        // Neither touching outside nor the back key can dismiss it; only needHideProgress removes
        // it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        if(!isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    public void trackEvent(BaseEvent event) {
        Analytics.track(event);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Any exception from dismiss is logged. The field is cleared regardless, so a later
     * needShowProgress can build a fresh dialog.
     */
    @Override
    public void needHideProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                FileLog.e("tmessages", e);
            }
            progressDialog = null;
        }
    }

    @Override
    public void needShowErrorAlert(String message) {
        needShowErrorAlert(message, null);
    }

    /**
     * The presenter's arguments are the intent extras, that is, the image URL and the "item"
     * entry.
     */
    @Override
    public Bundle getArguments() {
        return getIntent().getExtras();
    }

    /**
     * The progress dialog is dismissed before the activity is destroyed so it is not left attached
     * to a dead window.
     */
    @Override
    protected void onDestroy() {
        needHideProgress();
        super.onDestroy();
    }

    /**
     * A null message shows nothing. The caller's listener is optional, and positive and negative
     * clicks are forwarded only when one was given.
     */
    public void needShowErrorAlert(String message, final BaseGemsDialog.PositiveClickListener listener) {
        if (message == null) {
            return;
        }
        ErrorDialog dialog = new ErrorDialog(this, message, LocaleController.getString("Error", org.mimerel.getgems.R.string.Error));
        dialog.setListener(new BaseGemsDialog.PositiveClickListener() {
            @Override
            public void onPositive() {
                if (listener != null) {
                    listener.onPositive();
                }
            }

            @Override
            public void onNegative() {
                if (listener != null) {
                    listener.onNegative();
                }
            }
        }).show();
    }
}
