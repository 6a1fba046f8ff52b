/*
 * Lays out a fixed-height list row for one bonus: a 48dp icon, a title with a one-line description
 * below it, and a bold value label on the opposite side. All of it is mirrored when
 * LocaleController.isRTL is set. setBonus() fills the views, and the divider flag it stores makes
 * onMeasure() add one pixel of height and onDraw() draw a grey line in that pixel.
 */
package org.mimerel.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.mimerel.entities.bonus.BaseBonus;
import org.telegram.android.AndroidUtilities;
import org.telegram.android.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.Components.LayoutHelper;

public class GemsBonusCell extends FrameLayout {

    private TextView mTextView;
    private TextView mValueTextView;
    private ImageView mImageView;
    /**
     * Shared by all cells; the first constructor call creates it and later cells reuse it.
     */
    private static Paint paint;
    private boolean mNeedDivider;
    private BaseBonus mBonus;
    private TextView mButton;

    public GemsBonusCell(Context context) {
        super(context);

        if (paint == null) {
            paint = new Paint();
            paint.setColor(0xffd9d9d9);
        }

        mTextView = new TextView(context);
        mTextView.setTextColor(0xff212121);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mTextView.setLines(1);
        mTextView.setMaxLines(1);
        mTextView.setSingleLine(true);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        // The 71dp inset on the icon's side clears it: 12dp margin + 48dp icon + 11dp gap. The
        // title sits 10dp from the top and the description 35dp from the top.
        addView(mTextView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) , LocaleController.isRTL ? 40 : 71, 10, 71, 0));

        mValueTextView = new TextView(context);
        mValueTextView.setTextColor(0xff8a8a8a);
        mValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mValueTextView.setLines(1);
        mValueTextView.setMaxLines(1);
        mValueTextView.setSingleLine(true);
        mValueTextView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        addView(mValueTextView, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) , LocaleController.isRTL ? 40 : 71, 35, 71, 0));

        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The icon is 48x48dp, 8dp from the top and 12dp from the leading edge, so 8 + 48 + 8
        // fills the 64dp row.
        addView(mImageView, LayoutHelper.createFrame(48, 48, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP, LocaleController.isRTL ? 0 : 12, 8, LocaleController.isRTL ? 12 : 0, 0));

        // The value label sits on the trailing side, opposite the icon. Its 10dp top margin lines
        // it up with the title, and its 12dp edge margin matches the icon's.
        mButton = new TextView(context);
        mButton.setAllCaps(true);
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mButton.setTextColor(getResources().getColor(R.color.gems));
        mButton.setTypeface(null, Typeface.BOLD);
        addView(mButton, LayoutHelper.createFrame(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.TOP));
        // The margins are set after addView, and the left or right margin is chosen by direction
        // so the 12dp gap always lands on the outer edge.
        LayoutParams params = (LayoutParams) mButton.getLayoutParams();
        params.topMargin = AndroidUtilities.dp(10);
        params.rightMargin = LocaleController.isRTL ? 0 : AndroidUtilities.dp(12);
        params.leftMargin = LocaleController.isRTL ? AndroidUtilities.dp(12) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the row's height and keeps the width it was offered: 64dp, plus one pixel when a
        // divider is needed. A row with a divider is therefore measured as dp(64) + 1 pixels. The
        // width is also written back into the layout params.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        getLayoutParams().width = width;
        int height = AndroidUtilities.dp(64);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + (mNeedDivider ? 1 : 0), MeasureSpec.EXACTLY));
    }

    /**
     * bonus is dereferenced and must not be null. The divider flag is read in onMeasure()
     * and onDraw(), so it takes effect on the next measure and draw.
     */
    public void setBonus(BaseBonus bonus, boolean divider) {
        mNeedDivider = divider;
        mBonus = bonus;
        mTextView.setText(mBonus.getName());
        mButton.setText(bonus.getValueString());
        mImageView.setImageResource(bonus.getDrawableId());
        mValueTextView.setText(bonus.getDescription());
    }

    /**
     * Returns the bonus last passed to setBonus(), or null before the first call.
     */
    public BaseBonus getPurchaseItem() {
        return mBonus;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws along the last pixel row, the one onMeasure() reserved, from the left edge to the
        // right padding.
        if (mNeedDivider) {
            canvas.drawLine(0, getHeight() - 1, getWidth() - getPaddingRight(), getHeight() - 1, paint);
        }
    }
}
