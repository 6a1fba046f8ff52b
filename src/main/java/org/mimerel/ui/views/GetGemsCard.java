/*
 * Shows a card with a "+value" label, an action text and an icon, all tinted with one shared
 * color, and plays a click animation that runs to completion only once. All three constructors
 * call init, which reads optional XML attributes and then pushes the stored fields through the
 * public setters; the same setters also work later at runtime. animateClick runs two animator sets
 * one after the other: first the top panel slides up while the value label fades, then a check
 * image bounces in. When the second set ends, the card is marked checked and further calls do
 * nothing.
 */
package org.mimerel.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.android.AnimationCompat.AnimatorListenerAdapterProxy;
import org.telegram.android.AnimationCompat.AnimatorSetProxy;
import org.telegram.android.AnimationCompat.ObjectAnimatorProxy;
import org.telegram.messenger.R;

public class GetGemsCard extends FrameLayout {
    public interface OnClickAnimationListener {
        void onAnimationFinished();
    }

    private TextView mValueTextView;
    private TextView mActionTextView;
    private ImageView mImageView;
    private View mTopPanel;

    private ImageView mVImageView;

    private int mValueBackgroundColor;
    private int mActionTextColor;

    private String mActionText = "Action";
    private int mIconId;
    private int mValue = 25;

    private boolean mChecked;
    private boolean mRunningAnimation;

    public GetGemsCard(Context context) {
        super(context);

        init(null);
    }

    public GetGemsCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public GetGemsCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    /**
     * Views are looked up here, so a setter called before this point only stores its field, since
     * every setter null-checks its view. Defaults are applied before attributes are read, so a
     * card built in code still gets the gems color; without attributes mIconId stays 0 and
     * mActionText stays "Action".
     */
    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.card_get_gems, this);

        mValueTextView = (TextView) findViewById(R.id.valueTextView);
        mActionTextView = (TextView) findViewById(R.id.actionTextView);
        mImageView = (ImageView) findViewById(R.id.imageView);
        mVImageView = (ImageView) findViewById(R.id.vImageView);
        mTopPanel = findViewById(org.mimerel.getgems.R.id.topPanel);

        mValueBackgroundColor = getResources().getColor(R.color.gems);
        mActionTextColor = getResources().getColor(R.color.gems);

        if (attrs != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.GetGemsCard, 0, 0);
            try {
                // styleable indices: 0 = color, 1 = text, 2 = icon
                mIconId = typedArray.getResourceId(2, R.drawable.ic_invite_gems);
                mValueBackgroundColor = typedArray.getColor(0, getResources().getColor(R.color.gems));
                mActionTextColor = mValueBackgroundColor;
                // TypedArray.getString returns null when the text attribute is absent, so with
                // attributes present but no text the "Action" default is replaced by null.
                mActionText = typedArray.getString(1);
            } finally {
                // Recycling in finally returns the TypedArray even if one of the reads throws.
                typedArray.recycle();
            }
        }
        // Replays the resolved fields into the views. mActionTextColor equals
        // mValueBackgroundColor on every path above, so one setColor call covers both.
        setText(mActionText);
        setColor(mActionTextColor);
        setIcon(mIconId);
        setValue(mValue);

        // Start state for animateClick: the panel is hidden and the check image is at a tenth of
        // its size and fully transparent, ready to grow to full size.
        mTopPanel.setVisibility(View.INVISIBLE);
        mVImageView.setScaleX(0.1f);
        mVImageView.setScaleY(0.1f);
        mVImageView.setAlpha(0f);
    }

    /**
     * The label always gets a leading plus, so the default 25 shows as "+25".
     */
    public void setValue(int value) {
        mValue = value;
        if (mValueTextView != null) {
            mValueTextView.setText("+" + value);
        }
    }

    public void setIcon(int iconId) {
        mIconId = iconId;
        if (mImageView != null) {
            mImageView.setImageResource(mIconId);
        }
    }

    /**
     * One color drives three views: the value label background, the action text and the top panel.
     */
    public void setColor(int color) {
        mValueBackgroundColor = color;
        mActionTextColor = color;
        if (mValueTextView != null) {
            mValueTextView.setBackgroundColor(color);
        }
        if (mActionTextView != null) {
            mActionTextView.setTextColor(color);
        }
        if (mTopPanel != null) {
            mTopPanel.setBackgroundColor(color);
        }
    }

    public void setText(String text) {
        mActionText = text;
        if (mActionTextView != null) {
            mActionTextView.setText(text);
        }
    }

    /**
     * The guard ignores taps once the card is checked or while an animation is running, so a
     * second tap cannot restart the sequence.
     */
    public void animateClick(final OnClickAnimationListener listener) {
        if (!mChecked && !mRunningAnimation) {
            mRunningAnimation = true;
            // Shifts the panel down by the height difference, so it starts with only a strip as
            // tall as the value label showing. For example, a 120 px panel and a 40 px label start
            // 80 px down and slide to 0. Both heights come from layout, so before layout they are
            // 0 and the panel starts where it ends.
            mTopPanel.setTranslationY(mTopPanel.getHeight() - mValueTextView.getHeight());
            mTopPanel.setVisibility(View.VISIBLE);
            // Phase one, 300 ms: the panel slides to its resting place while the value label fades
            // out.
            final AnimatorSetProxy animation2 = new AnimatorSetProxy();
            animation2.playTogether(
                    ObjectAnimatorProxy.ofFloat(mTopPanel, "translationY", 0),
                    ObjectAnimatorProxy.ofFloat(mValueTextView, "alpha", 0)
            );
            animation2.setDuration(300);
            // Phase two: the check image scales from 0.1 to 1 and fades in, with a bounce easing.
            final AnimatorSetProxy animation3 = new AnimatorSetProxy();
            animation3.playTogether(
                    ObjectAnimatorProxy.ofFloat(mVImageView, "scaleX", 1),
                    ObjectAnimatorProxy.ofFloat(mVImageView, "scaleY", 1),
                    ObjectAnimatorProxy.ofFloat(mVImageView, "alpha", 1)
            );
            animation3.setInterpolator(new BounceInterpolator());
            animation3.setDuration(300);
            // The card becomes checked only when phase two ends, and only then is the listener
            // called, if one was given.
            animation3.addListener(new AnimatorListenerAdapterProxy() {
                @Override
                public void onAnimationEnd(Object animation) {
                    mChecked = true;
                    if (listener != null) {
                        listener.onAnimationFinished();
                    }
                }
            });
            // Starting phase two from phase one's end listener chains them, so the whole sequence
            // takes about 600 ms.
            animation2.addListener(new AnimatorListenerAdapterProxy() {
                @Override
                public void onAnimationEnd(Object animation) {
                    animation3.start();
                }
            });
            animation2.start();
        }
    }
}
