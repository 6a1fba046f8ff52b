/*
 * Dismissible tutorial banner for one of five app sections, each with its own message and its own
 * flag in the "gem-shared" preferences. The banner starts hidden, and callers check needToShow
 * before calling show. Tapping the banner or its cancel area stores false for the section and runs
 * a one-shot close animation. That is a circular reveal on API 21 and above and a scale-and-fade
 * below, and the cancel listener is called when it ends. resetShow turns all five flags back on.
 */
package org.mimerel.ui.views;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.mimerel.getgems.R;
import org.mimerel.util.SharedPrefUtil;
import org.telegram.android.AndroidUtilities;
import org.telegram.android.AnimationCompat.AnimatorListenerAdapterProxy;
import org.telegram.android.AnimationCompat.AnimatorSetProxy;
import org.telegram.android.AnimationCompat.ObjectAnimatorProxy;

@SuppressWarnings("FieldCanBeLocal")
public class GemsTutorialBanner extends LinearLayout {
    private static final String TAG = GemsTutorialBanner.class.getSimpleName();

    /**
     * Section types; each value is also part of the preference key built by createKeyName.
     */
    public final static int WALLET_TYPE = 1;
    public final static int CHATS_TYPE = 2;
    public final static int CONTACTS_TYPE = 3;
    public final static int SHOP_TYPE = 4;
    public final static int SETTINGS_TYPE = 5;

    private OnCancelListener mOnCancelListener;
    /**
     * Set on the first close and never cleared, so later taps cannot start a second animation or a
     * second onCancel.
     */
    private boolean mAnimatingCancel;

    private int mMessageId;
    private int mBackgroundColorId;
    /**
     * Preference key for this banner's section, for example "GemsTutorialBanner1_key" for
     * WALLET_TYPE.
     */
    private final String mTypeKey;

    public interface OnCancelListener {
        void onCancel();
    }

    public GemsTutorialBanner(Context context, int type) {
        super(context);

        // An unlisted type leaves both ids at 0, so init keeps the layout's own text and
        // background.
        switch (type) {
            case WALLET_TYPE:
                mMessageId = R.string.GemsWalletTutorial;
                mBackgroundColorId = org.telegram.messenger.R.color.fab_main;
                break;
            case CHATS_TYPE:
                mMessageId = R.string.GemsChatsTutorial;
                mBackgroundColorId = org.telegram.messenger.R.color.fab_main;
                break;
            case CONTACTS_TYPE:
                mMessageId = R.string.GemsContactsTutorial;
                mBackgroundColorId = org.telegram.messenger.R.color.fab_main;
                break;
            case SHOP_TYPE:
                mMessageId = R.string.GemsShopTutorial;
                mBackgroundColorId = org.telegram.messenger.R.color.fab_main;
                break;
            case SETTINGS_TYPE:
                mMessageId = R.string.GemsSettingsTutorial;
                mBackgroundColorId = org.telegram.messenger.R.color.fab_main;
                break;
        }

        mTypeKey = createKeyName(type);

        // init reads mMessageId and mBackgroundColorId, so it must run after the switch assigns
        // them.
        init();

        // Stays hidden until show() is called.
        setVisibility(GONE);
    }

    private void init() {
        inflate(getContext(), org.telegram.messenger.R.layout.gems_tutorial_banner, this);

        TextView titleTextView = (TextView) findViewById(org.telegram.messenger.R.id.textViewTitle);
        titleTextView.setTypeface(AndroidUtilities.getTypeface("fonts/Roboto-Light.ttf"));

        if (mMessageId != 0) {
            titleTextView.setText(mMessageId);
        }
        if (mBackgroundColorId != 0) {
            findViewById(org.telegram.messenger.R.id.layoutFront).setBackgroundResource(mBackgroundColorId);
        }

        findViewById(org.telegram.messenger.R.id.buttonCancel);
        final View cancelLayout = findViewById(org.telegram.messenger.R.id.cancelLayout);

        cancelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick(cancelLayout);
            }
        });


        // A tap anywhere on the banner closes it the same way as a tap on the cancel area.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClick(cancelLayout);
            }
        });
    }

    private void onCloseClick(View cancelLayout) {
        // The flag is written before animating, so the banner stays dismissed even if the
        // animation never finishes.
        SharedPrefUtil.saveBoolean(getContext(), "gem-shared", mTypeKey, false);
        animateClose(cancelLayout);
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.mOnCancelListener = onCancelListener;
    }

    public boolean needToShow() {
        // Defaults to true, so a section's banner keeps showing until it has been closed once.
        boolean readBoolean = SharedPrefUtil.readBoolean(getContext(), "gem-shared", mTypeKey, true);
        return readBoolean;
    }

    public static void resetShow(Context context) {
        SharedPrefUtil.saveBoolean(context, "gem-shared", createKeyName(WALLET_TYPE), true);
        SharedPrefUtil.saveBoolean(context, "gem-shared", createKeyName(CHATS_TYPE), true);
        SharedPrefUtil.saveBoolean(context, "gem-shared", createKeyName(CONTACTS_TYPE), true);
        SharedPrefUtil.saveBoolean(context, "gem-shared", createKeyName(SHOP_TYPE), true);
        SharedPrefUtil.saveBoolean(context, "gem-shared", createKeyName(SETTINGS_TYPE), true);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void animateClose(View cancelLayout) {
        // Neither animation path changes visibility; after the animation ends, the cancel listener
        // decides what happens to the banner.
        if (mAnimatingCancel) {
            return;
        }

        mAnimatingCancel = true;
        if (Build.VERSION.SDK_INT >= 21) {
            animateReveal(cancelLayout);
        } else {
            animateLegacy(cancelLayout);
        }
    }

    @TargetApi(21)
    private void animateReveal(View cancelLayout) {
        // The circle is centered 10dp in from the cancel layout's position and shrinks from the
        // larger banner side to 0 over 500 ms; a 600 by 200 banner starts at radius 600.
        int cx = (int) cancelLayout.getX() + AndroidUtilities.dp(10);
        int cy = (int) cancelLayout.getY() + AndroidUtilities.dp(10);
        int finalRadius = Math.max(getWidth(), getHeight());

        Animator animation = ViewAnimationUtils.createCircularReveal(GemsTutorialBanner.this, cx, cy, finalRadius, 0);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animation.setDuration(500);
        animation.start();
    }

    private void animateLegacy(View cancelLayout) {
        // Pivot at the top-right corner, so the banner shrinks toward that corner to 10% while
        // fading out over 300 ms.
        setPivotX(getWidth());
        setPivotY(0);

        AnimatorSetProxy animatorSet = new AnimatorSetProxy();
        animatorSet.playTogether(
                ObjectAnimatorProxy.ofFloat(GemsTutorialBanner.this, "scaleX", 0.1f),
                ObjectAnimatorProxy.ofFloat(GemsTutorialBanner.this, "scaleY", 0.1f),
                ObjectAnimatorProxy.ofFloat(GemsTutorialBanner.this, "alpha", 0.0f)
        );
        animatorSet.addListener(new AnimatorListenerAdapterProxy() {
            @Override
            public void onAnimationEnd(Object animation) {
                super.onAnimationEnd(animation);
                if (mOnCancelListener != null) {
                    mOnCancelListener.onCancel();
                }
            }
        });
        animatorSet.setDuration(300);
        animatorSet.start();
    }


    /**
     * Used by both the instance key and resetShow, so both address the same preference entries.
     */
    private static String createKeyName(int type) {
        return String.format("GemsTutorialBanner%s_key", type);
    }
}
