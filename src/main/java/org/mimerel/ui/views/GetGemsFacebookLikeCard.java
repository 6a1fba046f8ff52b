/*
 * A gems card that holds a Facebook LikeView bound to one fixed page and lets code trigger a like
 * without the user tapping the widget. init runs after the parent constructor, so the card layout
 * already exists. The LikeView is created hidden and is not added to this card here. toggleLike
 * reaches into the LikeView's children and clicks its LikeButton.
 */
package org.mimerel.ui.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.share.internal.LikeButton;
import com.facebook.share.widget.LikeView;

public class GetGemsFacebookLikeCard extends GetGemsCard {
    private LikeView mLikeView;

    public GetGemsFacebookLikeCard(Context context) {
        super(context);

        init();
    }

    public GetGemsFacebookLikeCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public GetGemsFacebookLikeCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        mLikeView = new LikeView(getContext());
        mLikeView.setVisibility(View.INVISIBLE);
        mLikeView.setObjectIdAndType(
                "352689041546266",
                LikeView.ObjectType.PAGE);
    }

    /**
     * Assumes the LikeView's first child is a ViewGroup; otherwise the cast throws. Only the first
     * LikeButton found is clicked. callOnClick is not available below API 15, so performClick is
     * used there.
     */
    public void toggleLike() {
        final ViewGroup viewGroup = (ViewGroup) mLikeView.getChildAt(0);
        for (int i = 0; i < viewGroup.getChildCount(); ++i) {
            final View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof LikeButton) {
                if (Build.VERSION.SDK_INT < 15) {
                    childAt.performClick();
                } else {
                    childAt.callOnClick();
                }
                break;
            }
        }
    }
}
