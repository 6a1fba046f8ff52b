/*
 * Builds a horizontal row of PromotionCardViews, one per Properties entry, with the same layout
 * arguments for each card. Each card's clicks are wired to its entry, and its completion sends it
 * back to the stale state.
 */
package org.mimerel.presentation.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import org.mimerel.util.LayoutHelper;

public class PromotionListView extends LinearLayout {
    private static final String TAG = PromotionListView.class.getSimpleName();

    public PromotionListView(Context context) {
        super(context);
        init();
    }

    public PromotionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PromotionListView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PromotionListView(Context context, AttributeSet attrs,
                             int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    public void setCards(List<PromotionCardView.Properties> list) {
        // Old cards are removed first, so calling setCards again replaces the row rather than
        // adding to it; an empty list leaves the row empty.
        removeAllViews();

        for (final PromotionCardView.Properties properties : list) {
            final PromotionCardView cardView = new PromotionCardView(getContext());
            cardView.setProperites(properties);
            addView(cardView, LayoutHelper.createLinear(0, -1, 1f));
            cardView.setStateListener(new PromotionCardView.StateListener() {
                @Override
                public void onStateChanged(View card, int state) {
                    // A card that reaches COMPLETE is sent straight back to STALE with animation,
                    // so a completion plays the check-in and then the fade-back.
                    if (state == PromotionCardView.STATE_COMPLETE) {
                        cardView.setState(PromotionCardView.STATE_STALE, true);
                    }
                }
            });
            cardView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the list's own entry, which for a PropertyAdapter stays the adapter
                    // even after animateNext changes the card's properties.
                    properties.performOnClick(cardView);
                }
            });
        }

        requestLayout();
    }
}
