/*
 * Shows a table of icon views that start hidden and shrunken, then pop into place one after
 * another. init inflates the grid and collects every cell found directly inside each TableRow,
 * setting each one to alpha 0 and scale 0.3. animateImages, which SetupInto2ViewHolder calls once,
 * animates every collected cell back to full opacity and size.
 */
package org.mimerel.keyboard;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.R;

public class SocialNetworksView extends FrameLayout {
    List<View> mImages = new ArrayList<>();

    public SocialNetworksView(Context context) {
        super(context);
        init();
    }

    public SocialNetworksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SocialNetworksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SocialNetworksView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.social_app_grid, this);

        TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);

        for (int i = 0; i < tableLayout.getChildCount(); i++) {
            View childAt = tableLayout.getChildAt(i);
            // Only TableRow children are scanned for cells; any other direct child of the table is
            // neither collected nor hidden.
            if (childAt instanceof TableRow) {
                for (int j = 0; j < ((TableRow) childAt).getChildCount(); j++) {
                    View v = ((TableRow) childAt).getChildAt(j);
                    mImages.add(v);
                    v.setAlpha(0.0f);
                    v.setScaleX(0.3f);
                    v.setScaleY(0.3f);
                }
            }
        }
    }

    public void animateImages() {

        int index = 0;
        for (View view : mImages) {
            AnimatorSet set = new AnimatorSet();

            set.playTogether(
                    ObjectAnimator.ofFloat(view, "alpha", 1.0f),
                    ObjectAnimator.ofFloat(view, "scaleX", 1.0f),
                    ObjectAnimator.ofFloat(view, "scaleY", 1.0f)
            );

            set.setInterpolator(new OvershootInterpolator());
            set.setDuration(700);
            // Start times are staggered by list order: index 0 waits 100ms and index 4 waits
            // 140ms, so cells appear in row-major order while each runs for 700ms with an
            // overshoot.
            set.setStartDelay(100 + 10 * index);
            set.start();
            index++;
        }
    }
}
